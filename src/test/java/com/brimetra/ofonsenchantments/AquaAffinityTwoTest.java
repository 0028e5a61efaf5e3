/*
 * Exercises Aqua Affinity II in the booted game with both the server player and the client
 * instance, on one block area at column X that pool fills with water or air. reset runs around
 * every test so equipment, effects, riding, chat, game mode and dolphins never carry over. Tests
 * cover refusing Mining Fatigue, mining speed in water, mounting a saddled dolphin, AI takeover,
 * client steering and the saddle render, each asserting exact numbers from a few ticks or one
 * render.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.*;

import com.brimetra.ofonsenchantments.dolphin.DolphinRideState;
import com.mojang.math.Axis;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.joml.Matrix4f;
import org.junit.jupiter.api.*;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionResult.*;
import static net.minecraft.world.effect.MobEffects.*;
import static net.minecraft.world.entity.EquipmentSlot.*;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.*;

class AquaAffinityTwoTest {
    /**
     * Every block the tests place lies near x = 1000: the pool spans X-4 to X+4, and digSpeed's
     * water sits inside it, so reset's refill with air clears it all.
     */
    private static final int X = 1000;
    private final Minecraft mc = FMLLoader.minecraft;
    private final ServerPlayer player = FMLLoader.player;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        // JUnit runs this static method before building each per-test instance, so the mc and
        // player field initialisers already see the booted game.
        FMLLoader.boot();
    }

    @BeforeEach
    @AfterEach
    void reset() {
        for (Player p : List.of(player, mc.player)) {
            p.stopRiding();
            List.of(EquipmentSlot.values()).forEach(slot -> p.setItemSlot(slot, ItemStack.EMPTY));
            List.of(DIG_SLOWDOWN, MOVEMENT_SPEED, DOLPHINS_GRACE).forEach(p::removeEffect);
            p.chat.clear();
            p.setOnGround(true);
            // Chained assignment clears strafe and forward input first, then sets yaw 0, so the
            // next test starts facing +Z with nothing pressed.
            p.setYRot(p.zza = p.xxa = 0.0F);
        }
        // One test switches to creative, in which saddles are not spent, so survival is restored
        // for the rest.
        player.setGameMode(GameType.SURVIVAL);
        for (Level level : List.of(player.level(), mc.level)) {
            level.getEntities().stream().filter(Dolphin.class::isInstance).forEach(Entity::discard);
            pool(level, Blocks.AIR);
        }
    }

    private static ItemStack enchanted(Item item, ResourceKey<Enchantment> key, int level) {
        ItemStack stack = new ItemStack(item);
        Holder<Enchantment> holder = FMLLoader.server.registryAccess().holder(key).orElseThrow();
        EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(holder, level));
        return stack;
    }

    private static ItemStack helmet(int level) {
        // Level 0 means a bare head, not an unenchanted helmet, so the 0 cases compare against no
        // helmet at all.
        return level == 0 ? ItemStack.EMPTY : enchanted(Items.DIAMOND_HELMET, Enchantments.AQUA_AFFINITY, level);
    }

    private static boolean fatigued(LivingEntity entity) {
        // Mining Fatigue amplifier 2 for 600 ticks; the result tells whether the effect actually
        // stuck.
        entity.addEffect(new MobEffectInstance(DIG_SLOWDOWN, 600, 2));
        return entity.hasEffect(DIG_SLOWDOWN);
    }

    @Test
    void miningFatigueNeverStaysOnAnAquaAffinityTwoWearer() {
        player.setItemSlot(HEAD, helmet(1));
        assertTrue(fatigued(player));
        // Putting on the level II helmet must strip fatigue already applied under level I, not
        // just block new applications.
        player.setItemSlot(HEAD, helmet(2));
        assertFalse(player.hasEffect(DIG_SLOWDOWN));
        // Both addEffect's return value and a second attempt must be false; short-circuiting runs
        // the second only if the first was refused.
        assertFalse(player.addEffect(new MobEffectInstance(DIG_SLOWDOWN, 600)) || fatigued(player));
    }

    @Test
    void otherEffectsSlotsLevelsAndEntitiesKeepTheirEffects() {
        player.setItemSlot(HEAD, helmet(2));
        assertTrue(player.addEffect(new MobEffectInstance(MOVEMENT_SPEED, 600)));
        LivingEntity zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setItemSlot(HEAD, helmet(2));
        mc.player.setItemSlot(HEAD, helmet(2));
        // A zombie and the client player wearing the same helmet are expected to keep the effect.
        assertTrue(fatigued(zombie) && fatigued(mc.player));
        player.setItemSlot(HEAD, helmet(1));
        assertTrue(fatigued(player));
        // A level II helmet forced into the chest slot must not protect, while the head holds
        // level I.
        player.setItemSlot(CHEST, helmet(2));
        assertTrue(player.hasEffect(DIG_SLOWDOWN));
    }

    private float digSpeed(int helmet, boolean feetInWater, boolean eyesInWater, boolean onGround) {
        // The player stands at y 62 with eyes in the block above, so these two blocks set
        // feet-in-water and eyes-in-water separately.
        player.level().setBlockAndUpdate(new BlockPos(X, 62, 0), (feetInWater ? Blocks.WATER : Blocks.AIR).defaultBlockState());
        player.level().setBlockAndUpdate(new BlockPos(X, 63, 0), (eyesInWater ? Blocks.WATER : Blocks.AIR).defaultBlockState());
        player.setPos(X + 0.5, 62.0, 0.5);
        player.setOnGround(onGround);
        player.setItemSlot(HEAD, helmet(helmet));
        player.setItemSlot(MAINHAND, new ItemStack(Items.DIAMOND_PICKAXE));
        return player.getDigSpeed(Blocks.STONE.defaultBlockState(), new BlockPos(X + 1, 62, 0));
    }

    @Test
    void miningWhileSwimmingIsAsFastAsOnTheGround() {
        assertEquals(8.0F, digSpeed(2, true, true, true), 1e-4F);
        assertEquals(8.0F, digSpeed(2, true, true, false), 1e-4F);
    }

    @Test
    void miningSpeedIsUnchangedOutOfWaterOrWithoutTheHelmet() {
        assertArrayEquals(new float[] {1.6F, 1.6F, 0.32F, 8.0F, 8.0F}, new float[] {digSpeed(2, false, false, false),
                digSpeed(1, true, true, false), digSpeed(0, true, true, false), digSpeed(2, true, false, false),
                digSpeed(2, false, true, false)}, 1e-4F);
    }

    private static void pool(Level level, Block block) {
        // 486 blocks form a 9 by 9 by 6 box: i % 9 - 4 and i / 9 % 9 - 4 give x and z offsets from
        // -4 to 4, and i / 81 the layer, so y runs 58 to 63; i = 100 lands at X-3, 59, -2.
        for (int i = 0; i < 9 * 9 * 6; i++) {
            level.setBlockAndUpdate(new BlockPos(X + i % 9 - 4, 58 + i / 81, i / 9 % 9 - 4), block.defaultBlockState());
        }
    }

    private static Dolphin dolphin(Level level) {
        // y 60 is two layers above the pool floor at 58 and below its top layer at 63, so the
        // dolphin starts submerged.
        pool(level, Blocks.WATER);
        Dolphin dolphin = EntityType.DOLPHIN.create(level);
        dolphin.setPos(X + 0.5, 60.0, 0.5);
        level.addFreshEntity(dolphin);
        return dolphin;
    }

    private static void equip(Player rider, int aquaAffinity, int saddles) {
        rider.setItemSlot(HEAD, helmet(aquaAffinity));
        rider.setItemInHand(MAIN_HAND, new ItemStack(Items.SADDLE, saddles));
    }

    private static void tickServer(int ticks) {
        IntStream.range(0, ticks).forEach(tick -> FMLLoader.server.tickServer());
    }

    /**
     * 18000 ticks are fifteen minutes at 20 a second; the loop covers ticks 1 to 17999, and the
     * one tick after it must end the ride.
     */
    @Test
    void aSaddledDolphinCarriesThePlayerForFifteenMinutes() {
        Dolphin dolphin = dolphin(player.level());
        equip(player, 2, 2);
        assertEquals(SUCCESS, player.interactOn(dolphin, MAIN_HAND));
        assertSame(dolphin, player.getVehicle());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(60.0 + 0.6 + 0.12, player.getY(), 1e-6);
        for (int tick = 1; tick < 18000; tick++) {
            tickServer(1);
            // Dolphin's Grace is expected from tick 20 on, and on every twentieth tick its
            // duration reads 100.
            assertEquals(tick >= 20, player.hasEffect(DOLPHINS_GRACE), "tick " + tick);
            assertTrue(tick % 20 != 0 || player.getEffect(DOLPHINS_GRACE).getDuration() == 100);
        }
        assertSame(dolphin, player.getVehicle());
        tickServer(1);
        assertFalse(player.isPassenger() || dolphin.isVehicle());
    }

    @Test
    void refusedWithoutTheHelmetOnARiddenDolphinWhileRidingAndOnTheClient() {
        Dolphin dolphin = dolphin(player.level());
        equip(player, 1, 1);
        assertEquals(FAIL, player.interactOn(dolphin, MAIN_HAND));
        assertEquals(List.of("[action bar] Aqua Affinity II is required to ride a dolphin."), player.chat);
        player.setItemInHand(MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        assertEquals(PASS, player.interactOn(dolphin, MAIN_HAND));
        equip(player, 2, 1);
        EntityType.ZOMBIE.create(player.level()).startRiding(dolphin);
        assertEquals(FAIL, player.interactOn(dolphin, MAIN_HAND));
        dolphin.ejectPassengers();
        // dolphin() spawns a second dolphin in the same pool for the player to sit on, leaving the
        // first one free.
        player.startRiding(dolphin(player.level()));
        assertEquals(FAIL, player.interactOn(dolphin, MAIN_HAND));
        assertFalse(dolphin.isVehicle());
        assertEquals(1, player.getMainHandItem().getCount());
        player.stopRiding();
        player.setGameMode(GameType.CREATIVE);
        assertEquals(SUCCESS, player.interactOn(dolphin, MAIN_HAND));
        assertEquals(1, player.getMainHandItem().getCount());

        // On the client a missing helmet fails with no message, and with the helmet the
        // interaction reports success yet neither mounts nor spends the saddle.
        Dolphin clientDolphin = dolphin(mc.level);
        equip(mc.player, 0, 1);
        assertEquals(FAIL, mc.player.interactOn(clientDolphin, MAIN_HAND));
        assertEquals(List.of(), mc.player.chat);
        equip(mc.player, 2, 1);
        assertEquals(SUCCESS, mc.player.interactOn(clientDolphin, MAIN_HAND));
        assertFalse(clientDolphin.isVehicle());
        assertEquals(1, mc.player.getMainHandItem().getCount());
    }

    @Test
    void theRiderTakesOverTheDolphinOnTheServer() {
        Dolphin dolphin = dolphin(player.level());
        dolphin.setTarget(player);
        dolphin.getNavigation().moveTo(X + 3, 60, 3, 1.0);
        equip(player, 2, 1);
        player.interactOn(dolphin, MAIN_HAND);
        player.setYRot(90.0F);
        player.setXRot(30.0F);
        tickServer(5);
        // After five ticks the dolphin's yaw and pitch copy the rider's 90 and 30, and head and
        // body take the yaw.
        assertEquals(List.of(90.0F, 30.0F, 90.0F, 90.0F),
                List.of(dolphin.getYRot(), dolphin.getXRot(), dolphin.getYHeadRot(), dolphin.yBodyRot));
        assertTrue(dolphin.getTarget() == null && dolphin.getNavigation().isDone());
        for (Goal.Flag flag : List.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP)) {
            assertTrue(dolphin.goalSelector.isControlFlagDisabled(flag), flag.name());
        }
        player.stopRiding();
        tickServer(5);
        // Five ticks after dismounting, movement goals run again and the ride counter in
        // DolphinRideState is back to 0.
        assertFalse(dolphin.goalSelector.isControlFlagDisabled(Goal.Flag.MOVE));
        assertEquals(0, DolphinRideState.getRemainingTicks(dolphin));
    }

    private void assertStep(Dolphin dolphin, float forward, float strafe, float pitch, double y, double... expected) {
        dolphin.setPos(X + 0.5, y, 0.5);
        dolphin.setDeltaMovement(Vec3.ZERO);
        mc.player.zza = forward;
        mc.player.xxa = strafe;
        mc.player.setXRot(pitch);
        mc.level.tick();
        Vec3 moved = dolphin.position().subtract(new Vec3(X + 0.5, y, 0.5));
        assertArrayEquals(expected, new double[] {moved.x, moved.y, moved.z}, 1e-5, moved::toString);
    }

    /**
     * One client tick per case at a speed of 0.06: pitch 30 forward gives 0.06 × cos 30 ≈ 0.052
     * along +Z and 0.06 × sin 30 = 0.03 down; backward with strafe gives 0.6 of the speed sideways
     * (0.036) and 0.35 of it backward (0.021).
     */
    @Test
    void theRiderSteersTheDolphinOnTheClient() {
        Dolphin dolphin = dolphin(mc.level);
        mc.player.startRiding(dolphin);
        assertStep(dolphin, 1, 0, 30, 60, 0, -0.03, 0.06 * Math.cos(Math.toRadians(30)));
        assertEquals(0.06F, dolphin.getSpeed(), 1e-6F);
        assertStep(dolphin, -1, 1, 0, 60, 0.06 * 0.6, 0, -0.06 * 0.35);
        // Same step at y 70, above the pool's top layer, so the dolphin is expected to move the
        // same out of water.
        assertStep(dolphin, -1, 1, 0, 70, 0.06 * 0.6, 0, -0.06 * 0.35);
        mc.player.setYRot(90.0F);
        assertStep(dolphin, 1, 0, 0, 60, -0.06, 0, 0);
        assertEquals(90.0F, dolphin.getYRot());
        mc.player.setYRot(0.0F);
        for (int level = 3; level <= 4; level++) {
            mc.player.setItemSlot(FEET, enchanted(Items.DIAMOND_BOOTS, Enchantments.DEPTH_STRIDER, level));
            // Depth Strider IV raises the step to 1.5 × 0.06 = 0.09; III leaves 0.06.
            assertStep(dolphin, 1, 0, 0, 60, 0, 0, level == 4 ? 0.09 : 0.06);
        }

        AttributeInstance speed = mc.player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance swim = mc.player.getAttribute(NeoForgeMod.SWIM_SPEED);
        speed.addTransientModifier(modifier("minecraft:effect.speed", 0.4, ADD_MULTIPLIED_TOTAL));
        speed.addTransientModifier(modifier("minecraft:sprinting", 1.0, ADD_MULTIPLIED_TOTAL));
        swim.addTransientModifier(modifier("aquaculture:neptunium_boots_swim_speed", 0.5, ADD_MULTIPLIED_BASE));
        // With the IV boots still on, the 0.4 speed-effect modifier gives ×1.4 and the 0.5 swim
        // modifier ×1.5, so 0.09 × 1.4 × 1.5 = 0.189; the 1.0 sprinting modifier, which would
        // double it, is expected to be ignored.
        assertStep(dolphin, 1, 0, 0, 60, 0, 0, 0.09 * 1.4 * 1.5);
        // reset does not touch attributes, so the modifiers are removed here to keep them out of
        // later tests.
        speed.getModifiers().forEach(added -> speed.removeModifier(added.id()));
        swim.getModifiers().forEach(added -> swim.removeModifier(added.id()));
    }

    private static AttributeModifier modifier(String id, double amount, Operation operation) {
        return new AttributeModifier(ResourceLocation.parse(id), amount, operation);
    }

    @Test
    void aSaddleIsDrawnAlongTheRiddenDolphinsBack() {
        Dolphin dolphin = dolphin(mc.level);
        List<String> rendered = mc.getItemRenderer().rendered;
        rendered.clear();
        mc.renderLevel(1.0F);
        assertEquals(List.of(), rendered);
        mc.player.startRiding(dolphin);
        Vec3 offset = dolphin.position().subtract(mc.player.getEyePosition());
        // Facing south (0) the back runs along +Z; facing west (90) along -X.
        for (float yaw : new float[] {0.0F, 90.0F}) {
            dolphin.setYBodyRot(yaw);
            rendered.clear();
            mc.renderLevel(1.0F);
            // The expected pose starts at the dolphin's position relative to the rider's eye,
            // turns by the negative body yaw, shifts the saddle, lays it flat with 90° about X and
            // scales it; printed with root-locale numbers on one line, it must match the single
            // rendered entry.
            Matrix4f pose = new Matrix4f().translate((float) offset.x, (float) offset.y, (float) offset.z)
                    .rotate(Axis.YP.rotationDegrees(-yaw)).translate(0.0F, 0.42F, 0.02F)
                    .rotate(Axis.XP.rotationDegrees(90.0F)).scale(0.62F);
            assertEquals(List.of("item minecraft:saddle FIXED on entity.minecraft.dolphin seed " + dolphin.getId() + " pose "
                    + pose.toString(NumberFormat.getNumberInstance(Locale.ROOT)).replace('\n', ' ').trim()), rendered);
        }
    }
}
