/*
 * Calls WindBurstShield.grant for a live, non-spectator player who uses a Wind Burst MAX item from
 * the main hand. This only happens if the item has fortify turned on and the player is either
 * falling more than 1.5 blocks or gliding. Any other case does nothing.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public record WindBurstFortifyEffect() implements EnchantmentEntityEffect {
    /**
     * The effect has no fields, so its codec always decodes to the same instance.
     */
    public static final MapCodec<WindBurstFortifyEffect> CODEC = MapCodec.unit(new WindBurstFortifyEffect());

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin) {
        if (enchantmentLevel != WindBurstSettings.MAX
                || !(entity instanceof ServerPlayer player)
                || !player.isAlive()
                || player.isSpectator()
                || item.inSlot() != EquipmentSlot.MAINHAND
                || !WindBurstSettings.eligible(item.itemStack())
                || !WindBurstSettings.fortify(item.itemStack())) {
            return;
        }

        // Falling while gliding doesn't count as a smash, but gliding on its own qualifies.
        boolean normalSmash = player.fallDistance > 1.5F && !player.isFallFlying();
        boolean glideTransition = player.isFallFlying();
        if (!normalSmash && !glideTransition) {
            return;
        }
        WindBurstShield.grant(player);
    }
}
