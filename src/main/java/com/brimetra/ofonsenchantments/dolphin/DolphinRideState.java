/*
 * Holds the rules and timer for dolphin rides: the helmet and boots enchantment checks, the ridden
 * travel speed, and a countdown stored as an int under RIDE_TICKS_TAG in the dolphin's persistent
 * data. start writes MAX_RIDE_TICKS, and tick decrements the count and removes the tag when it
 * reaches zero. isActive treats a missing, zero or negative value as no ride. The speed starts
 * from BASE_BLOCKS_PER_SECOND and is scaled only by Depth Strider IV and a fixed set of named
 * attribute modifiers, then converted into movement-speed units.
 */
package com.brimetra.ofonsenchantments.dolphin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Timed dolphin mounts are riddable without being tamed.
 */
public final class DolphinRideState {

    public static final int MAX_RIDE_TICKS = 18000;
    public static final int VANILLA_GRACE_TICKS = 100;
    public static final int GRACE_REFRESH_INTERVAL = 20;
    public static final double BASE_BLOCKS_PER_SECOND = 12.0;
    public static final double DEPTH_STRIDER_FOUR_MULTIPLIER = 1.5;
    public static final double STRAFE_SCALE = 0.6;
    public static final double BACKWARD_SCALE = 0.35;

    /**
     * Divisor from blocks per second to movement-speed units. The base 12.0 becomes 0.06, or 0.09
     * with Depth Strider IV (12.0 × 1.5 = 18.0).
     */
    private static final double VANILLA_DOLPHIN_SPEED_TO_BPS = 200.0;
    private static final int AQUA_AFFINITY_REQUIRED_LEVEL = 2;
    private static final int DEPTH_STRIDER_REQUIRED_LEVEL = 4;

    private static final String RIDE_TICKS_TAG = "OfonsEnchantmentsDolphinRideTicks";

    /**
     * Only these modifier ids are read from the player's attributes; any other speed or swim
     * modifier leaves the ridden speed unchanged.
     */
    private static final ResourceLocation VANILLA_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("minecraft",
            "effect.speed");

    private static final ResourceLocation HASTENED_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "irons_spellbooks", "mobeffect_haste");

    private static final ResourceLocation NEPTUNIUM_BOOTS_SWIM_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "aquaculture", "neptunium_boots_swim_speed");

    private static final ResourceLocation ABYSSAL_PREDATOR_SWIM_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "cataclysm_spellbooks", "abyssal_predator_effect");

    private DolphinRideState() {
    }

    public static boolean hasAquaAffinityTwo(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.isEmpty()) {
            return false;
        }
        // Looks the enchantment up in the level's registry. If it is absent the check returns
        // false instead of throwing; level 2 or higher passes.
        return player.level().registryAccess().holder(Enchantments.AQUA_AFFINITY)
                .map(holder -> helmet.getEnchantmentLevel(holder) >= AQUA_AFFINITY_REQUIRED_LEVEL)
                .orElse(false);
    }

    public static boolean hasDepthStriderFour(Player player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) {
            return false;
        }
        return player.level().registryAccess().holder(Enchantments.DEPTH_STRIDER)
                .map(holder -> boots.getEnchantmentLevel(holder) >= DEPTH_STRIDER_REQUIRED_LEVEL)
                .orElse(false);
    }

    /**
     * @return ridden travel speed, converted from blocks per second into movement-speed units
     */
    public static float getRiddenTravelSpeed(Player player) {
        double blocksPerSecond = BASE_BLOCKS_PER_SECOND;
        if (hasDepthStriderFour(player)) {
            blocksPerSecond *= DEPTH_STRIDER_FOUR_MULTIPLIER;
        }

        AttributeInstance movement = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) {
            // Each total-multiplier modifier scales the speed on its own. For example, a speed
            // modifier of 0.4 turns 12.0 into 16.8, which returns 0.084.
            blocksPerSecond *= multiplierForTotalModifier(movement.getModifier(VANILLA_SPEED_MODIFIER));
            blocksPerSecond *= multiplierForTotalModifier(movement.getModifier(HASTENED_MODIFIER));
        }

        AttributeInstance swimSpeed = player.getAttribute(NeoForgeMod.SWIM_SPEED);
        if (swimSpeed != null) {
            // Base-multiplier amounts are summed and applied once, so bonuses of 0.2 and 0.3 scale
            // the speed by 1.5, not by 1.2 × 1.3.
            double approvedSwimBaseBonus = 0.0;
            approvedSwimBaseBonus += baseMultiplierAmount(swimSpeed.getModifier(NEPTUNIUM_BOOTS_SWIM_MODIFIER));
            approvedSwimBaseBonus += baseMultiplierAmount(swimSpeed.getModifier(ABYSSAL_PREDATOR_SWIM_MODIFIER));
            blocksPerSecond *= 1.0 + approvedSwimBaseBonus;
        }

        return (float) (blocksPerSecond / VANILLA_DOLPHIN_SPEED_TO_BPS);
    }

    private static double multiplierForTotalModifier(AttributeModifier modifier) {
        if (modifier == null) {
            return 1.0;
        }
        // A modifier with another operation is ignored and yields the neutral factor 1.0.
        if (modifier.operation() != AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
            return 1.0;
        }
        return 1.0 + modifier.amount();
    }

    private static double baseMultiplierAmount(AttributeModifier modifier) {
        if (modifier == null) {
            return 0.0;
        }
        // Returns 0.0 for other operations, so the sum in getRiddenTravelSpeed is unaffected.
        if (modifier.operation() != AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
            return 0.0;
        }
        return modifier.amount();
    }

    public static boolean isActive(Dolphin dolphin) {
        return getRemainingTicks(dolphin) > 0;
    }

    public static int getRemainingTicks(Dolphin dolphin) {
        // A missing tag reads as 0 and negative values are clamped to 0, so the result is never
        // below zero.
        return Math.max(0, dolphin.getPersistentData().getInt(RIDE_TICKS_TAG));
    }

    public static void start(Dolphin dolphin) {
        dolphin.getPersistentData().putInt(RIDE_TICKS_TAG, MAX_RIDE_TICKS);
    }

    public static int tick(Dolphin dolphin) {
        int remaining = getRemainingTicks(dolphin);
        if (remaining <= 0) {
            return 0;
        }
        // When the decrement reaches zero, the tag is removed instead of storing 0, so an ended
        // ride leaves no data on the dolphin. For example, 1 remaining tick returns 0 and clears
        // the tag.
        remaining--;
        if (remaining <= 0) {
            clear(dolphin);
            return 0;
        }
        dolphin.getPersistentData().putInt(RIDE_TICKS_TAG, remaining);
        return remaining;
    }

    public static void clear(Dolphin dolphin) {
        dolphin.getPersistentData().remove(RIDE_TICKS_TAG);
    }
}
