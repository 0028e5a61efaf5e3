/*
 * Builds the client settings row that picks a Soul Speed level for the boots in the feet slot, and
 * registers its factory once under "soul_speed". The row offers one choice for each level from 0
 * to SoulSpeedSettings.CAPSTONE, labelled from ROMANS. Every supplier reads the feet slot anew, so
 * marks and the current value follow the boots actually worn. A click sends the chosen level and
 * the enchanted level through SoulSpeedNetwork.
 */
package com.brimetra.ofonsenchantments.client.settings;

import com.brimetra.ofonsenchantments.enchantment.SoulSpeedSettings;
import com.brimetra.ofonsenchantments.network.SoulSpeedNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class SoulSpeedSettingsProvider {

    /**
     * Indexed directly by level, so every level listed here or returned by SoulSpeedSettings.get
     * must lie in 0..4. Index 0 labels the off setting.
     */
    private static final String[] ROMANS = {"Off", "I", "II", "III", "IV"};
    private static boolean registered;

    private SoulSpeedSettingsProvider() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        EnchantmentSettingsRegistry.register("soul_speed", SoulSpeedSettingsProvider::create);
    }

    private static List<EnchantmentSettingsRegistry.Entry> create(LocalPlayer player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (!SoulSpeedSettings.eligible(boots)) {
            return List.of();
        }
        List<EnchantmentSettingsRegistry.Choice> choices = new ArrayList<>();
        for (int level = 0; level <= SoulSpeedSettings.CAPSTONE; level++) {
            // Copied into an effectively final local so the lambdas below capture this iteration's
            // level.
            int effectiveLevel = level;
            choices.add(new EnchantmentSettingsRegistry.Choice(
                    () -> {
                        boolean selected = SoulSpeedSettings.get(player.getItemBySlot(EquipmentSlot.FEET)) == effectiveLevel;
                        return Component.literal((selected ? "✓ " : "") + ROMANS[effectiveLevel])
                                .withStyle(selected ? ChatFormatting.GREEN : ChatFormatting.WHITE);
                    },
                    () -> SoulSpeedSettings.get(player.getItemBySlot(EquipmentSlot.FEET)) == effectiveLevel,
                    () -> {
                        if (SoulSpeedSettings.eligible(player.getItemBySlot(EquipmentSlot.FEET))) {
                            // Sends both the requested level and the level the boots actually
                            // carry, both read at click time.
                            SoulSpeedNetwork.request(effectiveLevel, SoulSpeedSettings.actualLevel(player.getItemBySlot(EquipmentSlot.FEET)));
                        }
                    }));
        }
        return List.of(new EnchantmentSettingsRegistry.Entry(
                "soul_speed.level",
                Component.translatable("gui.ofons_enchantments.settings.feet"),
                Component.translatable("gui.ofons_enchantments.soul_speed.level"),
                () -> Component.literal(ROMANS[SoulSpeedSettings.get(player.getItemBySlot(EquipmentSlot.FEET))]),
                Component.translatable("gui.ofons_enchantments.soul_speed.description"),
                () -> SoulSpeedSettings.eligible(player.getItemBySlot(EquipmentSlot.FEET)),
                () -> {
                },
                choices));
    }
}
