// Stand-in for Minecraft 1.21.1: an explosion effect that pushes entities near its centre (no blocks, no damage).
package net.minecraft.world.item.enchantment.effects;

import com.google.gson.JsonArray;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record ExplodeEffect(Optional<LevelBasedValue> knockbackMultiplier, LevelBasedValue radius, Vec3 offset)
        implements EnchantmentEntityEffect {
    public static final MapCodec<ExplodeEffect> CODEC = MapCodec.of(object -> new ExplodeEffect(
            object.has("knockback_multiplier") ? Optional.of(LevelBasedValue.CODEC.fieldOf("knockback_multiplier").decode(object))
                    : Optional.empty(),
            LevelBasedValue.CODEC.fieldOf("radius").decode(object),
            object.has("offset") ? vector(object.getAsJsonArray("offset")) : Vec3.ZERO));

    private static Vec3 vector(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    /** Pushes each entity within twice the radius away from the centre, harder the closer it is. */
    @Override
    public void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin) {
        Vec3 center = origin.add(offset);
        double reach = radius.calculate(enchantmentLevel) * 2.0;
        float multiplier = knockbackMultiplier.map(value -> value.calculate(enchantmentLevel)).orElse(1.0F);
        AABB area = new AABB(center.x - reach, center.y - reach, center.z - reach, center.x + reach, center.y + reach, center.z + reach);
        for (Entity target : level.getEntitiesOfClass(Entity.class, area, candidate -> true)) {
            Vec3 away = new Vec3(target.getX(), target.getEyeY(), target.getZ()).subtract(center);
            double distance = away.length() / reach;
            if (distance > 1.0 || away.lengthSqr() < 1.0E-8) {
                continue;
            }
            // The push ignores blocks between centre and target, and only a description is added
            // to level.explosions, while Minecraft's effect calls the level's explode method,
            // which weighs exposure and plays particles and sound.
            target.setDeltaMovement(target.getDeltaMovement().add(away.normalize().scale((1.0 - distance) * multiplier)));
        }
        level.explosions.add(center + " knockback " + multiplier + " radius " + radius.calculate(enchantmentLevel));
    }

    @Override
    public MapCodec<ExplodeEffect> codec() {
        return CODEC;
    }
}
