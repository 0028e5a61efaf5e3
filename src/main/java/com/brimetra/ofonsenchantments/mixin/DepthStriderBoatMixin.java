/*
 * Changes only the forward-acceleration constant in the boat's control step, passing whether the
 * boat is in water to DepthStriderBoatBonus.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.DepthStriderBoatBonus;

import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Scales vanilla's one hardcoded forward acceleration in Boat.controlBoat by
 * the Depth Strider bonus instead of replacing the boat's movement.
 */
@Mixin(Boat.class)
public abstract class DepthStriderBoatMixin {
    /**
     * Vanilla's private status field, read to decide whether the boat counts as in water.
     */
    @Shadow
    private Boat.Status status;

    /**
     * require and allow of 1 make the mixin fail to apply unless exactly one matching 0.04F
     * constant is found.
     */
    @ModifyConstant(
        method = "controlBoat",
        constant = @Constant(floatValue = 0.04F),
        require = 1,
        allow = 1
    )
    private float ofons_enchantments$depthStriderForwardAcceleration(
        float vanilla
    ) {
        Boat boat = (Boat) (Object) this;
        return DepthStriderBoatBonus.forwardAcceleration(
            vanilla,
            boat,
            DepthStriderBoatBonus.isInWater(boat, status)
        );
    }
}
