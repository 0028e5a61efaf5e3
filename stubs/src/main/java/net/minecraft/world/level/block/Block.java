// Stand-in for Minecraft 1.21.1: a block type with its hardness, its one state and its item form.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final ResourceLocation id;
    private final float destroyTime;
    private final boolean solid;
    private final Item item;
    private final BlockState defaultState;
    /** Creates the block entity of an entity block, null for others. */
    final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;

    public Block(String id, float destroyTime, boolean solid, BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        this.id = ResourceLocation.parse(id);
        this.destroyTime = destroyTime;
        this.solid = solid;
        this.item = new Item(this.id, "block." + this.id.getNamespace() + "." + this.id.getPath());
        this.blockEntity = blockEntity;
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation id() {
        return id;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public boolean isSolid() {
        return solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    @Override
    public Item asItem() {
        return item;
    }

    /** Called when an entity lands on this block after a fall. */
    public void fallOn(net.minecraft.world.level.Level level, BlockState state, BlockPos pos, net.minecraft.world.entity.Entity entity,
                       float fallDistance) {
    }

    /** Finds the block placed by an item, or null. */
    public static Block byItem(Item item) {
        return Blocks.byItem(item);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
