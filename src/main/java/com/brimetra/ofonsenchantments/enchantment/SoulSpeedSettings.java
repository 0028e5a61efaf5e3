/*
 * Reads and writes a per-item Soul Speed level that is kept in the stack's custom data under a
 * single integer key. Only stacks with Soul Speed of at least CAPSTONE are eligible. For any other
 * stack, the reads fall back and the writes refuse. Any missing, mistyped or out-of-range stored
 * value reads as DEFAULT.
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

public final class SoulSpeedSettings {
    private static final String KEY = "ofons_enchantments.soul_speed_effective_level";
    public static final int VANILLA_MAX = 3;
    public static final int CAPSTONE = 4;
    public static final int DEFAULT = CAPSTONE;

    private SoulSpeedSettings() {
    }

    /**
     * The accepted range is 0 to CAPSTONE inclusive, and 0 means the bonus is off.
     */
    public static boolean valid(int level) {
        return level >= 0 && level <= CAPSTONE;
    }

    /**
     * Returns the stack's Soul Speed level, or 0 for an empty stack or one without the
     * enchantment.
     */
    public static int actualLevel(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry
                : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            if (entry.getKey().is(Enchantments.SOUL_SPEED)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    public static boolean eligible(ItemStack stack) {
        return actualLevel(stack) >= CAPSTONE;
    }

    public static int get(ItemStack stack) {
        if (!eligible(stack)) {
            return DEFAULT;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return DEFAULT;
        }
        // copyTag returns a copy, so reading never changes the stack.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(KEY, Tag.TAG_INT)) {
            return DEFAULT;
        }
        int value = tag.getInt(KEY);
        return valid(value) ? value : DEFAULT;
    }

    /**
     * Returns false for an ineligible stack or an out-of-range level. A level equal to the current
     * reading is not written, so choosing DEFAULT on a stack with no stored value leaves its data
     * untouched.
     */
    public static boolean set(ItemStack stack, int level) {
        if (!eligible(stack) || !valid(level)) {
            return false;
        }
        if (get(stack) == level) {
            return true;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(KEY, level));
        return true;
    }

    /**
     * An ineligible stack keeps the caller's actual level, which leaves levels 1 to 3 scaling as
     * in vanilla.
     */
    public static int effectiveLevel(ItemStack stack, int fallbackActualLevel) {
        if (!eligible(stack)) {
            return fallbackActualLevel;
        }
        return get(stack);
    }
}
