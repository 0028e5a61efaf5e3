/*
 * Gives every arrow the per-arrow fields behind PowerSixArrowStateAccess, which PowerSixHandler
 * reads and sets. After each vanilla tick, PowerSixHandler.tickArrow runs. The vanilla default
 * gravity is scaled for arrows that PowerSixHandler reports as Power VI.
 */
package com.brimetra.ofonsenchantments.mixin;

import com.brimetra.ofonsenchantments.enchantment.PowerSixArrowStateAccess;
import com.brimetra.ofonsenchantments.enchantment.PowerSixHandler;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores Power VI shot state on arrows, ticks it and lowers the gravity of
 * Power VI arrows.
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowPowerSixMixin implements PowerSixArrowStateAccess {
    /**
     * Server-side shot state; it stays null until PowerSixHandler sets it.
     */
    @Unique
    private PowerSixHandler.ShotState ofonsEnchantments$serverShotState;
    /**
     * Client-side flag for the Power VI visual; it starts as false.
     */
    @Unique
    private boolean ofonsEnchantments$clientVisualPowerSix;
    /**
     * Counter used by ofon$nextDiagnosticTick, starting at 0.
     */
    @Unique
    private int ofonsEnchantments$diagnosticTicks;

    @Override
    public PowerSixHandler.ShotState ofon$getPowerSixShotState() {
        return ofonsEnchantments$serverShotState;
    }

    @Override
    public void ofon$setPowerSixShotState(PowerSixHandler.ShotState state) {
        ofonsEnchantments$serverShotState = state;
    }

    @Override
    public boolean ofon$hasClientPowerSixVisual() {
        return ofonsEnchantments$clientVisualPowerSix;
    }

    @Override
    public void ofon$setClientPowerSixVisual(boolean enabled) {
        ofonsEnchantments$clientVisualPowerSix = enabled;
    }

    /**
     * Counts up and stops at 7: the first call returns 1, and the seventh and every later call
     * return 7.
     */
    @Override
    public int ofon$nextDiagnosticTick() {
        if (ofonsEnchantments$diagnosticTicks < 7) {
            ofonsEnchantments$diagnosticTicks++;
        }
        return ofonsEnchantments$diagnosticTicks;
    }

    @Inject(
        method = "tick",
        at = @At("RETURN")
    )
    private void ofonsEnchantments$powerSixTick(CallbackInfo ci) {
        // Injected at RETURN, so it sees the arrow after vanilla movement for this tick.
        PowerSixHandler.tickArrow((AbstractArrow) (Object) this);
    }

    @Inject(
        method = "getDefaultGravity",
        at = @At("RETURN"),
        cancellable = true
    )
    private void ofonsEnchantments$powerSixGravity(
        CallbackInfoReturnable<Double> cir
    ) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        if (PowerSixHandler.isPowerSixArrow(arrow)) {
            // Multiplies vanilla's gravity rather than replacing it, so changes to the base value
            // still apply.
            cir.setReturnValue(cir.getReturnValue() * PowerSixHandler.GRAVITY_MULTIPLIER);
        }
    }
}
