// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (host game, not served): a
// block without properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
