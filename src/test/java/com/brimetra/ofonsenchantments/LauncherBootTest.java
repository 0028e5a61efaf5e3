/*
 * Checks that one boot of the mod through FMLLoader.boot wires up its network payloads, the oe
 * command, its enchantment effect types, its annotated event subscribers and the arrow mixin. The
 * single boot in the @BeforeAll method feeds all three tests. Each test only reads the registries,
 * lists and classes that the boot filled.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.brimetra.ofonsenchantments.enchantment.PowerSixArrowStateAccess;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boots the mod through the stand-in launcher: its constructor, annotations and mixin config do the joining. */
class LauncherBootTest {
    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
    }

    /**
     * Turns registry keys into "namespace:path" strings, kept in the order the iterable yields
     * them, so they can be compared with plain string lists.
     */
    private static List<String> ids(Iterable<ResourceLocation> keys) {
        List<String> ids = new ArrayList<>();
        keys.forEach(key -> ids.add(key.toString()));
        return ids;
    }

    @Test
    void constructorRegistersPayloadsCommandAndEffects() {
        assertInstanceOf(OfonsEnchantments.class, FMLLoader.mod);
        // The lists are compared for equality, so the set of client-to-server payload ids and the
        // order in which keySet yields them must both match exactly.
        assertEquals(List.of("ofons_enchantments:wind_burst_power", "ofons_enchantments:wind_burst_fortify",
                        "ofons_enchantments:fire_aspect_enabled", "ofons_enchantments:power_homing_enabled",
                        "ofons_enchantments:soul_speed_effective_level"),
                ids(PayloadRegistrar.TO_SERVER.keySet()));
        assertEquals(List.of("ofons_enchantments:power_homing_sync"), ids(PayloadRegistrar.TO_CLIENT.keySet()));
        assertNotNull(FMLLoader.server.getCommands().getDispatcher().getRoot().getChild("oe"));
        // containsAll and contains are used rather than equality because these registries also
        // hold the vanilla effect types.
        assertTrue(ids(BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE.keySet()).containsAll(
                List.of("ofons_enchantments:wind_burst", "ofons_enchantments:wind_burst_fortify")));
        assertTrue(ids(BuiltInRegistries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE.keySet())
                .contains("ofons_enchantments:soul_speed_attribute"));
    }

    @Test
    void annotatedSubscribersAreRegistered() {
        assertTrue(FMLLoader.subscribers.contains("com.brimetra.ofonsenchantments.enchantment.PowerSixHandler"));
        assertTrue(FMLLoader.subscribers.contains(
                "com.brimetra.ofonsenchantments.client.settings.EnchantmentSettingsClient$Registration"));
    }

    @Test
    void mixinConfigIsApplied() {
        // This holds only if the mixin added the accessor interface to AbstractArrow when the
        // class was loaded.
        assertTrue(PowerSixArrowStateAccess.class.isAssignableFrom(AbstractArrow.class));
        assertTrue(FMLLoader.appliedMixins().contains("com.brimetra.ofonsenchantments.mixin.AbstractArrowPowerSixMixin"));
    }
}
