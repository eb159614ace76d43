// Stand-in for Architectury's dev.architectury.event.events.common.PlayerEvent (not served): fired by
// MinecraftServer#placeNewPlayer.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = EventFactory.createLoop(PlayerJoin.class);

    interface PlayerJoin {
        void join(ServerPlayer player);
    }
}
