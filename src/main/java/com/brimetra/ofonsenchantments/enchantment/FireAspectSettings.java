package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Persists an on/off toggle for Fire Aspect III in the stack's custom data,
 * so the setting travels with the item.
 */
public final class FireAspectSettings {
    private static final String ENABLED_KEY = "ofons_enchantments.fire_aspect_enabled";

    private FireAspectSettings() {
    }

    /**
     * Reports whether the stack can carry the toggle.
     * Only Fire Aspect at level three or higher qualifies.
     */
    public static boolean eligible(final ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        final var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (var entry : enchantments.entrySet()) {
            final var enchantment = entry.getKey();
            // Any Fire Aspect entry at level 3 or higher makes the stack eligible.
            if (enchantment.is(Enchantments.FIRE_ASPECT) && entry.getIntValue() >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the persisted toggle.
     * Absence of the setting means enabled; lower levels ignore this state entirely.
     */
    public static boolean enabled(final ItemStack stack) {
        if (!eligible(stack)) {
            // Ineligible stacks report enabled, so callers apply Fire Aspect normally.
            return true;
        }

        final CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) {
            return true;
        }

        final var tag = custom.copyTag();
        // The flag is stored as an int. A key of another type counts as absent and reads as
        // enabled.
        if (!tag.contains(ENABLED_KEY, Tag.TAG_INT)) {
            return true;
        }
        // Any non-zero value means enabled.
        return tag.getInt(ENABLED_KEY) != 0;
    }

    /**
     * Stores the toggle and reports whether the stack is eligible for it.
     */
    public static boolean setEnabled(final ItemStack stack, final boolean enabled) {
        if (!eligible(stack)) {
            return false;
        }

        // Skipping the write keeps stacks without custom data untouched, because absence already
        // means enabled.
        if (enabled(stack) == enabled) {
            // Already at the desired state — no change to write
            return true;
        }

        // Re-enabling writes 1 rather than removing the key.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
            tag.putInt(ENABLED_KEY, enabled ? 1 : 0)
        );
        return true;
    }
}
