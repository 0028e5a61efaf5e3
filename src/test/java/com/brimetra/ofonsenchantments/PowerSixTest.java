/*
 * Drives Power VI bow shots and the /oe commands on the booted server, checking arrow speed,
 * gravity, homing, tripled damage, the toggle's client sync and respawn carry-over, console
 * refusal and the trial spawner extract command. The helpers build Power bows, stand mobs on a
 * stone block and fire arrows level along +Z from a chosen x, then tick the overworld directly.
 * All tests share one level and FMLLoader.player, so each test works in its own x strip. clearArea
 * wipes the 3900 to 4200 box after every test. The homing flag persists on the player, so a test
 * that turns it off turns it back on.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.brimetra.ofonsenchantments.enchantment.PowerSettings;
import com.brimetra.ofonsenchantments.enchantment.PowerSixArrowStateAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 4: the /oe commands (homing toggle, trial spawner extract) and Power VI bow shots. */
class PowerSixTest {
    /**
     * The reply the extract command gives whenever no Trial Spawner is found in sight.
     */
    private static final String LOOK = "Look directly at a Trial Spawner within 8 blocks.";
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        server = FMLLoader.server;
        level = server.overworld();
    }

    @AfterEach
    void clearArea() {
        // Clears every shot and mob left in the x 3900 to 4200 strip, but keeps players because
        // FMLLoader.player is reused by later tests.
        level.getEntitiesOfClass(Entity.class, new AABB(3900, 0, -100, 4200, 200, 100), e -> !(e instanceof ServerPlayer))
                .forEach(Entity::discard);
        FMLLoader.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        FMLLoader.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    /**
     * Sets the Power level through the level's enchantment registry. orElseThrow fails the test if
     * Power is not registered.
     */
    private static ItemStack bow(int power) {
        ItemStack stack = new ItemStack(Items.BOW);
        EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(
                level.registryAccess().holder(Enchantments.POWER).orElseThrow(), power));
        return stack;
    }

    /**
     * With yaw and pitch both 0 the arrow leaves level along +Z from (x, 100, 0). recorded is the
     * weapon stack the arrow is built with, so tests can vary it apart from what the owner holds.
     */
    private static Arrow shoot(LivingEntity owner, ItemStack recorded, double x) {
        owner.setPos(x, 100.0, 0.0);
        owner.setYRot(0.0F);
        owner.setXRot(0.0F);
        Arrow arrow = new Arrow(level, owner, new ItemStack(Items.ARROW), recorded);
        // Velocity 3.0 with zero inaccuracy gives an exact starting speed of 3.0, so an unboosted
        // shot measures exactly 3.0.
        arrow.shootFromRotation(owner, 0.0F, 0.0F, 0.0F, 3.0F, 0.0F);
        level.addFreshEntity(arrow);
        return arrow;
    }

    /**
     * Puts a stone block under the entity so it stands at y 100 instead of falling out of the
     * arrow's line.
     */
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
        // The Power VI boost is 1.2 times the base speed, so 3.0 becomes 3.6.
        assertEquals(3.6, arrow.getDeltaMovement().length(), 1.0E-6);
        tick(20);
        assertTrue(arrow.isRemoved());
        // The speed is read after removal, so it is the speed at impact. Tripled damage is 3 ×
        // ceil(speed × 2.0). For example, a speed of 3.4 gives ceil(6.8) = 7, so 21 damage leaves
        // the zombie at 79.
        assertEquals(100.0 - 3 * Math.ceil(arrow.getDeltaMovement().length() * 2.0), zombie.getHealth(), 1.0E-4);
        assertTrue(player.chat.contains("[action bar] Power VI target acquired: Zombie"));

        Minecraft client = FMLLoader.minecraft;
        // The client copy is built from the client's level and player with the same Power VI bow.
        // Adding it to the client level must set the visual flag read through the mixin accessor.
        Arrow clientCopy = new Arrow(client.level, client.player, new ItemStack(Items.ARROW), bow);
        client.level.addFreshEntity(clientCopy);
        assertTrue(((PowerSixArrowStateAccess) clientCopy).ofon$hasClientPowerSixVisual());
    }

    @Test
    void boostsApplyOnceAndOnlyToPowerSixShots() {
        ServerPlayer player = FMLLoader.player;
        Arrow powerSix = shoot(player, bow(6), 4010.0);
        tick(1);
        // One tick pulls a level Power VI shot down to -0.035, against -0.05 for the Power V shot
        // below. That is 0.7 of the normal gravity.
        assertEquals(-0.035, powerSix.getDeltaMovement().y, 1.0E-9);
        double speed = powerSix.getDeltaMovement().length();
        // Adding the same arrow a second time must not apply the speed boost again.
        level.addFreshEntity(powerSix);
        assertEquals(speed, powerSix.getDeltaMovement().length(), 1.0E-9);

        LivingEntity zombie = standing(EntityType.ZOMBIE, 4020.0, 5.0);
        Arrow powerFive = shoot(player, bow(5), 4020.0);
        // Power V gets no boost and keeps the plain 3.0.
        assertEquals(3.0, powerFive.getDeltaMovement().length(), 1.0E-9);
        tick(1);
        assertEquals(-0.05, powerFive.getDeltaMovement().y, 1.0E-9);
        tick(2);
        // The zombie stands at z 5 right in the Power V arrow's path. It drops from 20 to 14
        // health, so this hit is not tripled.
        assertEquals(14.0F, zombie.getHealth(), 1.0E-4F);

        player.setItemInHand(InteractionHand.OFF_HAND, bow(6));
        // Holding a Power VI bow in the off hand boosts the shot even though the recorded weapon
        // is Power V.
        assertEquals(3.6, shoot(player, bow(5), 4030.0).getDeltaMovement().length(), 1.0E-9);
        Mob skeleton = EntityType.SKELETON.create(level);
        skeleton.setItemInHand(InteractionHand.MAIN_HAND, bow(6));
        // A skeleton holding a Power VI bow, shooting with an empty recorded weapon, gets the
        // plain 3.0.
        assertEquals(3.0, shoot(skeleton, ItemStack.EMPTY, 4040.0).getDeltaMovement().length(), 1.0E-9);
    }

    @Test
    void homingNeedsTheFlagAndAVisibleMobInTheCone() {
        ServerPlayer player = FMLLoader.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, bow(6));
        // With homing off, the zombie at x 4052.5 is 2.5 blocks off the arrow's line at x 4050, so
        // it is never hit.
        run(player, "oe power homing off", "Power VI homing set to OFF.");
        LivingEntity zombie = standing(EntityType.ZOMBIE, 4052.5, 20.0);
        shoot(player, bow(6), 4050.0);
        tick(10);
        assertTrue(player.chat.contains("[action bar] Power VI homing: OFF"));
        assertEquals(20.0F, zombie.getHealth());
        run(player, "oe power homing on", "Power VI homing set to ON.");

        player.chat.clear();
        // This zombie is hidden behind a stone wall at x 4102 to 4103, y 100 to 102, z 25. The
        // next zombie is 10 blocks to the side at z 10, and a second player stands near the path.
        // None of them may be taken as a target.
        standing(EntityType.ZOMBIE, 4103.5, 30.0);
        for (int x = 4102; x <= 4103; x++) {
            for (int y = 100; y <= 102; y++) {
                level.setBlockAndUpdate(new BlockPos(x, y, 25), Blocks.STONE.defaultBlockState());
            }
        }
        standing(EntityType.ZOMBIE, 4110.5, 10.0);
        ServerPlayer otherPlayer = new ServerPlayer(server, level);
        otherPlayer.setPos(4101.5, 100.0, 35.0);
        level.addFreshEntity(otherPlayer);
        shoot(player, bow(6), 4100.5);
        tick(6);
        // The extra player is discarded before the assertion so it does not stay in the shared
        // level.
        otherPlayer.discard();
        assertTrue(player.chat.contains("[action bar] Power VI: no target acquired"));
    }

    /**
     * Clears chat, runs the command as the player and asserts that exactly one reply line appears.
     * It returns the command's result for the caller to check.
     */
    private static int run(ServerPlayer player, String command, String reply) {
        player.chat.clear();
        int result = server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        assertEquals(List.of(reply), player.chat);
        return result;
    }

    @Test
    void homingToggleIsStoredSyncedAndCarriedOverRespawn() {
        ServerPlayer player = FMLLoader.player;
        // The status command returns 1 when homing is on and 0 when it is off, so the result
        // carries the flag.
        assertEquals(1, run(player, "/oe power homing status", "Power VI homing is ON."));
        assertEquals(1, run(player, "/oe power homing off", "Power VI homing set to OFF."));
        // The client-side value follows the server toggle at once, with no extra tick.
        assertFalse(PowerSettings.clientHomingEnabled());
        assertEquals(0, run(player, "/oe power homing status", "Power VI homing is OFF."));

        // The newcomer is tied to the shared client player. Its join must push the newcomer's own
        // default (ON) to the client, overwriting the OFF just set.
        ServerPlayer newcomer = new ServerPlayer(server, level);
        newcomer.connection.setClientPlayer(FMLLoader.minecraft.player);
        server.getPlayerList().placeNewPlayer(newcomer);
        assertTrue(PowerSettings.clientHomingEnabled());
        server.getPlayerList().getPlayers().remove(newcomer);
        newcomer.discard();

        // respawn returns a new ServerPlayer object. FMLLoader.player is replaced so later tests
        // use it, and its OFF setting must be carried over and sent to the client again.
        ServerPlayer respawned = server.getPlayerList().respawn(player, false);
        FMLLoader.player = respawned;
        assertFalse(PowerSettings.clientHomingEnabled());
        assertEquals(0, run(respawned, "/oe power homing status", "Power VI homing is OFF."));
        assertEquals(1, run(respawned, "/oe power homing on", "Power VI homing set to ON."));
        assertTrue(PowerSettings.clientHomingEnabled());
    }

    @Test
    void consoleIsRefused() {
        // Both commands must fail for the server's own source with result 0. The first console
        // line must carry the refusal.
        for (String command : List.of("oe power homing on", "oe trialspawner extract")) {
            server.consoleLog.clear();
            assertEquals(0, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
            assertTrue(server.consoleLog.get(0).startsWith("This command must be run by a player"));
        }
    }

    /** The player looks along +Z at a block 70 high whose row starts at the player's. */
    private static int extract(int x, int z, Block block, String reply) {
        // The player's eye is put at y 70.5, level with the block's centre, at z 0.5. For example,
        // a block at z 5 has its near face 4.5 blocks ahead, while one at z 9 is 8.5 blocks ahead.
        level.setBlockAndUpdate(new BlockPos(x, 70, z), block.defaultBlockState());
        ServerPlayer player = FMLLoader.player;
        player.setPos(x + 0.5, 70.5 - player.getEyeHeight(), 0.5);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        return run(player, "oe trialspawner extract", reply);
    }

    private static boolean extracted(int x, int z) {
        // The extracted mark lives in the block entity's persistent data, so this is only called
        // on positions that hold a trial spawner.
        return level.getBlockEntity(new BlockPos(x, 70, z)).getPersistentData().getBoolean("ofons_enchantments:trial_spawner_extracted");
    }

    @Test
    void operatorMarksTheTrialSpawnerInSight() {
        assertEquals(1, extract(3000, 5, Blocks.TRIAL_SPAWNER,
                "Trial Spawner marked as already extracted. Its next Silk Touch II relocation is fast and guaranteed."));
        assertTrue(extracted(3000, 5));
    }

    @Test
    void extractNeedsASpawnerInReachAndPermissionTwo() {
        assertEquals(0, extract(3010, 3, Blocks.STONE, LOOK));
        // At z 9 the spawner's face is 8.5 blocks from the eye, past the 8-block reach, so it is
        // refused.
        assertEquals(0, extract(3020, 9, Blocks.TRIAL_SPAWNER, LOOK));
        FMLLoader.player.setPermissionLevel(1);
        // At permission 1 the oe root still parses but extract is not offered. Permission is
        // restored to 4 afterwards because the player is shared.
        assertEquals(0, extract(3030, 4, Blocks.TRIAL_SPAWNER, "Unknown or incomplete command at position 3: oe <--[HERE]"));
        FMLLoader.player.setPermissionLevel(4);
        assertFalse(extracted(3020, 9) || extracted(3030, 4));
    }
}
