// Stand-in for Minecraft 1.21.1: a trial spawner's block entity: its state and its saved data (config and run state).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.minecraft.world.level.block.state.BlockState;

public class TrialSpawnerBlockEntity extends BlockEntity {
    /** The saved keys, as vanilla names them: run state (registered_players, current_mobs, cooldown_ends_at, ...) and config. */
    private CompoundTag data = new CompoundTag();
    private TrialSpawnerState state = TrialSpawnerState.WAITING_FOR_PLAYERS;

    public TrialSpawnerBlockEntity(BlockPos pos, BlockState blockState) {
        super(pos, blockState);
        data.putInt("required_player_range", 14);
        data.putInt("target_cooldown_length", 36000);
    }

    public CompoundTag data() {
        return data;
    }

    public TrialSpawnerState getState() {
        return state;
    }

    public void setState(Level level, TrialSpawnerState state) {
        this.state = state;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
        for (String key : data.getAllKeys()) {
            tag.put(key, data.get(key).copy());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
        data = new CompoundTag();
        for (String key : tag.getAllKeys()) {
            if (!key.equals("NeoForgeData")) {
                data.put(key, tag.get(key).copy());
            }
        }
    }
}
