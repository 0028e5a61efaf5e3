/*
 * Keeps two per-item Wind Burst options in the stack's custom data: a power from MIN to MAX and an
 * on/off fortify flag. Only a stack whose Wind Burst level is exactly MAX is eligible. For any
 * other stack, the reads return their defaults and the writes refuse. Values that are missing, of
 * the wrong type or out of range read as their defaults.
 */
package com.brimetra.ofonsenchantments.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

public final class WindBurstSettings {
    private static final String POWER_KEY = "ofons_enchantments.wind_burst_power";
    private static final String FORTIFY_KEY = "ofons_enchantments.wind_burst_fortify";
    public static final int MIN = 1;
    public static final int MAX = 4;
    public static final int DEFAULT = MAX;

    private WindBurstSettings() {
    }

    /**
     * Only an exact match counts, so a level above MAX is not eligible.
     */
    public static boolean eligible(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry
                : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            if (entry.getKey().is(Enchantments.WIND_BURST)) {
                return entry.getIntValue() == MAX;
            }
        }
        return false;
    }

    public static int get(ItemStack stack) {
        if (!eligible(stack)) {
            return DEFAULT;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return DEFAULT;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(POWER_KEY, Tag.TAG_INT)) {
            return DEFAULT;
        }
        int value = tag.getInt(POWER_KEY);
        // A stored value outside MIN to MAX, such as 0 or 7, reads as DEFAULT.
        return value >= MIN && value <= MAX ? value : DEFAULT;
    }

    /**
     * Returns false when the stack is not eligible or the value is out of range. Writing the
     * current value changes nothing, so an unset stack stays unset when MAX is chosen.
     */
    public static boolean set(ItemStack stack, int value) {
        if (!eligible(stack) || value < MIN || value > MAX) {
            return false;
        }
        if (get(stack) == value) {
            return true;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(POWER_KEY, value));
        return true;
    }

    /**
     * Fortify defaults to on. It reads as off only when the stored integer is 0, and any other
     * value means on.
     */
    public static boolean fortify(ItemStack stack) {
        if (!eligible(stack)) {
            return true;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return true;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(FORTIFY_KEY, Tag.TAG_INT)) {
            return true;
        }
        return tag.getInt(FORTIFY_KEY) != 0;
    }

    /**
     * Stores the flag as 1 or 0. Nothing is written when the flag already reads as the requested
     * value.
     */
    public static boolean setFortify(ItemStack stack, boolean enabled) {
        if (!eligible(stack)) {
            return false;
        }
        if (fortify(stack) == enabled) {
            return true;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(FORTIFY_KEY, enabled ? 1 : 0));
        return true;
    }
}
