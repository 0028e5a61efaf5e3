/*
 * Corrects the vanilla equipment-drop chance when the killing projectile carries a recorded
 * Looting level, using the bow that fired it instead of whatever the attacker now holds.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.BowLootingSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the returned equipment-drop chance by the difference between the
 * fired-bow Looting level and the item currently in the attacker's main hand.
 */
@Mixin(EnchantmentHelper.class)
public abstract class BowLootingEquipmentDropMixin {
    @Inject(
        method = "processEquipmentDropChance",
        at = @At("RETURN"),
        cancellable = true
    )
    private static void ofons_enchantments$useFiringBowLootingForEquipment(
        ServerLevel level,
        LivingEntity attacker,
        DamageSource damageSource,
        float baseEquipmentDropChance,
        CallbackInfoReturnable<Float> cir
    ) {
        int shotLooting = BowLootingSupport.shotLootingLevel(
            damageSource.getDirectEntity()
        );
        // A negative level means the direct entity has no recorded shot Looting, so vanilla's
        // chance stands.
        if (shotLooting < 0) {
            return;
        }

        int currentLooting = BowLootingSupport.lootingLevel(
            attacker.getMainHandItem()
        );
        // Each level of difference adds 0.01. Example: shot Looting 3 and main-hand Looting 1 add
        // 0.02. The result is floored at 0, so a weaker bow cannot produce a negative chance.
        float corrected = cir.getReturnValue()
            + (shotLooting - currentLooting) * 0.01F;
        cir.setReturnValue(Math.max(0.0F, corrected));
    }
}
