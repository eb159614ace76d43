// Stand-in for Architectury's dev.architectury.event.events.common.TickEvent (not served): after a
// player's tick; the host fires it.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.world.entity.player.Player;

public interface TickEvent {
    Event<PlayerTick> PLAYER_POST = EventFactory.createLoop(PlayerTick.class);

    interface PlayerTick {
        void tick(Player player);
    }
}
