/*
 * Raises where a player sits on a dolphin by adding a fixed offset to the vanilla attachment
 * point.
 */
package com.brimetra.ofonsenchantments.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises the passenger attachment point of a player riding a dolphin by a
 * constant height.
 */
@Mixin(Entity.class)
public abstract class DolphinRideEntityMixin {
    private static final double DOLPHIN_RIDER_EXTRA_HEIGHT = 0.12;

    @Inject(
        method = "getPassengerAttachmentPoint",
        at = @At("RETURN"),
        cancellable = true
    )
    private void ofonsEnchantments$dolphinRiderPosition(
        Entity passenger,
        EntityDimensions dimensions,
        float partialTick,
        CallbackInfoReturnable<Vec3> cir
    ) {
        // The mixin targets every Entity, so only dolphins go on.
        if (!((Object) this instanceof Dolphin)) {
            return;
        }

        // Only player passengers are moved; other riders keep vanilla placement.
        if (!(passenger instanceof Player)) {
            return;
        }

        Vec3 vanilla = cir.getReturnValue();
        // The offset is added to vanilla's result. Example: a vanilla y of 0.5 becomes 0.62.
        cir.setReturnValue(vanilla.add(
            0.0,
            DOLPHIN_RIDER_EXTRA_HEIGHT,
            0.0
        ));
    }
}
