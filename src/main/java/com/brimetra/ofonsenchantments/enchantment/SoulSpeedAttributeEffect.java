/*
 * Swaps the vanilla attribute bonus of Soul Speed for one sized by a level chosen per item, for
 * players whose boots have Soul Speed 4 or more. Other cases pass straight to the wrapped vanilla
 * effect, named normal. The game calls onChangedBlock as the wearer moves between blocks.
 * refreshPlayer lets other code re-apply the chosen level at once, without waiting for that call.
 * Both paths end in synchronize, which edits the player's attribute instance directly.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;
import net.minecraft.world.phys.Vec3;

/**
 * Wraps the vanilla attribute effect so its codec, attribute, modifier id and amounts per level
 * are all reused, not copied.
 */
public record SoulSpeedAttributeEffect(EnchantmentAttributeEffect normal) implements EnchantmentLocationBasedEffect {
    public static final MapCodec<SoulSpeedAttributeEffect> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(EnchantmentAttributeEffect.CODEC.codec().fieldOf("normal").forGetter(SoulSpeedAttributeEffect::normal))
            .apply(instance, SoulSpeedAttributeEffect::new));

    @Override
    public MapCodec<? extends EnchantmentLocationBasedEffect> codec() {
        return CODEC;
    }

    @Override
    public void onChangedBlock(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity,
                               Vec3 pos, boolean applyTransientEffects) {
        // Only a server player with eligible boots in the feet slot gets the scaled modifier;
        // everything else keeps vanilla behaviour.
        if (entity instanceof ServerPlayer player
                && item.inSlot() == EquipmentSlot.FEET
                && SoulSpeedSettings.eligible(item.itemStack())) {
            synchronize(player, item.itemStack(), enchantmentLevel, EquipmentSlot.FEET);
        } else {
            this.normal.onChangedBlock(level, enchantmentLevel, item, entity, pos, applyTransientEffects);
        }
    }

    /**
     * Removal goes through the wrapped effect, so the scaled modifier must share its id, which
     * synchronize makes sure of.
     */
    @Override
    public void onDeactivated(EnchantedItemInUse item, Entity entity, Vec3 pos, int enchantmentLevel) {
        this.normal.onDeactivated(item, entity, pos, enchantmentLevel);
    }

    /**
     * The modifier id comes from the modifier for the actual level, and the scaled modifier is
     * built under that same id. A later removal by id then finds whichever one is present.
     * Example: boots with Soul Speed 4 and a stored level of 2 get the amount and operation the
     * wrapped effect gives for level 2.
     */
    private void synchronize(ServerPlayer player, ItemStack boots, int actualLevel, EquipmentSlot slot) {
        AttributeInstance attribute = player.getAttribute(this.normal.attribute());
        if (attribute == null) {
            return;
        }

        AttributeModifier normalModifier = this.normal.getModifier(actualLevel, slot);
        AttributeModifier current = attribute.getModifier(normalModifier.id());
        int effectiveLevel = SoulSpeedSettings.effectiveLevel(boots, actualLevel);

        // A stored level of 0 turns the bonus off completely rather than adding a modifier of
        // zero.
        if (effectiveLevel <= 0) {
            if (current != null) {
                attribute.removeModifier(normalModifier.id());
            }
            return;
        }

        AttributeModifier wanted = this.normal.getModifier(effectiveLevel, slot);
        // This skips the change when the amount and operation already match, so repeated block
        // changes don't churn the modifier.
        if (current != null
                && current.operation() == wanted.operation()
                && Double.compare(current.amount(), wanted.amount()) == 0) {
            return;
        }

        // The old modifier is removed first, because a transient modifier can't be added while
        // another with the same id is present.
        if (current != null) {
            attribute.removeModifier(normalModifier.id());
        }
        attribute.addTransientModifier(new AttributeModifier(normalModifier.id(), wanted.amount(), wanted.operation()));
    }

    /**
     * Re-applies the stored level right away, for example after it has been changed. It only
     * touches effects of this type that the player currently has active for Soul Speed.
     */
    public static void refreshPlayer(ServerPlayer player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        int actualLevel = SoulSpeedSettings.actualLevel(boots);
        if (actualLevel < SoulSpeedSettings.CAPSTONE) {
            return;
        }

        Holder<Enchantment> soulSpeed = player.registryAccess()
                .holder(Enchantments.SOUL_SPEED).orElse(null);
        if (soulSpeed == null) {
            return;
        }

        // The map holds only the location-based effects active for each enchantment, so an empty
        // set here means there is nothing to adjust.
        Set<EnchantmentLocationBasedEffect> active = player.activeLocationDependentEnchantments()
                .get(soulSpeed.value());
        if (active == null || active.isEmpty()) {
            return;
        }

        for (EnchantmentLocationBasedEffect effect : active) {
            if (effect instanceof SoulSpeedAttributeEffect scaled) {
                scaled.synchronize(player, boots, actualLevel, EquipmentSlot.FEET);
            }
        }
    }
}
