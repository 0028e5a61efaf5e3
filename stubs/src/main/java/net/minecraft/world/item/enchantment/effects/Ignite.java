// Stand-in for Minecraft 1.21.1: sets the affected entity on fire for a level-based number of seconds.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.phys.Vec3;

public record Ignite(LevelBasedValue duration) implements EnchantmentEntityEffect {
    public static final MapCodec<Ignite> CODEC = MapCodec.of(object -> new Ignite(LevelBasedValue.CODEC.fieldOf("duration").decode(object)));

    @Override
    public void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin) {
        entity.igniteForSeconds(duration.calculate(enchantmentLevel));
    }

    @Override
    public MapCodec<Ignite> codec() {
        return CODEC;
    }
}
