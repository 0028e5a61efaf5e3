/*
 * Supplies one settings row that turns Fire Aspect on or off for the item in the selected hotbar
 * slot, shown only while FireAspectSettings finds that main-hand item eligible. The value text and
 * both choices read the held item's state on each call, so the screen's per-tick snapshot notices
 * when it changes. Picking a choice sends a request through FireAspectNetwork instead of editing
 * the item locally, and the entry's own action does nothing.
 */
package com.brimetra.ofonsenchantments.client.settings;

import com.brimetra.ofonsenchantments.enchantment.FireAspectSettings;
import com.brimetra.ofonsenchantments.network.FireAspectNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Fire Aspect settings provider for the main-hand item. */
public final class FireAspectSettingsProvider {
    /**
     * Makes register() idempotent, since the registry throws on a repeated id.
     */
    private static boolean registered;

    private FireAspectSettingsProvider() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        EnchantmentSettingsRegistry.register("fire_aspect", FireAspectSettingsProvider::create);
    }

    private static List<EnchantmentSettingsRegistry.Entry> create(LocalPlayer player) {
        if (!FireAspectSettings.eligible(player.getMainHandItem())) return List.of();
        // The slot is captured when the row is built; enabled and the click action compare against
        // it, so after a hotbar switch the row turns inactive instead of acting on another slot.
        int slot = player.getInventory().selected;
        List<EnchantmentSettingsRegistry.Choice> choices = new ArrayList<>();
        choices.add(choice(player, slot, false, Component.translatable(
                "gui.ofons_enchantments.common.off")));
        choices.add(choice(player, slot, true, Component.translatable(
                "gui.ofons_enchantments.common.on")));
        return List.of(new EnchantmentSettingsRegistry.Entry("fire_aspect.enabled",
            Component.translatable("gui.ofons_enchantments.settings.mainhand"),
            Component.translatable("gui.ofons_enchantments.fire_aspect.enabled"),
            () -> Component.translatable(FireAspectSettings.enabled(player.getMainHandItem())
                ? "gui.ofons_enchantments.common.on" : "gui.ofons_enchantments.common.off"),
            Component.translatable("gui.ofons_enchantments.fire_aspect.description"),
            () -> player.getInventory().selected == slot
                && FireAspectSettings.eligible(player.getMainHandItem()),
            () -> { },
            choices));
    }

    private static EnchantmentSettingsRegistry.Choice choice(LocalPlayer player, int slot,
                                                             boolean enabled, Component label) {
        return new EnchantmentSettingsRegistry.Choice(() -> {
            boolean selected = FireAspectSettings.enabled(player.getMainHandItem()) == enabled;
            return Component.literal((selected ? "✓ " : "") + label.getString())
                .withStyle(selected ? ChatFormatting.GREEN : ChatFormatting.WHITE);
        }, () -> FireAspectSettings.enabled(player.getMainHandItem()) == enabled, () -> {
            // Slot and eligibility are checked again at click time, since the held item may have
            // changed after the row was built.
            if (player.getInventory().selected == slot
                && FireAspectSettings.eligible(player.getMainHandItem()))
                FireAspectNetwork.request(slot, enabled);
        });
    }
}
