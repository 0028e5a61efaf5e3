// Stand-in for Minecraft 1.21.1: a block entity; saving includes NeoForge's persistent data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private static final String PERSISTENT_DATA_KEY = "NeoForgeData";
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;
    private CompoundTag persistentData;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * Does nothing here; vanilla marks the chunk for saving and updates comparators nearby.
     */
    public void setChanged() {
    }

    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
    }

    protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
    }

    public CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null) {
            tag.put(PERSISTENT_DATA_KEY, persistentData.copy());
        }
        return tag;
    }

    public void loadCustomOnly(CompoundTag tag, RegistryAccess registries) {
        loadAdditional(tag, registries);
        if (tag.contains(PERSISTENT_DATA_KEY, 10)) {
            persistentData = tag.getCompound(PERSISTENT_DATA_KEY).copy();
        }
    }
}
