/*
 * Does the same redirect for the loot function that adds items per enchantment level, so the
 * extra-drop count and the drop chance both ask one resolver and agree on the level.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.BowLootingSupport;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantedCountIncreaseFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Extra drops per Looting level follow the bow that fired the killing arrow.
 */
@Mixin(EnchantedCountIncreaseFunction.class)
public abstract class BowLootingCountIncreaseMixin {
    /**
     * run receives an ItemStack and then a LootContext, and Mixin appends them in that order after
     * the call's own arguments; the stack goes unused but must still be declared for the context
     * to be captured.
     */
    @Redirect(
        method = "run",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;getEnchantmentLevel(Lnet/minecraft/core/Holder;Lnet/minecraft/world/entity/LivingEntity;)I"
        )
    )
    private int ofons_enchantments$useFiringBowLooting(
        Holder<Enchantment> enchantment,
        LivingEntity attacker,
        ItemStack stack,
        LootContext context
    ) {
        return BowLootingSupport.resolveLootingLevel(enchantment, attacker, context);
    }
}
