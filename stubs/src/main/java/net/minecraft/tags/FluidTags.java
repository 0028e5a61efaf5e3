// Stand-in for Minecraft 1.21.1: the fluid tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.of("minecraft:water", "minecraft:water", "minecraft:flowing_water");

    private FluidTags() {
    }
}
