// Stand-in for Minecraft 1.21.1: the fluid in a block space.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(new Fluid(ResourceLocation.withDefaultNamespace("empty")));
    public static final FluidState WATER = new FluidState(new Fluid(ResourceLocation.withDefaultNamespace("water")));

    public boolean is(TagKey<Fluid> tag) {
        return tag.contains(fluid.id());
    }

    /**
     * Checks identity with EMPTY, not the fluid's type as vanilla does.
     */
    public boolean isEmpty() {
        return this == EMPTY;
    }
}
