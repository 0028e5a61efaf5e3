/*
 * Runs the ride lifetime logic in DolphinRideHandler after every dolphin tick. On the client, it
 * also replaces vanilla travel for a locally controlled, ridden dolphin in water with movement
 * from the rider's input and view.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.dolphin.DolphinRideHandler;
import com.brimetra.ofonsenchantments.dolphin.DolphinRideState;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Dolphin.class)
public abstract class DolphinRideTravelMixin {
    @Inject(
        method = "tick",
        at = @At("TAIL")
    )
    private void ofonsEnchantments$dolphinRideLifetime(CallbackInfo ci) {
        // Runs after vanilla's tick on both client and server.
        DolphinRideHandler.tickDolphin((Dolphin) (Object) this);
    }

    /**
     * On the client, replaces the travel step of a locally controlled dolphin
     * ridden by a player in water with movement from the rider's
     * look-direction input.
     */
    @Inject(
        method = "travel",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ofonsEnchantments$clientRiddenDolphinTravel(
        Vec3 ignoredVanillaInput,
        CallbackInfo ci
    ) {
        Dolphin dolphin = (Dolphin) (Object) this;
        if (!dolphin.level().isClientSide) {
            return;
        }

        if (!(dolphin.getFirstPassenger() instanceof Player rider)) {
            return;
        }

        // Only the side that controls the dolphin simulates its motion; otherwise vanilla travel
        // runs.
        if (!dolphin.isControlledByLocalInstance()) {
            return;
        }

        // Out of water, vanilla travel handles the dolphin.
        if (!dolphin.isInWater()) {
            return;
        }

        double forward = rider.zza;
        if (forward < 0.0) {
            forward *= DolphinRideState.BACKWARD_SCALE;
        }
        double pitchRadians = Math.toRadians(rider.getXRot());
        double horizontal = Math.cos(pitchRadians);
        double vertical = -Math.sin(pitchRadians);
        double strafe = rider.xxa * DolphinRideState.STRAFE_SCALE;
        Vec3 riderInput = new Vec3(strafe, forward * vertical, forward * horizontal);
        // The rotation is set before moveRelative so that the input is applied along the rider's
        // heading.
        dolphin.setYRot(rider.getYRot());
        dolphin.setXRot(rider.getXRot());
        dolphin.setYHeadRot(rider.getYRot());
        dolphin.setYBodyRot(rider.getYRot());
        // Adds the input, scaled by the ridden speed, to the current velocity; the next line moves
        // the dolphin by the result.
        dolphin.moveRelative(DolphinRideState.getRiddenTravelSpeed(rider), riderInput);
        dolphin.move(MoverType.SELF, dolphin.getDeltaMovement());
        // Keeps 90 percent of the velocity each tick, so speed levels off instead of growing
        // without limit.
        dolphin.setDeltaMovement(dolphin.getDeltaMovement().scale(0.9));

        // Sink slightly when the dolphin has no target.
        if (dolphin.getTarget() == null) {
            dolphin.setDeltaMovement(dolphin.getDeltaMovement().add(0.0, -0.005, 0.0));
        }

        // Cancelling skips vanilla travel, so the movement is not applied twice.
        ci.cancel();
    }
}
