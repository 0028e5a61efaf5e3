/*
 * Lets a player mount any living dolphin by using a saddle on it, then counts down the timed ride
 * on the server. The interaction handler cancels the normal interaction as soon as a saddle meets
 * a dolphin and checks the helmet and riding state. Only on the server does it mount the player,
 * mark the ride in DolphinRideState and consume the saddle outside creative mode. tickDolphin ends
 * the ride when the timer runs out and keeps Dolphin's Grace on the rider meanwhile.
 */
package com.brimetra.ofonsenchantments.dolphin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Tameless riding for any {@link Dolphin}: saddle + right-click. Requires Aqua Affinity level 2
 * on the player's equipped helmet.
 */
@EventBusSubscriber(modid = "ofons_enchantments")
public final class DolphinRideHandler {

    private DolphinRideHandler() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Dolphin dolphin)) {
            return;
        }

        ItemStack held = event.getItemStack();
        if (!held.is(Items.SADDLE)) {
            return;
        }

        Player player = event.getEntity();
        // Cancelled before any check, so a failed attempt still blocks the usual dolphin
        // interaction with a saddle in hand.
        event.setCanceled(true);

        if (!DolphinRideState.hasAquaAffinityTwo(player)) {
            event.setCancellationResult(InteractionResult.FAIL);
            // Only the server side shows the action-bar message.
            if (!player.level().isClientSide) {
                player.displayClientMessage(Component.literal("Aqua Affinity II is required to ride a dolphin."),
                        true);
            }
            return;
        }
        if (!dolphin.isAlive() || dolphin.isVehicle() || player.isPassenger()) {
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // The client reports success without mounting. The server below does the actual mount and
        // may still change the result to FAIL.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player.level().isClientSide) {
            return;
        }
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        if (!player.startRiding(dolphin)) {
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        DolphinRideState.start(dolphin);
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
    }

    public static void tickDolphin(Dolphin dolphin) {
        if (dolphin.level().isClientSide) {
            return;
        }
        if (!DolphinRideState.isActive(dolphin)) {
            return;
        }

        Entity passenger = dolphin.getFirstPassenger();
        // A ride tag with no server-player passenger, e.g. after the rider dismounted, is dropped
        // so the countdown stops.
        if (!(passenger instanceof ServerPlayer rider)) {
            DolphinRideState.clear(dolphin);
            return;
        }

        int remaining = DolphinRideState.tick(dolphin);
        if (remaining <= 0) {
            rider.stopRiding();
            return;
        }

        // GRACE_REFRESH_INTERVAL is shorter than VANILLA_GRACE_TICKS (20 against 100), so the
        // effect is renewed well before it would expire while the ride lasts.
        if (dolphin.tickCount % DolphinRideState.GRACE_REFRESH_INTERVAL == 0) {
            rider.addEffect(
                    new MobEffectInstance(MobEffects.DOLPHINS_GRACE, DolphinRideState.VANILLA_GRACE_TICKS),
                    dolphin);
        }
    }
}
