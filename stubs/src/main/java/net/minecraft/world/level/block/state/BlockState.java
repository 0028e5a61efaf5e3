// Stand-in for Minecraft 1.21.1: a block state (one per block here: no properties are needed).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    public FluidState getFluidState() {
        // Every water block gives one water state here, with no flowing or level variants as in
        // vanilla.
        return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY;
    }

    @Override
    public String toString() {
        return block.id().toString();
    }
}
