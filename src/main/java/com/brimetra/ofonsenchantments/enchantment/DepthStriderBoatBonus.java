/*
 * Raises a boat's forward acceleration by half when its water flag is set, its controlling
 * passenger is a living non-spectator player, and that player's boots have Depth Strider at
 * exactly level four. The Boat overload resolves the player and boot level, then delegates to the
 * level overload, which holds the level rule alone. isInWater supplies the water flag from the
 * boat's status and the fluid just below its hull.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.enchantment.Enchantments;

/** Rule for the level-four Depth Strider water-boat speed bonus. */
public final class DepthStriderBoatBonus {
    /**
     * Example: an acceleration of 0.04 becomes 0.06.
     */
    public static final float MULTIPLIER = 1.5F;
    private static final int CAPSTONE = 4;

    private DepthStriderBoatBonus() {
    }

    public static float forwardAcceleration(
        final float vanillaAcceleration,
        final Boat boat,
        final boolean water
    ) {
        if (!water || boat == null) {
            return vanillaAcceleration;
        }
        var controller = boat.getControllingPassenger();
        if (!(controller instanceof Player player)
            || player.isSpectator() || !player.isAlive()) {
            return vanillaAcceleration;
        }
        var boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) {
            return vanillaAcceleration;
        }
        // An unresolved holder gives level 0, which never matches the capstone.
        int level = player.registryAccess()
            .holder(Enchantments.DEPTH_STRIDER)
            .map(boots::getEnchantmentLevel)
            .orElse(0);
        return forwardAcceleration(vanillaAcceleration, level, water);
    }

    /**
     * Evaluates the rule with an already-resolved enchantment level.
     */
    public static float forwardAcceleration(
        final float vanillaAcceleration,
        final int level,
        final boolean water
    ) {
        // Uses equality, so level five or higher gets the vanilla acceleration.
        return water && level == CAPSTONE
            ? vanillaAcceleration * MULTIPLIER : vanillaAcceleration;
    }

    /**
     * True only for a water status whose hull bottom sits just above water,
     * so boats on land or on other fluids get no bonus.
     */
    public static boolean isInWater(final Boat boat, final Boat.Status status) {
        if (boat == null || status == null) {
            return false;
        }
        if (status != Boat.Status.IN_WATER
            && status != Boat.Status.UNDER_WATER
            && status != Boat.Status.UNDER_FLOWING_WATER) {
            return false;
        }
        // Samples the block 0.01 below the hull bottom, so only water under the boat counts, not
        // water beside or above it.
        var below = BlockPos.containing(
            boat.getX(), boat.getBoundingBox().minY - 0.01, boat.getZ());
        return boat.level().getFluidState(below).is(FluidTags.WATER);
    }
}
