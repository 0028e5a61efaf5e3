/*
 * Applies a temporary armour reduction to living entities hit in melee by a main-hand weapon with
 * sharpness level 6 or higher. The damage handler adds a transient armour modifier and records an
 * expiry time in a shared weak map keyed by entity. The per-entity tick handler later compares
 * game time to that expiry and removes the modifier and the map entry.
 */
package com.brimetra.ofonsenchantments.enchantment;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class SharpnessSixHandler {
    public static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "ofons_enchantments",
            "sharpness_six_armor_shred"
    );

    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so final armour is multiplied by 1 + (-0.15) = 0.85; for
     * example, 20 armour becomes 17.
     */
    public static final double ARMOR_SHRED = -0.15D;
    /**
     * Shred lifetime in game ticks; at the normal 20 ticks per second this is five seconds.
     */
    public static final int DURATION_TICKS = 100;

    /**
     * Maps each shredded entity to the game time at which its modifier comes off. Weak keys let
     * entities that are no longer referenced fall out of the map.
     */
    private static final Map<LivingEntity, Long> EXPIRY = new WeakHashMap<>();

    private SharpnessSixHandler() {
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Dead victims and client-side events are ignored; the bound ServerLevel also supplies the
        // clock for the expiry time.
        if (!victim.isAlive() || !(victim.level() instanceof ServerLevel level)) {
            return;
        }

        Entity sourceEntity = event.getSource().getEntity();
        Entity directEntity = event.getSource().getDirectEntity();
        // The direct entity must be the same living attacker, so only melee hits count; for a
        // projectile the direct entity is the projectile, not the shooter.
        if (!(sourceEntity instanceof LivingEntity attacker) || directEntity != sourceEntity) {
            return;
        }

        ItemStack weapon = attacker.getMainHandItem();
        Holder<Enchantment> sharpness = attacker.level().registryAccess().holder(Enchantments.SHARPNESS).orElse(null);
        // If sharpness is not in the registry, nothing happens.
        if (sharpness == null || weapon.getEnchantmentLevel(sharpness) < 6) {
            return;
        }

        AttributeInstance armor = victim.getAttribute(Attributes.ARMOR);
        if (armor == null) {
            return;
        }

        // A fixed id with addOrUpdate replaces the modifier instead of stacking it, so repeated
        // hits keep armour at 0.85× and only extend the timer. Transient modifiers are not saved
        // with the entity.
        armor.addOrUpdateTransientModifier(new AttributeModifier(
                MODIFIER_ID,
                ARMOR_SHRED,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
        // The timer restarts on every qualifying hit: a hit at time 1000 sets 1100, and a second
        // hit at 1050 moves it to 1150.
        EXPIRY.put(victim, level.getGameTime() + DURATION_TICKS);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || !(living.level() instanceof ServerLevel level)) {
            return;
        }

        Long expires = EXPIRY.get(living);
        // Removal happens on the first tick where game time is at or past the stored expiry.
        if (expires == null || level.getGameTime() < expires) {
            return;
        }

        AttributeInstance armor = living.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(MODIFIER_ID);
        }
        // The entry is dropped even if the entity has no armour attribute, so it never lingers.
        EXPIRY.remove(living);
    }
}
