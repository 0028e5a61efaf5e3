// Stand-in for Minecraft 1.21.1: an enchantment effect that follows its wearer's location.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.phys.Vec3;

public interface EnchantmentLocationBasedEffect {
    static void bootstrap(Registry<MapCodec<? extends EnchantmentLocationBasedEffect>> registry) {
        // Registers only attribute, while Minecraft registers more location-based effect types,
        // such as apply_mob_effect.
        Registry.register(registry, ResourceLocation.withDefaultNamespace("attribute"), EnchantmentAttributeEffect.CODEC);
    }

    void onChangedBlock(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 pos,
                        boolean applyTransientEffects);

    default void onDeactivated(EnchantedItemInUse item, Entity entity, Vec3 pos, int enchantmentLevel) {
    }

    MapCodec<? extends EnchantmentLocationBasedEffect> codec();
}
