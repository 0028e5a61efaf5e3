/*
 * Builds two client settings rows for the main-hand item, a launch power selector and a fortify
 * toggle, and registers their factory once under "wind_burst". The factory records the hotbar slot
 * selected when the rows are built. Each row's condition and each choice's click action then
 * require that same slot to still be selected and its item to pass WindBurstSettings.eligible, so
 * switching slots disables the rows and blocks requests. Labels and current values are recomputed
 * from the held item whenever their suppliers run, and clicks send the slot with the new value
 * through WindBurstNetwork.
 */
package com.brimetra.ofonsenchantments.client.settings;

import com.brimetra.ofonsenchantments.enchantment.WindBurstSettings;
import com.brimetra.ofonsenchantments.network.WindBurstNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class WindBurstSettingsProvider {

    private static boolean registered;
    /**
     * Launch height shown for each power, read as a 1-based index by heightForPower. ROMANS holds
     * the matching numerals at the same positions.
     */
    private static final int[] LAUNCH_HEIGHTS = new int[] {7, 14, 21, 42};
    private static final String[] ROMANS = {"I", "II", "III", "IV"};

    private static int heightForPower(int power) {
        // Clamps power into MIN..MAX before subtracting one, so an out-of-range value maps to the
        // nearest end. A power of 3 inside the range reads index 2 and gives 21.
        return LAUNCH_HEIGHTS[Math.max(WindBurstSettings.MIN, Math.min(power, WindBurstSettings.MAX)) - 1];
    }

    private WindBurstSettingsProvider() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        EnchantmentSettingsRegistry.register("wind_burst", WindBurstSettingsProvider::create);
    }

    private static List<EnchantmentSettingsRegistry.Entry> create(LocalPlayer player) {
        if (!WindBurstSettings.eligible(player.getMainHandItem())) {
            return List.of();
        }
        // Captured once; the rows compare against it later so they act only on the item in this
        // slot.
        int slot = player.getInventory().selected;
        List<EnchantmentSettingsRegistry.Entry> rows = new ArrayList<>();
        rows.add(powerRow(player, slot));
        rows.add(fortifyRow(player, slot));
        // Returned as an unmodifiable copy holding the power row, then the fortify row.
        return List.copyOf(rows);
    }

    private static EnchantmentSettingsRegistry.Entry powerRow(LocalPlayer player, int slot) {
        List<EnchantmentSettingsRegistry.Choice> choices = new ArrayList<>();
        // One choice for each power from MIN to MAX. Each label shows the numeral and its launch
        // height, e.g. "II: 14", with a check mark and green when it matches the held item's
        // stored power.
        for (int i = WindBurstSettings.MIN; i <= WindBurstSettings.MAX; i++) {
            int power = i;
            choices.add(new EnchantmentSettingsRegistry.Choice(
                    () -> Component.literal((WindBurstSettings.get(player.getMainHandItem()) == power ? "✓ " : "")
                                    + ROMANS[power - 1] + ": " + heightForPower(power))
                            .withStyle(WindBurstSettings.get(player.getMainHandItem()) == power
                                    ? ChatFormatting.GREEN
                                    : ChatFormatting.WHITE),
                    () -> WindBurstSettings.get(player.getMainHandItem()) == power,
                    () -> {
                        // The slot test stops a request from reaching a different item if the
                        // player changed hotbar slot after the rows were built.
                        if (player.getInventory().selected == slot
                                && WindBurstSettings.eligible(player.getMainHandItem())) {
                            WindBurstNetwork.request(slot, power);
                        }
                    }));
        }
        return new EnchantmentSettingsRegistry.Entry(
                "wind_burst.power",
                Component.translatable("gui.ofons_enchantments.settings.mainhand"),
                Component.translatable("gui.ofons_enchantments.wind_burst.power"),
                () -> Component.translatable("gui.ofons_enchantments.wind_burst.height_value",
                        heightForPower(WindBurstSettings.get(player.getMainHandItem()))),
                Component.translatable("gui.ofons_enchantments.wind_burst.description"),
                () -> player.getInventory().selected == slot
                        && WindBurstSettings.eligible(player.getMainHandItem()),
                () -> {
                },
                choices);
    }

    private static EnchantmentSettingsRegistry.Entry fortifyRow(LocalPlayer player, int slot) {
        List<EnchantmentSettingsRegistry.Choice> choices = new ArrayList<>();
        choices.add(fortifyChoice(player, slot, false,
                Component.translatable("gui.ofons_enchantments.common.off")));
        choices.add(fortifyChoice(player, slot, true,
                Component.translatable("gui.ofons_enchantments.common.on")));
        return new EnchantmentSettingsRegistry.Entry(
                "wind_burst.fortify",
                Component.translatable("gui.ofons_enchantments.settings.mainhand"),
                Component.translatable("gui.ofons_enchantments.wind_burst.fortify"),
                () -> Component.translatable(WindBurstSettings.fortify(player.getMainHandItem())
                        ? "gui.ofons_enchantments.common.on"
                        : "gui.ofons_enchantments.common.off"),
                Component.translatable("gui.ofons_enchantments.wind_burst.fortify.description"),
                () -> player.getInventory().selected == slot
                        && WindBurstSettings.eligible(player.getMainHandItem()),
                () -> {
                },
                choices);
    }

    /**
     * Uses the same selection pattern as the power choices, but compares WindBurstSettings.fortify
     * with enabled and sends the change through requestFortify.
     */
    private static EnchantmentSettingsRegistry.Choice fortifyChoice(LocalPlayer player, int slot, boolean enabled,
            Component label) {
        return new EnchantmentSettingsRegistry.Choice(
                () -> Component.literal((WindBurstSettings.fortify(player.getMainHandItem()) == enabled ? "✓ " : "")
                                + label.getString())
                        .withStyle(WindBurstSettings.fortify(player.getMainHandItem()) == enabled
                                ? ChatFormatting.GREEN
                                : ChatFormatting.WHITE),
                () -> WindBurstSettings.fortify(player.getMainHandItem()) == enabled,
                () -> {
                    if (player.getInventory().selected == slot
                            && WindBurstSettings.eligible(player.getMainHandItem())) {
                        WindBurstNetwork.requestFortify(slot, enabled);
                    }
                });
    }
}
