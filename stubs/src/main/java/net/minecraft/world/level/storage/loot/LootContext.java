// Stand-in for Minecraft 1.21.1: what a loot roll knows: its level, random and parameters.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    public LootContext(ServerLevel level) {
        this.level = level;
    }

    public <T> LootContext withParameter(LootContextParam<T> param, T value) {
        if (value != null) {
            params.put(param, value);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public RandomSource getRandom() {
        return level.getRandom();
    }
}
