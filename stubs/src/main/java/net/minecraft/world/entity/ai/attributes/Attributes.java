// Stand-in for Minecraft 1.21.1: the attributes the mod and its jobs use.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final ResourceKey<Registry<Attribute>> REGISTRY = ResourceKey.createRegistryKey(
            ResourceLocation.withDefaultNamespace("attribute"));
    /** Every attribute, for a living entity's attribute map. */
    public static final List<Holder<Attribute>> ALL = new ArrayList<>();
    public static final Holder<Attribute> MAX_HEALTH = register("minecraft:generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MAX_ABSORPTION = register("minecraft:generic.max_absorption", 0.0, 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = register("minecraft:generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("minecraft:generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_EFFICIENCY = register("minecraft:generic.movement_efficiency", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("minecraft:generic.attack_damage", 2.0, 0.0, 2048.0);

    private Attributes() {
    }

    public static Holder<Attribute> register(String id, double defaultValue, double min, double max) {
        Holder<Attribute> holder = new Holder.Reference<>(ResourceKey.create(REGISTRY, ResourceLocation.parse(id)),
                new Attribute(defaultValue, min, max));
        ALL.add(holder);
        return holder;
    }
}
