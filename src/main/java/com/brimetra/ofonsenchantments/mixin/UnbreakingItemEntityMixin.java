/*
 * Makes a dropped item entity refuse all damage while its stack carries Unbreaking at level 4 or
 * higher. The hook runs at the head of hurt and, for such stacks, sets the result to false, which
 * cancels the rest of the method.
 */
package com.brimetra.ofonsenchantments.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class UnbreakingItemEntityMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void ofonsEnchantments$protectUnbreakingFour(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        ItemEntity self = (ItemEntity) (Object) this;
        ItemStack stack = self.getItem();
        if (stack.isEmpty()) {
            return;
        }

        // If the registry has no Unbreaking holder, the damage proceeds normally, and so does
        // damage to any stack below level 4.
        Holder<Enchantment> enchantment = self.level().registryAccess().holder(Enchantments.UNBREAKING).orElse(null);
        if (enchantment != null && stack.getEnchantmentLevel(enchantment) >= 4) {
            cir.setReturnValue(false);
        }
    }
}
