package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AquaAffinityTwoTest {
    private MinecraftServer server;
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        FMLLoader.boot();
        server = FMLLoader.server;
        mc = FMLLoader.minecraft;
        player = FMLLoader.player;
    }

    @AfterEach
    void reset() {
        reset(player);
        reset(mc.player);
    }

    static void reset(Player player) {
        player.stopRiding();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
        List.of(MobEffects.DIG_SLOWDOWN, MobEffects.MOVEMENT_SPEED, MobEffects.DOLPHINS_GRACE).forEach(player::removeEffect);
        player.chat.clear();
        player.setOnGround(true);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        player.zza = 0.0F;
        player.xxa = 0.0F;
    }

    static ItemStack enchanted(Level level, Item item, ResourceKey<Enchantment> key, int lvl) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, m -> m.set(level.registryAccess().holder(key).orElseThrow(), lvl));
        return stack;
    }

    private ItemStack helmet(int level) {
        return enchanted(player.level(), Items.DIAMOND_HELMET, Enchantments.AQUA_AFFINITY, level);
    }

    private static boolean fatigued(LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 600, 2));
        return entity.hasEffect(MobEffects.DIG_SLOWDOWN);
    }

    @Test
    void miningFatigueNeverStaysOnAPlayerWearingAquaAffinityTwo() {
        player.setItemSlot(EquipmentSlot.HEAD, helmet(2));
        assertFalse(player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 600, 2)));
        server.tickServer();
        assertFalse(player.hasEffect(MobEffects.DIG_SLOWDOWN));
    }

    @Test
    void puttingTheHelmetOnClearsMiningFatigue() {
        player.setItemSlot(EquipmentSlot.HEAD, helmet(1));
        assertTrue(fatigued(player));
        player.setItemSlot(EquipmentSlot.CHEST, helmet(2));
        assertTrue(player.hasEffect(MobEffects.DIG_SLOWDOWN));
        player.setItemSlot(EquipmentSlot.HEAD, helmet(2));
        assertFalse(player.hasEffect(MobEffects.DIG_SLOWDOWN));
    }

    @Test
    void otherEffectsLevelsAndEntitiesAreUntouched() {
        player.setItemSlot(EquipmentSlot.HEAD, helmet(2));
        assertTrue(player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600)));
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setItemSlot(EquipmentSlot.HEAD, helmet(2));
        assertTrue(fatigued(zombie));
        mc.player.setItemSlot(EquipmentSlot.HEAD, helmet(2));
        assertTrue(fatigued(mc.player));
        player.setItemSlot(EquipmentSlot.HEAD, helmet(1));
        assertTrue(fatigued(player));
    }

    private float digSpeed(int helmetLevel, boolean feetInWater, boolean eyesInWater, boolean onGround) {
        Level level = player.level();
        level.setBlockAndUpdate(new BlockPos(2000, 64, 0), (feetInWater ? Blocks.WATER : Blocks.AIR).defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2000, 65, 0), (eyesInWater ? Blocks.WATER : Blocks.AIR).defaultBlockState());
        player.setPos(2000.5, 64.0, 0.5);
        player.setOnGround(onGround);
        player.setItemSlot(EquipmentSlot.HEAD, helmetLevel == 0 ? ItemStack.EMPTY : helmet(helmetLevel));
        return player.getDigSpeed(Blocks.STONE.defaultBlockState(), new BlockPos(2001, 64, 0));
    }

    @Test
    void miningInWaterOffTheGroundIsAsFastAsOnTheGround() {
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(8.0F, digSpeed(2, true, true, true), 1e-4F);
        assertEquals(8.0F, digSpeed(2, true, true, false), 1e-4F);
    }

    @Test
    void miningSpeedIsUnchangedOnTheGroundOutOfWaterOrWithoutTheHelmet() {
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(1.6F, digSpeed(2, false, false, false), 1e-4F);
        assertEquals(1.6F, digSpeed(1, true, true, false), 1e-4F);
        assertEquals(0.32F, digSpeed(0, true, true, false), 1e-4F);
        assertEquals(8.0F, digSpeed(2, true, false, false), 1e-4F);
        assertEquals(8.0F, digSpeed(2, false, true, false), 1e-4F);
    }
}
