/*
 * Blocks Mining Fatigue on server players whose helmet has Aqua Affinity at level two or more, and
 * raises their break speed while they are in water off the ground. Three listeners cover the
 * fatigue in turn: one refuses the effect before it applies, one strips it if it was added anyway,
 * and one strips an existing effect when a qualifying helmet goes on. A fourth scales break speed.
 * All four rely on one helmet check that resolves Aqua Affinity through the level's registry.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Aqua Affinity II on the helmet keeps Mining Fatigue off server players and,
 * while the player is in water but not on the ground, multiplies the final
 * mining speed to cancel the vanilla airborne mining slowdown.
 */
@EventBusSubscriber(modid = "ofons_enchantments")
public final class AquaAffinityTwoHandler {

    /**
     * Compared with >=, so level three or higher also qualifies.
     */
    private static final int IMMUNITY_LEVEL = 2;
    /**
     * Factor applied to the event's current new speed; for example 0.2 becomes 1.0.
     */
    private static final float VANILLA_AIRBORNE_MINING_PENALTY = 5.0F;

    private AquaAffinityTwoHandler() {
    }

    /**
     * Lowest priority runs last, so the DO_NOT_APPLY result set here replaces any result that
     * earlier listeners set for a qualifying player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobEffectApplicable(final MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!event.getEffectInstance().is(MobEffects.DIG_SLOWDOWN)) {
            return;
        }

        if (!hasAquaAffinityTwo(player)) {
            return;
        }

        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }

    /**
     * Covers fatigue that reaches the player despite the applicable check by removing it right
     * after it is added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobEffectAdded(final MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!event.getEffectInstance().is(MobEffects.DIG_SLOWDOWN)) {
            return;
        }

        if (!hasAquaAffinityTwo(player)) {
            return;
        }

        player.removeEffect(MobEffects.DIG_SLOWDOWN);
    }

    /**
     * Covers putting the helmet on while already fatigued, because the effect listeners do not run
     * on an equipment change; taking the helmet off fails the helmet check and changes nothing.
     */
    @SubscribeEvent
    public static void onEquipmentChanged(final LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.HEAD) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!hasAquaAffinityTwo(player)) {
            return;
        }

        if (!player.hasEffect(MobEffects.DIG_SLOWDOWN)) {
            return;
        }

        player.removeEffect(MobEffects.DIG_SLOWDOWN);
    }

    /**
     * Highest priority, so later listeners see the multiplied speed; there is no ServerPlayer
     * check, so this also runs for client-side players.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakSpeed(final PlayerEvent.BreakSpeed event) {
        final Player player = event.getEntity();
        if (player.onGround()) {
            return;
        }

        if (!isInWaterForMining(player)) {
            return;
        }

        if (!hasAquaAffinityTwo(player)) {
            return;
        }

        event.setNewSpeed(event.getNewSpeed() * VANILLA_AIRBORNE_MINING_PENALTY);
    }

    private static boolean isInWaterForMining(final Player player) {
        // Either the body being in water or the eyes being in water counts.
        return player.isInWater() || player.isEyeInFluid(FluidTags.WATER);
    }

    private static boolean hasAquaAffinityTwo(final Player player) {
        final ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // An empty head slot returns false before any registry lookup.
        if (helmet.isEmpty()) {
            return false;
        }

        // If the Aqua Affinity holder does not resolve, the result is false.
        return player.level().registryAccess()
                .holder(Enchantments.AQUA_AFFINITY)
                .map(enchantment -> helmet.getEnchantmentLevel(enchantment) >= IMMUNITY_LEVEL)
                .orElse(false);
    }
}
