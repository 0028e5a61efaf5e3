/*
 * Lets a player on a dolphin control it. A player first passenger becomes the controlling
 * passenger, and the AI's movement, look and jump control flags stay off while one rides.
 */
package com.brimetra.ofonsenchantments.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class DolphinRideMobMixin {
    @Inject(
        method = "getControllingPassenger",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ofonsEnchantments$dolphinController(
        CallbackInfoReturnable<LivingEntity> cir
    ) {
        if (!((Object) this instanceof Dolphin dolphin)) {
            return;
        }
        // Without a player in the first seat, vanilla's controlling-passenger result is kept.
        if (dolphin.getFirstPassenger() instanceof Player player) {
            cir.setReturnValue(player);
        }
    }

    /**
     * Runs at TAIL, after vanilla has set the flags, so these settings win for this tick.
     */
    @Inject(
        method = "updateControlFlags",
        at = @At("TAIL")
    )
    private void ofonsEnchantments$dolphinRiderOwnsMovement(CallbackInfo ci) {
        // While a player rides, AI goals may not claim movement, look or jump.
        if (!((Object) this instanceof Dolphin dolphin)) {
            return;
        }
        if (!(dolphin.getFirstPassenger() instanceof Player)) {
            return;
        }

        dolphin.goalSelector.setControlFlag(Goal.Flag.MOVE, false);
        dolphin.goalSelector.setControlFlag(Goal.Flag.LOOK, false);
        dolphin.goalSelector.setControlFlag(Goal.Flag.JUMP, false);
    }
}
