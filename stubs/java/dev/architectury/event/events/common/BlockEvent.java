// Stand-in for Architectury's dev.architectury.event.events.common.BlockEvent (not served): a block was
// broken or placed; the host fires them.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEvent {
    Event<Break> BREAK = EventFactory.createEventResult(Break.class);
    Event<Place> PLACE = EventFactory.createEventResult(Place.class);

    interface Break {
        /** player is null when no player broke it. */
        EventResult breakBlock(Level level, BlockPos pos, BlockState state, ServerPlayer player);
    }

    interface Place {
        EventResult placeBlock(Level level, BlockPos pos, BlockState state, Entity placer);
    }
}
