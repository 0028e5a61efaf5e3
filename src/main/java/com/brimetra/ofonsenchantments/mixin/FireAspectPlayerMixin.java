/*
 * Hides Fire Aspect from one Player.attack call when FireAspectSettings reports the main-hand
 * stack eligible but not enabled, then puts it back when the call returns. The head hook saves the
 * stack, the enchantment holder and the old level in three per-player fields, and sets the level
 * to zero. The return hook reads those fields, clears them, and writes the old level back. It acts
 * only on state that the head hook filled.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.FireAspectSettings;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class FireAspectPlayerMixin {
    /**
     * Holds the stack whose Fire Aspect was zeroed. ItemStack.EMPTY means nothing is waiting to be
     * restored.
     */
    @Unique
    private ItemStack ofonsEnchantments$fireAspectStack = ItemStack.EMPTY;

    @Unique
    private Holder<Enchantment> ofonsEnchantments$fireAspectHolder;

    @Unique
    private int ofonsEnchantments$fireAspectLevel;

    @Inject(method = "attack", at = @At("HEAD"))
    private void ofonsEnchantments$suppressDisabledFireAspect(Entity target, CallbackInfo ci) {
        Player self = (Player) (Object) this;
        ItemStack stack = self.getMainHandItem();
        // A stack that is not eligible, or that is eligible and enabled, attacks with Fire Aspect
        // untouched.
        if (!FireAspectSettings.eligible(stack) || FireAspectSettings.enabled(stack)) {
            return;
        }

        Holder<Enchantment> holder = self.level().registryAccess().holder(Enchantments.FIRE_ASPECT).orElse(null);
        if (holder == null) {
            return;
        }

        int level = stack.getEnchantmentLevel(holder);
        // Only level 3 or higher is stripped, so a stack at level 2 attacks with its enchantment
        // as it is.
        if (level < 3) {
            return;
        }

        // The fields are filled before the level is zeroed, so the return hook knows what to put
        // back.
        this.ofonsEnchantments$fireAspectStack = stack;
        this.ofonsEnchantments$fireAspectHolder = holder;
        this.ofonsEnchantments$fireAspectLevel = level;
        EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(holder, 0));
    }

    @Inject(method = "attack", at = @At("RETURN"))
    private void ofonsEnchantments$restoreDisabledFireAspect(Entity target, CallbackInfo ci) {
        if (this.ofonsEnchantments$fireAspectHolder == null || this.ofonsEnchantments$fireAspectStack.isEmpty()) {
            return;
        }

        ItemStack stack = this.ofonsEnchantments$fireAspectStack;
        Holder<Enchantment> holder = this.ofonsEnchantments$fireAspectHolder;
        int level = this.ofonsEnchantments$fireAspectLevel;
        // The fields are cleared before the restore, so a later attack never restores a stale
        // level.
        this.ofonsEnchantments$fireAspectStack = ItemStack.EMPTY;
        this.ofonsEnchantments$fireAspectHolder = null;
        this.ofonsEnchantments$fireAspectLevel = 0;

        if (!stack.isEmpty()) {
            EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(holder, level));
        }
    }
}
