/*
 * Lengthens Dolphin's Grace, and the effect whose id is ORCAS_MIGHT, to at least 1200 ticks when
 * either is added to a server player whose boots have Depth Strider four or higher. The added
 * listener checks the boots, then the effect type, and hands the instance to retainForOneMinute,
 * which gets the target duration from DepthStriderMomentum and rewrites the instance in place.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/** Extends qualifying aquatic effects gained while wearing Depth Strider IV boots to at least one minute. */
@EventBusSubscriber(modid = "ofons_enchantments")
public final class DepthStriderMomentumHandler {
    /**
     * Matched by registry id, so the effect is recognised only when its key equals this location.
     */
    @SuppressWarnings("null")
    private static final ResourceLocation ORCAS_MIGHT = ResourceLocation.fromNamespaceAndPath("alexsmobs", "orcas_might");

    private DepthStriderMomentumHandler() {
    }

    @SubscribeEvent
    public static void onMobEffectAdded(final MobEffectEvent.Added event) {
        // Both a non-server entity and boots below level four end the handler before the effect is
        // inspected.
        if (!(event.getEntity() instanceof ServerPlayer player) || !hasDepthStriderFour(player)) {
            return;
        }
        final var incoming = event.getEffectInstance();
        if (!isAquaticMomentumEffect(incoming)) return;
        retainForOneMinute(incoming);
    }

    static boolean isAquaticMomentumEffect(final MobEffectInstance instance) {
        return instance.is(MobEffects.DOLPHINS_GRACE) || instance.getEffect().is(ORCAS_MIGHT);
    }

    /** Lengthens the given instance in place to at least one minute. */
    static void retainForOneMinute(final MobEffectInstance instance) {
        // Passing the capstone level and true skips those checks in the rule, since the caller
        // already made them; an infinite duration of -1 comes back unchanged.
        final int retained = DepthStriderMomentum.retainedDuration(
                DepthStriderMomentum.CAPSTONE_LEVEL,
                instance.getDuration(),
                true
        );
        // A result no longer than the current duration means nothing to do, which covers infinite
        // effects and ones already a minute or longer; a 600-tick effect becomes 1200.
        if (retained <= instance.getDuration()) return;
        // update merges the longer copy into the existing instance, keeping its amplifier and
        // ambient, visibility and icon flags.
        instance.update(new MobEffectInstance(instance.getEffect(), retained, instance.getAmplifier(), instance.isAmbient(), instance.isVisible(), instance.showIcon()));
    }

    private static boolean hasDepthStriderFour(final ServerPlayer player) {
        final ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) return false;
        // Uses >=, unlike the boat bonus, so levels above four qualify too.
        return player.level().registryAccess().holder(Enchantments.DEPTH_STRIDER)
                .map(enchantment -> boots.getEnchantmentLevel(enchantment) >= DepthStriderMomentum.CAPSTONE_LEVEL)
                .orElse(false);
    }
}
