// Stand-in for Minecraft 1.21.1: the blocks the mod and its jobs use.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", 0.0F, false, null);
    public static final Block STONE = new Block("minecraft:stone", 1.5F, true, null);
    public static final Block DIRT = new Block("minecraft:dirt", 0.5F, true, null);
    public static final Block WATER = new Block("minecraft:water", 100.0F, false, null);
    public static final Block SOUL_SAND = new Block("minecraft:soul_sand", 0.5F, true, null);
    public static final Block FARMLAND = new FarmBlock("minecraft:farmland");
    public static final Block BUDDING_AMETHYST = new Block("minecraft:budding_amethyst", 1.5F, true, null);
    public static final Block SPAWNER = new Block("minecraft:spawner", 5.0F, true, SpawnerBlockEntity::new);
    public static final Block TRIAL_SPAWNER = new Block("minecraft:trial_spawner", 50.0F, true, TrialSpawnerBlockEntity::new);
    /**
     * Leaves out SOUL_SAND, so byItem gives null for its item, where vanilla's Block.byItem finds
     * soul sand.
     */
    private static final List<Block> ALL = List.of(AIR, STONE, DIRT, WATER, FARMLAND, BUDDING_AMETHYST, SPAWNER, TRIAL_SPAWNER);

    private Blocks() {
    }

    static Block byItem(Item item) {
        return ALL.stream().filter(block -> block.asItem() == item).findFirst().orElse(null);
    }
}
