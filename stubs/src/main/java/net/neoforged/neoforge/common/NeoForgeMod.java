// Stand-in for NeoForge 21.1: the attributes NeoForge adds.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class NeoForgeMod {
    public static final Holder<Attribute> SWIM_SPEED = Attributes.register("neoforge:swim_speed", 1.0, 0.0, 1024.0);

    private NeoForgeMod() {
    }
}
