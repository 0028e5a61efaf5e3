// Stand-in for Minecraft 1.21.1: the built-in registries the mod and its data reach.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;

public final class BuiltInRegistries {
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<MapCodec<? extends EnchantmentEntityEffect>> ENCHANTMENT_ENTITY_EFFECT_TYPE =
            new Registry<>(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE);
    public static final Registry<MapCodec<? extends EnchantmentLocationBasedEffect>> ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE =
            new Registry<>(Registries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE);
    /** Every writable built-in registry, for RegisterEvent. */
    public static final List<Registry<?>> REGISTRY = List.of(DATA_COMPONENT_TYPE, ENCHANTMENT_ENTITY_EFFECT_TYPE,
            ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE);

    static {
        // Registers on class load and never freezes, where the game bootstraps and then freezes
        // each built-in registry so that later writes throw.
        DataComponents.bootstrap();
        EnchantmentEntityEffect.bootstrap(ENCHANTMENT_ENTITY_EFFECT_TYPE);
        EnchantmentLocationBasedEffect.bootstrap(ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE);
    }

    private BuiltInRegistries() {
    }
}
