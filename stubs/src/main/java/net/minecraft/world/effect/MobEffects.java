// Stand-in for Minecraft 1.21.1: the effects the mod and its jobs use.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Registry<MobEffect> REGISTRY = new Registry<>(Registries.MOB_EFFECT);
    /**
     * Only three effects are registered here; vanilla registers every effect.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("minecraft:speed");
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("minecraft:mining_fatigue");
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("minecraft:dolphins_grace");

    private MobEffects() {
    }

    public static Holder<MobEffect> register(String id) {
        return REGISTRY.registerHolder(ResourceLocation.parse(id), new MobEffect());
    }
}
