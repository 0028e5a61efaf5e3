// Stand-in for Minecraft 1.21.1: a mob spawner's block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        // Unlike Minecraft, this stub never marks the block entity changed afterwards.
        spawner.setEntityId(type, level, random, worldPosition);
    }
}
