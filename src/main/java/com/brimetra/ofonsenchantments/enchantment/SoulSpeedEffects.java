/*
 * Registers the codec of the Soul Speed attribute effect as a location-based enchantment effect
 * type under the mod's namespace. Enchantment data can then name it as
 * ofons_enchantments:soul_speed_attribute. register must be handed the mod event bus during setup
 * so the entry exists before the registries are frozen.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SoulSpeedEffects {
    public static final DeferredRegister<MapCodec<? extends EnchantmentLocationBasedEffect>> REGISTRY =
            DeferredRegister.create(Registries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE, "ofons_enchantments");

    public static final DeferredHolder<MapCodec<? extends EnchantmentLocationBasedEffect>, MapCodec<SoulSpeedAttributeEffect>>
            SOUL_SPEED_ATTRIBUTE = REGISTRY.register("soul_speed_attribute", () -> SoulSpeedAttributeEffect.CODEC);

    private SoulSpeedEffects() {
    }

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
