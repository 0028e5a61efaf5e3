/*
 * Registers two enchantment entity effect types under the mod's namespace, wind_burst and
 * wind_burst_fortify, each with its codec. Enchantment data can then refer to them. register must
 * be given the mod event bus during setup so both entries exist before the registries are frozen.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WindBurstEffects {
    public static final DeferredRegister<MapCodec<? extends EnchantmentEntityEffect>> REGISTRY =
            DeferredRegister.create(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE, "ofons_enchantments");

    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<WindBurstEffect>> WIND_BURST =
            REGISTRY.register("wind_burst", () -> WindBurstEffect.CODEC);
    public static final DeferredHolder<MapCodec<? extends EnchantmentEntityEffect>, MapCodec<WindBurstFortifyEffect>>
            WIND_BURST_FORTIFY = REGISTRY.register("wind_burst_fortify", () -> WindBurstFortifyEffect.CODEC);

    private WindBurstEffects() {
    }

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
