// Stand-in for Minecraft 1.21.1: farmland, turned to dirt by a living entity's fall (NeoForge's trample event first).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class FarmBlock extends Block {
    public FarmBlock(String id) {
        super(id, 0.6F, true, null);
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Never calls the base fallOn, so no fall damage is dealt, unlike vanilla; trampling here
        // only swaps in dirt.
        if (level instanceof ServerLevel && entity instanceof LivingEntity && fallDistance > 0.5F
                && level.random.nextFloat() < fallDistance - 0.5F
                && entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight() > 0.512F
                && !NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, fallDistance, entity)).isCanceled()) {
            level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
        }
    }
}
