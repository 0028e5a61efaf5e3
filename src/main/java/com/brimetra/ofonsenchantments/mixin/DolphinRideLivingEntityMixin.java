/*
 * Hooks three LivingEntity ridden-movement methods. Each acts only for a Dolphin whose first
 * passenger is the given player. tickRidden turns the dolphin to the rider's view and, on the
 * server, stops AI movement. getRiddenInput is replaced with a pitch-based input vector.
 * getRiddenSpeed is replaced with DolphinRideState's speed.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.dolphin.DolphinRideState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class DolphinRideLivingEntityMixin {
    @Inject(
        method = "tickRidden",
        at = @At("HEAD")
    )
    private void ofonsEnchantments$prepareDolphinRide(
        Player player,
        Vec3 travelVector,
        CallbackInfo ci
    ) {
        if (!((Object) this instanceof Dolphin dolphin)) {
            return;
        }
        // Only the first passenger steers; calls for any other player fall through to vanilla.
        if (dolphin.getFirstPassenger() != player) {
            return;
        }

        // Turn the dolphin to face where the rider looks.
        dolphin.setYRot(player.getYRot());
        dolphin.setXRot(player.getXRot());
        dolphin.setYHeadRot(player.getYRot());
        dolphin.setYBodyRot(player.getYRot());

        // On the server, keep AI goals, navigation and targeting from moving
        // the ridden dolphin.
        if (!dolphin.level().isClientSide) {
            dolphin.goalSelector.setControlFlag(Goal.Flag.MOVE, false);
            dolphin.goalSelector.setControlFlag(Goal.Flag.LOOK, false);
            dolphin.goalSelector.setControlFlag(Goal.Flag.JUMP, false);
            dolphin.getNavigation().stop();
            dolphin.setTarget(null);
        }

    }

    @Inject(
        method = "getRiddenInput",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ofonsEnchantments$dolphinRiddenInput(
        Player player,
        Vec3 travelVector,
        CallbackInfoReturnable<Vec3> cir
    ) {
        if (!((Object) this instanceof Dolphin dolphin)) {
            return;
        }

        if (dolphin.getFirstPassenger() != player) {
            return;
        }

        cir.setReturnValue(ofonsEnchantments$inputFromRider(player));
    }

    @Inject(
        method = "getRiddenSpeed",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ofonsEnchantments$dolphinRiddenSpeed(
        Player player,
        CallbackInfoReturnable<Float> cir
    ) {
        if (!((Object) this instanceof Dolphin dolphin)) {
            return;
        }

        if (dolphin.getFirstPassenger() != player) {
            return;
        }

        cir.setReturnValue(DolphinRideState.getRiddenTravelSpeed(player));
    }

    /**
     * Uses the same formula as the client travel step in DolphinRideTravelMixin. Example: forward
     * 1 at pitch 30 degrees gives vertical -0.5 and horizontal about 0.866, so looking down makes
     * the dolphin dive. Backward input is first scaled by BACKWARD_SCALE.
     */
    private static Vec3 ofonsEnchantments$inputFromRider(Player player) {
        double forward = player.zza;
        if (forward < 0.0) {
            forward *= DolphinRideState.BACKWARD_SCALE;
        }

        double pitchRadians = Math.toRadians(player.getXRot());
        double horizontal = Math.cos(pitchRadians);
        double vertical = -Math.sin(pitchRadians);
        double strafe = player.xxa * DolphinRideState.STRAFE_SCALE;

        // Pitch makes the dolphin rise/dive; non-forward movement is strafe
        // only. W/S are transformed exactly as horizontal and vertical motion.
        return new Vec3(
            strafe,
            forward * vertical,
            forward * horizontal
        );
    }
}
