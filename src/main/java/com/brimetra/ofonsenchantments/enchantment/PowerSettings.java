/*
 * Holds the Power VI settings. eligible decides whether an item carries Power at level six or
 * higher. The homing preference is stored per player as a boolean in the player's persistent data
 * and is on by default. A separate volatile flag holds a client-side copy of the preference. On
 * login, and whenever the player entity is replaced by a clone, the server pushes the preference
 * through PowerNetwork.sync.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.brimetra.ofonsenchantments.network.PowerNetwork;

import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class PowerSettings {
    private static final String HOMING_ENABLED_KEY = "ofons_enchantments.power_homing_enabled";
    /**
     * This is volatile so a value written on one thread is seen by reads on another. It starts
     * enabled.
     */
    private static volatile boolean clientHomingEnabled = true;

    private PowerSettings() {
    }

    public static boolean eligible(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            // The check is >= 6, so any Power level of six or above qualifies, including a level 7
            // bow.
            if (entry.getKey().is(Enchantments.POWER) && entry.getIntValue() >= 6) {
                return true;
            }
        }
        return false;
    }

    public static boolean homingEnabled(Player player) {
        // A missing key, or one stored with a tag type other than byte, reads as enabled, so new
        // players start with homing on.
        if (!player.getPersistentData().contains(HOMING_ENABLED_KEY, Tag.TAG_BYTE)) {
            return true;
        }
        return player.getPersistentData().getBoolean(HOMING_ENABLED_KEY);
    }

    public static void setHomingEnabled(Player player, boolean enabled) {
        player.getPersistentData().putBoolean(HOMING_ENABLED_KEY, enabled);
    }

    public static boolean clientHomingEnabled() {
        return clientHomingEnabled;
    }

    public static void setClientHomingEnabled(boolean enabled) {
        clientHomingEnabled = enabled;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PowerNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer replacement)
                || !(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }
        // The preference is copied before syncing so the client receives the original player's
        // choice, not the replacement's default.
        setHomingEnabled(replacement, homingEnabled(original));
        PowerNetwork.sync(replacement);
    }
}
