package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.ofonsenchantments.enchantment.PowerSixArrowStateAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Power VI bow shots: issue 4, job 3. */
class PowerSixShotTest {
    private static final String ACQUIRED = "[action bar] Power VI target acquired: Zombie";
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        level = FMLLoader.server.overworld();
    }

    @AfterEach
    void clearArea() {
        level.getEntitiesOfClass(Entity.class, new AABB(3900, 0, -100, 4200, 200, 100), e -> !(e instanceof ServerPlayer))
                .forEach(Entity::discard);
        FMLLoader.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        FMLLoader.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    private static ItemStack bow(int power) {
        ItemStack stack = new ItemStack(Items.BOW);
        EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(
                level.registryAccess().holder(Enchantments.POWER).orElseThrow(), power));
        return stack;
    }

    private static Arrow shoot(LivingEntity owner, ItemStack recorded, double x) {
        owner.setPos(x, 100.0, 0.0);
        owner.setYRot(0.0F);
        owner.setXRot(0.0F);
        Arrow arrow = new Arrow(level, owner, new ItemStack(Items.ARROW), recorded);
        arrow.shootFromRotation(owner, 0.0F, 0.0F, 0.0F, 3.0F, 0.0F);
        level.addFreshEntity(arrow);
        return arrow;
    }

    private static <T extends LivingEntity> T standing(EntityType<T> type, double x, double z) {
        T entity = type.create(level);
        entity.setPos(x, 100.0, z);
        level.setBlockAndUpdate(BlockPos.containing(x, 99.0, z), Blocks.STONE.defaultBlockState());
        level.addFreshEntity(entity);
        return entity;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    @Test
    void powerSixShotFliesFasterHomesInAndHitsThreeTimesAsHard() {
        ServerPlayer player = FMLLoader.player;
        player.chat.clear();
        ItemStack bow = bow(6);
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        LivingEntity zombie = standing(EntityType.ZOMBIE, 4002.5, 35.0);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        zombie.setHealth(100.0F);
        Arrow arrow = shoot(player, bow, 4000.0);
        assertEquals(3.6, arrow.getDeltaMovement().length(), 1.0E-6);
        tick(20);
        assertTrue(arrow.isRemoved());
        assertEquals(100.0 - 3 * Math.ceil(arrow.getDeltaMovement().length() * 2.0), zombie.getHealth(), 1.0E-4);
        assertTrue(player.chat.contains(ACQUIRED), player.chat::toString);

        Minecraft minecraft = FMLLoader.minecraft;
        Arrow clientCopy = new Arrow(minecraft.level, minecraft.player, new ItemStack(Items.ARROW), bow);
        minecraft.level.addFreshEntity(clientCopy);
        assertTrue(((PowerSixArrowStateAccess) clientCopy).ofon$hasClientPowerSixVisual());
        assertEquals(0.035, clientCopy.getGravity(), 1.0E-9);
        clientCopy.discard();
    }

    @Test
    void boostsApplyOnceAndOnlyToPowerSixShots() {
        ServerPlayer player = FMLLoader.player;
        Arrow powerSix = shoot(player, bow(6), 4010.0);
        tick(1);
        assertEquals(-0.035, powerSix.getDeltaMovement().y, 1.0E-9);
        double speed = powerSix.getDeltaMovement().length();
        level.addFreshEntity(powerSix);
        assertEquals(speed, powerSix.getDeltaMovement().length(), 1.0E-9);

        LivingEntity zombie = standing(EntityType.ZOMBIE, 4020.0, 5.0);
        Arrow powerFive = shoot(player, bow(5), 4020.0);
        assertEquals(3.0, powerFive.getDeltaMovement().length(), 1.0E-9);
        tick(1);
        assertEquals(-0.05, powerFive.getDeltaMovement().y, 1.0E-9);
        tick(2);
        assertEquals(14.0F, zombie.getHealth(), 1.0E-4F);

        player.setItemInHand(InteractionHand.OFF_HAND, bow(6));
        assertEquals(3.6, shoot(player, bow(5), 4030.0).getDeltaMovement().length(), 1.0E-9);
        Mob skeleton = EntityType.SKELETON.create(level);
        skeleton.setItemInHand(InteractionHand.MAIN_HAND, bow(6));
        assertEquals(3.0, shoot(skeleton, ItemStack.EMPTY, 4040.0).getDeltaMovement().length(), 1.0E-9);
        assertEquals(3.6, shoot(skeleton, bow(6), 4040.0).getDeltaMovement().length(), 1.0E-9);
    }

    @Test
    void homingNeedsTheFlagAndAVisibleMobInTheCone() {
        ServerPlayer player = FMLLoader.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, bow(6));
        FMLLoader.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "oe power homing off");
        player.chat.clear();
        LivingEntity zombie = standing(EntityType.ZOMBIE, 4052.5, 20.0);
        shoot(player, bow(6), 4050.0);
        tick(10);
        FMLLoader.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "oe power homing on");
        assertTrue(player.chat.contains("[action bar] Power VI homing: OFF"));
        assertFalse(player.chat.contains(ACQUIRED));
        assertEquals(20.0F, zombie.getHealth());

        player.chat.clear();
        standing(EntityType.ZOMBIE, 4103.5, 30.0);
        for (int x = 4102; x <= 4103; x++) {
            for (int y = 100; y <= 102; y++) {
                level.setBlockAndUpdate(new BlockPos(x, y, 25), Blocks.STONE.defaultBlockState());
            }
        }
        standing(EntityType.ZOMBIE, 4110.5, 10.0);
        ServerPlayer otherPlayer = new ServerPlayer(FMLLoader.server, level);
        otherPlayer.setPos(4101.5, 100.0, 35.0);
        level.addFreshEntity(otherPlayer);
        shoot(player, bow(6), 4100.5);
        tick(6);
        otherPlayer.discard();
        assertTrue(player.chat.contains("[action bar] Power VI: no target acquired"), player.chat::toString);
        assertTrue(player.chat.stream().noneMatch(line -> line.startsWith("[action bar] Power VI target acquired")));
    }
}
