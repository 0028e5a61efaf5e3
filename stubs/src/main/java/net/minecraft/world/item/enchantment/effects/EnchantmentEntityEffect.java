// Stand-in for Minecraft 1.21.1: an enchantment effect applied to an entity.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.phys.Vec3;

public interface EnchantmentEntityEffect {
    static void bootstrap(Registry<MapCodec<? extends EnchantmentEntityEffect>> registry) {
        // Registers only explode and ignite, while Minecraft registers many more entity effect
        // types.
        Registry.register(registry, ResourceLocation.withDefaultNamespace("explode"), ExplodeEffect.CODEC);
        Registry.register(registry, ResourceLocation.withDefaultNamespace("ignite"), Ignite.CODEC);
    }

    void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin);

    MapCodec<? extends EnchantmentEntityEffect> codec();
}
