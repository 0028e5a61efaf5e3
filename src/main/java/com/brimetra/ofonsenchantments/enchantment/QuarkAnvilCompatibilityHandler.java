/*
 * Adjusts anvil results when Quark is loaded and either input holds an enchantment above its
 * normal maximum level. Running at lowest priority, it takes the output already set by earlier
 * listeners and drops each enchantment that the book newly adds, that the left item lacked and
 * that the left item does not support. It then lowers the cost by the book's level of each dropped
 * enchantment. Creative players, book-on-book combinations and cases where nothing is dropped
 * leave the event untouched.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class QuarkAnvilCompatibilityHandler {
    private static final String QUARK_MOD_ID = "quark";

    private QuarkAnvilCompatibilityHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!ModList.get().isLoaded(QUARK_MOD_ID)) {
            return;
        }
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.isEmpty() || right.isEmpty()
                || !right.is(Items.ENCHANTED_BOOK) || left.is(Items.ENCHANTED_BOOK)) {
            return;
        }
        if (event.getPlayer().isCreative()) {
            return;
        }

        ItemEnchantments leftEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(left);
        ItemEnchantments rightEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(right);
        if (!containsOverlevel(leftEnchantments) && !containsOverlevel(rightEnchantments)) {
            return;
        }

        ItemStack output = event.getOutput();
        if (output.isEmpty()) {
            return;
        }
        ItemEnchantments outputEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(output);
        ItemEnchantments.Mutable filtered = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        int removedCost = 0;
        boolean changed = false;
        for (var enchantment : outputEnchantments.keySet()) {
            int resultLevel = outputEnchantments.getLevel(enchantment);
            int leftLevel = leftEnchantments.getLevel(enchantment);
            int rightLevel = rightEnchantments.getLevel(enchantment);
            // An enchantment counts as newly transferred when the book has it and the result level
            // exceeds the left item's level.
            boolean newlyTransferredFromBook = rightLevel > 0 && resultLevel > leftLevel;
            boolean unsupportedNewEnchantment = newlyTransferredFromBook
                    && leftLevel == 0
                    && !enchantment.value().isSupportedItem(left);
            if (unsupportedNewEnchantment) {
                changed = true;
                removedCost += rightLevel;
            } else {
                // Everything else, including enchantments the left item already had, keeps its
                // result level.
                filtered.set(enchantment, resultLevel);
            }
        }
        if (!changed) {
            return;
        }
        EnchantmentHelper.setEnchantments(output, filtered.toImmutable());
        event.setOutput(output);
        if (removedCost > 0) {
            // The cost drops by the book's level; for example, dropping Power VI from the book
            // takes a cost of 10 down to 4, and Math.max keeps the cost from going below zero.
            event.setCost(Math.max(0L, event.getCost() - removedCost));
        }
    }

    private static boolean containsOverlevel(ItemEnchantments enchantments) {
        for (var enchantment : enchantments.keySet()) {
            // The comparison is strict, so a level equal to the maximum does not count as above
            // it.
            if (enchantments.getLevel(enchantment) > enchantment.value().getMaxLevel()) {
                return true;
            }
        }
        return false;
    }
}
