/*
 * Drives WindBurstShield from player events on the server. It synchronizes every 20 ticks and
 * before damage, passes the absorption reduction after damage, restores state at login, and copies
 * state onto the new player object on clone, passing whether a death caused it. The damage
 * listeners act only for players whose shield state reads as non-null.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class FortifyShieldHandler {
    private FortifyShieldHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // tickCount % 20 limits synchronization to one tick in every 20 for each player.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
            WindBurstShield.synchronize(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beforeDamage(final LivingDamageEvent.Pre event) {
        // Reconcile before vanilla consumes absorption so that hidden expiry
        // or other external absorption changes are not misread as stale-state
        // losses during this hit.
        if (event.getEntity() instanceof ServerPlayer player && WindBurstShield.read(player) != null) {
            // A null read skips this, so players without shield state are never synchronized here.
            WindBurstShield.synchronize(player);
        }
    }

    /**
     * Lowest priority runs after other listeners; the ABSORPTION reduction is the amount this hit
     * took from absorption.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterDamage(final LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player
            && WindBurstShield.read(player) != null) {
            WindBurstShield.afterDamage(player, event.getReduction(DamageContainer.Reduction.ABSORPTION));
        }
    }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        // Runs for every server player at login, whether or not shield state exists.
        if (event.getEntity() instanceof ServerPlayer player) WindBurstShield.restore(player);
    }

    @SubscribeEvent
    public static void onClone(final PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getOriginal() instanceof ServerPlayer original) {
            WindBurstShield.copyOnClone(original, player, event.isWasDeath());
        }
    }
}
