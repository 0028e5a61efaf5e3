/*
 * Wraps the vanilla wind-burst explosion so a weapon at Wind Burst level MAX can use a power
 * chosen per item. A player holding an eligible item in the main hand gets the explosion at no
 * more than level 3. At full power they also get a forced upward launch. Every other case calls
 * the wrapped effect unchanged.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.item.enchantment.effects.ExplodeEffect;
import net.minecraft.world.phys.Vec3;

public record WindBurstEffect(ExplodeEffect normal) implements EnchantmentEntityEffect {
    public static final MapCodec<WindBurstEffect> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(ExplodeEffect.CODEC.codec().fieldOf("normal").forGetter(WindBurstEffect::normal))
            .apply(instance, WindBurstEffect::new));

    private static final double FULL_LAUNCH_VELOCITY = 3.1023656731173617;

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin) {
        if (enchantmentLevel <= 0) {
            return;
        }
        // Example: a stored power of 2 on an eligible item gives an explosion at level 2 and no
        // extra launch.
        if (enchantmentLevel != WindBurstSettings.MAX
                || !(entity instanceof ServerPlayer player)
                || item.inSlot() != EquipmentSlot.MAINHAND
                || !WindBurstSettings.eligible(item.itemStack())) {
            this.normal.apply(level, enchantmentLevel, item, entity, origin);
            return;
        }

        int power = WindBurstSettings.get(item.itemStack());
        // The explosion itself never exceeds vanilla level 3; full power adds an extra launch instead
        this.normal.apply(level, Math.min(power, 3), item, entity, origin);
        if (power == WindBurstSettings.MAX) {
            Vec3 velocity = player.getDeltaMovement();
            // Math.max keeps any larger upward speed the player already has, and leaves horizontal
            // motion alone.
            player.setDeltaMovement(velocity.x, Math.max(velocity.y, FULL_LAUNCH_VELOCITY), velocity.z);
            player.hasImpulse = true;
            player.hurtMarked = true;
            // The motion packet is sent straight to the player so their client applies the launch
            // at once.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }
}
