/*
 * Builds the client settings row for the homing toggle on the main-hand item and registers its
 * factory once with EnchantmentSettingsRegistry under "power". The factory produces one row with
 * Off and On choices only when the held item passes PowerSettings.eligible. Each choice reads
 * PowerSettings.clientHomingEnabled lazily, so its mark and colour follow the current value. A
 * click sends the chosen value through PowerNetwork.
 */
package com.brimetra.ofonsenchantments.client.settings;

import com.brimetra.ofonsenchantments.enchantment.PowerSettings;
import com.brimetra.ofonsenchantments.network.PowerNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class PowerSettingsProvider {

    private static boolean registered;

    private PowerSettingsProvider() {
    }

    /**
     * A static flag makes repeated calls add the factory to the registry only once.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        EnchantmentSettingsRegistry.register("power", PowerSettingsProvider::create);
    }

    private static List<EnchantmentSettingsRegistry.Entry> create(LocalPlayer player) {
        // An ineligible main-hand item yields no rows, so no homing setting is offered.
        if (!PowerSettings.eligible(player.getMainHandItem())) {
            return List.of();
        }
        List<EnchantmentSettingsRegistry.Choice> choices = new ArrayList<>();
        choices.add(choice(player, false, Component.translatable("gui.ofons_enchantments.common.off")));
        choices.add(choice(player, true, Component.translatable("gui.ofons_enchantments.common.on")));
        return List.of(new EnchantmentSettingsRegistry.Entry(
                "power.homing",
                Component.translatable("gui.ofons_enchantments.settings.mainhand"),
                Component.translatable("gui.ofons_enchantments.power.homing"),
                () -> Component.translatable(PowerSettings.clientHomingEnabled()
                        ? "gui.ofons_enchantments.common.on"
                        : "gui.ofons_enchantments.common.off"),
                Component.translatable("gui.ofons_enchantments.power.description"),
                () -> PowerSettings.eligible(player.getMainHandItem()),
                () -> {
                },
                choices));
    }

    /**
     * A choice counts as selected when the client's homing flag equals enabled; for example, the
     * On choice (enabled true) shows "✓ " in green while homing is on and plain white otherwise.
     */
    private static EnchantmentSettingsRegistry.Choice choice(LocalPlayer player, boolean enabled, Component label) {
        return new EnchantmentSettingsRegistry.Choice(
                () -> Component.literal((PowerSettings.clientHomingEnabled() == enabled ? "✓ " : "")
                                + label.getString())
                        .withStyle(PowerSettings.clientHomingEnabled() == enabled
                                ? ChatFormatting.GREEN
                                : ChatFormatting.WHITE),
                () -> PowerSettings.clientHomingEnabled() == enabled,
                () -> {
                    // Eligibility is checked again at click time because the held item may have
                    // changed since the row was built.
                    if (PowerSettings.eligible(player.getMainHandItem())) {
                        PowerNetwork.request(enabled);
                    }
                });
    }
}
