/*
 * Runs each check in BootedGame's shared overworld: join adds a real player in enchanted boots and
 * spawn adds an entity, both recorded in spawned so they are removed after the test. Each case
 * sets up blocks or gear at its own coordinates, ticks the level and asserts one number or state,
 * mostly against the level below.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.ofonsenchantments.enchantment.DepthStriderBoatBonus;
import com.brimetra.ofonsenchantments.enchantment.FireAspectSettings;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Depth Strider IV, Feather Falling V, Sharpness VI, Unbreaking IV and the Fire Aspect III switch, in the booted game. */
class CapstoneLevelsTest extends BootedGame {
    ServerPlayer join(ResourceKey<Enchantment> boots, int bootsLevel, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level);
        player.setPos(x, y, z);
        // Boots are equipped before placeNewPlayer, so the player joins already wearing them.
        player.setItemSlot(EquipmentSlot.FEET, enchanted(new ItemStack(Items.DIAMOND_BOOTS), boots, bootsLevel));
        server.getPlayerList().placeNewPlayer(player);
        spawned.add(player);
        return player;
    }

    <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        spawned.add(entity);
        return entity;
    }

    /** The forward speed a boat gains in its first tick with the driver pressing forward. */
    double drive(int depthStrider, Block under, GameType mode) {
        // The one block at y 100 under the boat decides water or land.
        level.setBlockAndUpdate(new BlockPos(900, 100, 900), under.defaultBlockState());
        Boat boat = spawn(EntityType.BOAT.create(level), 900.5, 101, 900.5);
        ServerPlayer driver = join(Enchantments.DEPTH_STRIDER, depthStrider, 900.5, 101, 900.5);
        driver.setGameMode(mode);
        driver.startRiding(boat);
        // Only the third flag, forward, is set; at yaw 0 forward is +Z, hence the z component
        // after one tick.
        boat.setInput(false, false, true, false);
        level.tick();
        return boat.getDeltaMovement().z;
    }

    @Test
    void depthStriderFourBoatAcceleratesHalfAgainInWaterOnly() {
        // 0.04 is the base; only Depth Strider IV exactly, on water with a non-spectator driver,
        // is expected to raise it by half to 0.06, so III, V, stone and spectator stay at 0.04.
        assertEquals(0.06, drive(4, Blocks.WATER, GameType.SURVIVAL), 1e-6);
        assertEquals(0.04, drive(3, Blocks.WATER, GameType.SURVIVAL), 1e-6);
        assertEquals(0.04, drive(5, Blocks.WATER, GameType.SURVIVAL), 1e-6);
        assertEquals(0.04, drive(4, Blocks.STONE, GameType.SURVIVAL), 1e-6);
        assertEquals(0.04, drive(4, Blocks.WATER, GameType.SPECTATOR), 1e-6);
        assertEquals(0.06F, DepthStriderBoatBonus.forwardAcceleration(0.04F, 4, true));
        assertEquals(0.04F, DepthStriderBoatBonus.forwardAcceleration(0.04F, 4, false));
    }

    @Test
    void depthStriderFourMakesAquaticEffectsLastAMinute() {
        ServerPlayer four = join(Enchantments.DEPTH_STRIDER, 4, 0, 0, 0);
        four.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 100));
        // A 100-tick Dolphin's Grace is stretched to 1200 ticks, one minute at 20 a second.
        assertEquals(1200, four.getEffect(MobEffects.DOLPHINS_GRACE).getDuration());
        // Removed first so the 3600-tick instance is applied alone, showing a longer effect is not
        // cut to 1200.
        four.removeEffect(MobEffects.DOLPHINS_GRACE);
        four.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 3600));
        assertEquals(3600, four.getEffect(MobEffects.DOLPHINS_GRACE).getDuration());
        four.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100));
        assertEquals(100, four.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        // An effect registered under another namespace is also stretched to 1200 and keeps
        // amplifier 1, while Speed above stays at 100.
        Holder<MobEffect> orcasMight = MobEffects.register("alexsmobs:orcas_might");
        four.addEffect(new MobEffectInstance(orcasMight, 100, 1));
        assertEquals(1200, four.getEffect(orcasMight).getDuration());
        assertEquals(1, four.getEffect(orcasMight).getAmplifier());

        ServerPlayer three = join(Enchantments.DEPTH_STRIDER, 3, 0, 0, 0);
        three.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 100));
        assertEquals(100, three.getEffect(MobEffects.DOLPHINS_GRACE).getDuration());
    }

    /** Whether farmland is left after a player in those boots falls onto it from four blocks up. */
    boolean farmlandKept(int featherFalling) {
        BlockPos farmland = new BlockPos(950, 100, 950);
        level.setBlockAndUpdate(farmland, Blocks.FARMLAND.defaultBlockState());
        ServerPlayer player = join(Enchantments.FEATHER_FALLING, featherFalling, 950.5, 105, 950.5);
        // Ticks until the player lands, capped at 100; the assertion after catches a player that
        // never lands.
        for (int tick = 0; tick < 100 && !player.onGround(); tick++) {
            level.tick();
        }
        assertTrue(player.onGround());
        return level.getBlockState(farmland).is(Blocks.FARMLAND);
    }

    @Test
    void featherFallingFiveKeepsFarmland() {
        assertTrue(farmlandKept(5));
        assertFalse(farmlandKept(4));
    }

    @Test
    void sharpnessSixShredsArmorOfMeleeVictimsForFiveSeconds() {
        ServerPlayer attacker = join(Enchantments.FEATHER_FALLING, 1, 0, 0, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE.create(level), 0, 0, 0);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(20);
        attacker.setItemSlot(EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 6));
        attacker.attack(zombie);
        // Sharpness VI takes 3 off the 20 armor.
        assertEquals(17.0F, zombie.getArmorValue(), 1e-4);
        for (int tick = 0; tick < 50; tick++) {
            level.tick();
        }
        attacker.attack(zombie);
        for (int tick = 0; tick < 99; tick++) {
            level.tick();
        }
        // The second hit at tick 50 leaves 17, not 14, so shredding does not stack, and 99 ticks
        // later it still holds.
        assertEquals(17.0F, zombie.getArmorValue(), 1e-4, "the second hit restarted the hundred ticks");
        level.tick();
        // The hundredth tick after the second hit restores 20.
        assertEquals(20.0F, zombie.getArmorValue());

        Entity arrow = spawn(EntityType.ARROW.create(level), 0, 0, 0);
        zombie.hurt(new DamageSource("arrow", arrow, attacker), 1.0F);
        assertEquals(20.0F, zombie.getArmorValue(), "projectile hits don't shred");
        // Sharpness V melee is expected to leave armor untouched as well.
        attacker.setItemSlot(EquipmentSlot.MAINHAND, enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 5));
        attacker.attack(zombie);
        assertEquals(20.0F, zombie.getArmorValue());
    }

    @Test
    void unbreakingFourDroppedItemsCannotBeHurt() {
        ItemEntity four = spawn(new ItemEntity(level, 0, 0, 0,
                enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.UNBREAKING, 4)), 0, 0, 0);
        // Unbreaking IV: hurt reports false and health stays at 5, while the Unbreaking III item
        // takes the 10 damage and is destroyed.
        assertFalse(four.hurt(new DamageSource("lava", null, null), 10.0F));
        assertTrue(four.isAlive());
        assertEquals(5, four.getHealth());
        ItemEntity three = spawn(new ItemEntity(level, 0, 0, 0,
                enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.UNBREAKING, 3)), 0, 0, 0);
        assertTrue(three.hurt(new DamageSource("explosion", null, null), 10.0F));
        assertFalse(three.isAlive());
    }

    int fireTicksAfterHit(int fireAspect, boolean enabled) {
        ServerPlayer attacker = join(Enchantments.FEATHER_FALLING, 1, 0, 0, 0);
        ItemStack sword = enchanted(new ItemStack(Items.DIAMOND_SWORD), Enchantments.FIRE_ASPECT, fireAspect);
        // setEnabled is expected to report true only for Fire Aspect III and up, whichever value
        // is asked.
        assertEquals(fireAspect >= 3, FireAspectSettings.setEnabled(sword, enabled));
        attacker.setItemSlot(EquipmentSlot.MAINHAND, sword);
        Zombie zombie = spawn(EntityType.ZOMBIE.create(level), 0, 0, 0);
        attacker.attack(zombie);
        // The switch must not change the stored enchantment level.
        assertEquals(fireAspect, sword.getEnchantmentLevel(server.registryAccess().holder(Enchantments.FIRE_ASPECT).orElseThrow()));
        return zombie.getRemainingFireTicks();
    }

    @Test
    void fireAspectThreeSwitchedOffDoesNotIgnite() {
        // 80 ticks per level: III on gives 240, IV 320, II ignores the off request and gives 160,
        // and III off gives 0.
        assertEquals(0, fireTicksAfterHit(3, false));
        assertEquals(240, fireTicksAfterHit(3, true));
        assertEquals(160, fireTicksAfterHit(2, false));
        assertEquals(320, fireTicksAfterHit(4, true));
    }
}
