/*
 * Stops an imbuing menu from offering a result when its book holds Silk Touch as its only
 * enchantment and the target item is not in the pickaxe tag. The check runs at the head of
 * updateResult and works through the menu's shadowed input, output and invalidState fields. When
 * it blocks, the original update is cancelled; in every other case the update runs unchanged.
 */
package com.brimetra.ofonsenchantments.mixin.compat.illagerinvasion;

import net.minecraft.core.Holder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "fuzs.illagerinvasion.world.inventory.ImbuingMenu", remap = false)
public abstract class ImbuingMenuMixin {
    @Shadow(remap = false)
    private Container input;

    @Shadow(remap = false)
    private ResultContainer output;

    @Shadow(remap = false)
    public DataSlot invalidState;

    @Inject(method = "updateResult()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void ofonsEnchantments$restrictSilkTouchTwoToPickaxes(CallbackInfo ci) {
        ItemStack book = this.input.getItem(0);
        ItemStack target = this.input.getItem(1);
        // Empty slots and pickaxe targets fall through to the normal update.
        if (book.isEmpty() || target.isEmpty() || target.is(ItemTags.PICKAXES)) {
            return;
        }

        ItemEnchantments bookEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(book);
        // Books with no enchantment or with several are left to the normal rules. With exactly
        // one, the first key is that enchantment.
        if (bookEnchantments.size() != 1) {
            return;
        }

        Holder<Enchantment> enchantment = bookEnchantments.keySet().iterator().next();
        if (!enchantment.is(Enchantments.SILK_TOUCH)) {
            return;
        }

        // The output is emptied and invalidState is set to 5 before cancelling, so no leftover
        // result stays in the output slot.
        this.output.setItem(0, ItemStack.EMPTY);
        this.invalidState.set(5);
        ci.cancel();
    }
}
