/*
 * Replaces the enchantment-level lookup inside the loot condition whose chance grows with an
 * enchantment, and hands that lookup to BowLootingSupport together with the loot context being
 * tested, so the resolver sees the whole kill and not only the attacker entity.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.BowLootingSupport;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceWithEnchantedBonusCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The Looting-raised drop chance follows the bow that fired the killing arrow.
 */
@Mixin(LootItemRandomChanceWithEnchantedBonusCondition.class)
public abstract class BowLootingChanceBonusMixin {
    /**
     * Mixin passes the redirected call's holder and entity first, then the arguments of test
     * itself; test takes only the LootContext, so the handler must end with exactly that parameter
     * or the mixin fails to apply.
     */
    @Redirect(
        method = "test",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;getEnchantmentLevel(Lnet/minecraft/core/Holder;Lnet/minecraft/world/entity/LivingEntity;)I"
        )
    )
    private int ofons_enchantments$useFiringBowLooting(
        Holder<Enchantment> enchantment,
        LivingEntity attacker,
        LootContext context
    ) {
        return BowLootingSupport.resolveLootingLevel(enchantment, attacker, context);
    }
}
