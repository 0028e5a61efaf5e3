package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.ofonsenchantments.dolphin.DolphinRideState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DolphinRideTest {
    private static final int X = 1000;
    private static final String REFUSAL = "[action bar] Aqua Affinity II is required to ride a dolphin.";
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
        AquaAffinityTwoTest.reset(player);
        AquaAffinityTwoTest.reset(mc.player);
        player.setGameMode(GameType.SURVIVAL);
        for (Level level : List.of(player.level(), mc.level)) {
            level.getEntities().stream().filter(Dolphin.class::isInstance).forEach(Entity::discard);
            pool(level, Blocks.AIR);
        }
        mc.player.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(ResourceLocation.parse("minecraft:effect.speed"));
        mc.player.getAttribute(NeoForgeMod.SWIM_SPEED).removeModifier(ResourceLocation.parse("aquaculture:neptunium_boots_swim_speed"));
    }

    private static void pool(Level level, Block block) {
        for (int i = 0; i < 9 * 9 * 6; i++) {
            level.setBlockAndUpdate(new BlockPos(X + i % 9 - 4, 58 + i / 81, i / 9 % 9 - 4), block.defaultBlockState());
        }
    }

    private static Dolphin dolphinInWater(Level level) {
        pool(level, Blocks.WATER);
        Dolphin dolphin = EntityType.DOLPHIN.create(level);
        dolphin.setPos(X + 0.5, 60.0, 0.5);
        level.addFreshEntity(dolphin);
        return dolphin;
    }

    private static void equip(Player rider, int aquaAffinity, int saddles) {
        rider.setItemSlot(EquipmentSlot.HEAD, aquaAffinity == 0 ? ItemStack.EMPTY
                : AquaAffinityTwoTest.enchanted(rider.level(), Items.DIAMOND_HELMET, Enchantments.AQUA_AFFINITY, aquaAffinity));
        rider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE, saddles));
    }

    @Test
    void aSaddledDolphinCarriesThePlayerForFifteenMinutes() {
        Dolphin dolphin = dolphinInWater(player.level());
        equip(player, 2, 2);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(dolphin, InteractionHand.MAIN_HAND));
        assertSame(dolphin, player.getVehicle());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(60.0 + 0.6 + 0.12, player.getY(), 1e-6);
        for (int tick = 1; tick < 18000; tick++) {
            server.tickServer();
            assertEquals(tick >= 20, player.hasEffect(MobEffects.DOLPHINS_GRACE), "tick " + tick);
            if (tick % 20 == 0) {
                assertEquals(100, player.getEffect(MobEffects.DOLPHINS_GRACE).getDuration());
            }
        }
        assertSame(dolphin, player.getVehicle());
        server.tickServer();
        assertNull(player.getVehicle());
        assertFalse(dolphin.isVehicle());
    }

    @Test
    void refusedWithoutTheHelmetOnARiddenDolphinOrWhileRiding() {
        Dolphin dolphin = dolphinInWater(player.level());
        equip(player, 1, 1);
        assertEquals(InteractionResult.FAIL, player.interactOn(dolphin, InteractionHand.MAIN_HAND));
        assertEquals(List.of(REFUSAL), player.chat);
        assertFalse(player.isPassenger());
        assertEquals(1, player.getMainHandItem().getCount());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        assertEquals(InteractionResult.PASS, player.interactOn(dolphin, InteractionHand.MAIN_HAND));

        equip(player, 2, 1);
        EntityType.ZOMBIE.create(player.level()).startRiding(dolphin);
        assertEquals(InteractionResult.FAIL, player.interactOn(dolphin, InteractionHand.MAIN_HAND));
        dolphin.ejectPassengers();
        Dolphin other = dolphinInWater(player.level());
        player.startRiding(other);
        assertEquals(InteractionResult.FAIL, player.interactOn(dolphin, InteractionHand.MAIN_HAND));
        assertFalse(dolphin.isVehicle());
        assertEquals(1, player.getMainHandItem().getCount());
        player.stopRiding();

        player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(dolphin, InteractionHand.MAIN_HAND));
        assertSame(dolphin, player.getVehicle());
        assertEquals(1, player.getMainHandItem().getCount());

        Dolphin clientDolphin = dolphinInWater(mc.level);
        equip(mc.player, 2, 1);
        assertEquals(InteractionResult.SUCCESS, mc.player.interactOn(clientDolphin, InteractionHand.MAIN_HAND));
        assertFalse(clientDolphin.isVehicle());
        assertEquals(1, mc.player.getMainHandItem().getCount());
    }

    @Test
    void theRiderTakesOverTheDolphinOnTheServer() {
        Dolphin dolphin = dolphinInWater(player.level());
        dolphin.setTarget(EntityType.ZOMBIE.create(player.level()));
        dolphin.getNavigation().moveTo(X + 3, 60, 3, 1.0);
        equip(player, 2, 1);
        player.interactOn(dolphin, InteractionHand.MAIN_HAND);
        player.setYRot(90.0F);
        player.setXRot(30.0F);
        for (int tick = 0; tick < 5; tick++) {
            server.tickServer();
        }
        assertEquals(List.of(90.0F, 30.0F, 90.0F, 90.0F),
                List.of(dolphin.getYRot(), dolphin.getXRot(), dolphin.getYHeadRot(), dolphin.getYBodyRot()));
        assertNull(dolphin.getTarget());
        assertTrue(dolphin.getNavigation().isDone());
        for (Goal.Flag flag : List.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP)) {
            assertTrue(dolphin.goalSelector.isControlFlagDisabled(flag), flag.name());
        }

        player.stopRiding();
        for (int tick = 0; tick < 5; tick++) {
            server.tickServer();
        }
        assertFalse(dolphin.goalSelector.isControlFlagDisabled(Goal.Flag.MOVE));
        assertEquals(0, DolphinRideState.getRemainingTicks(dolphin));
    }

    private Vec3 clientStep(Dolphin dolphin, float forward, float strafe, float pitch) {
        return clientStep(dolphin, forward, strafe, pitch, 60.0);
    }

    private Vec3 clientStep(Dolphin dolphin, float forward, float strafe, float pitch, double y) {
        dolphin.setPos(X + 0.5, y, 0.5);
        dolphin.setDeltaMovement(Vec3.ZERO);
        mc.player.zza = forward;
        mc.player.xxa = strafe;
        mc.player.setXRot(pitch);
        mc.level.tick();
        return dolphin.position().subtract(new Vec3(X + 0.5, y, 0.5));
    }

    private static void assertVec(double x, double y, double z, Vec3 actual) {
        assertEquals(x, actual.x, 1e-5, "x of " + actual);
        assertEquals(y, actual.y, 1e-5, "y of " + actual);
        assertEquals(z, actual.z, 1e-5, "z of " + actual);
    }

    @Test
    void theRiderSteersTheDolphinOnTheClient() {
        Dolphin dolphin = dolphinInWater(mc.level);
        mc.player.startRiding(dolphin);
        double cos30 = Math.cos(Math.toRadians(30));
        assertVec(0, -0.03, 0.06 * cos30, clientStep(dolphin, 1, 0, 30));
        assertEquals(0.06F, dolphin.getSpeed(), 1e-6F);
        assertVec(0, 0, -0.06 * 0.35, clientStep(dolphin, -1, 0, 0));
        assertVec(0.06 * 0.6, 0, 0, clientStep(dolphin, 0, 1, 0));
        assertVec(0.06 * 0.6, 0, -0.06 * 0.35, clientStep(dolphin, -1, 1, 0, 70.0));
        mc.player.setYRot(90.0F);
        assertVec(-0.06, 0, 0, clientStep(dolphin, 1, 0, 0));
        assertEquals(90.0F, dolphin.getYRot());
        mc.player.setYRot(0.0F);

        mc.player.setItemSlot(EquipmentSlot.FEET,
                AquaAffinityTwoTest.enchanted(mc.level, Items.DIAMOND_BOOTS, Enchantments.DEPTH_STRIDER, 3));
        assertVec(0, 0, 0.06, clientStep(dolphin, 1, 0, 0));
        mc.player.setItemSlot(EquipmentSlot.FEET,
                AquaAffinityTwoTest.enchanted(mc.level, Items.DIAMOND_BOOTS, Enchantments.DEPTH_STRIDER, 4));
        assertVec(0, 0, 0.09, clientStep(dolphin, 1, 0, 0));

        mc.player.getAttribute(Attributes.MOVEMENT_SPEED).addTransientModifier(new AttributeModifier(
                ResourceLocation.parse("minecraft:effect.speed"), 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        mc.player.getAttribute(Attributes.MOVEMENT_SPEED).addTransientModifier(new AttributeModifier(
                ResourceLocation.parse("minecraft:sprinting"), 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        mc.player.getAttribute(NeoForgeMod.SWIM_SPEED).addTransientModifier(new AttributeModifier(
                ResourceLocation.parse("aquaculture:neptunium_boots_swim_speed"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        mc.player.getAttribute(NeoForgeMod.SWIM_SPEED).addTransientModifier(new AttributeModifier(
                ResourceLocation.parse("cataclysm_spellbooks:abyssal_predator_effect"), 1.0, AttributeModifier.Operation.ADD_VALUE));
        clientStep(dolphin, 1, 0, 0);
        assertEquals(0.09F * 1.4F * 1.5F, dolphin.getSpeed(), 1e-6F);
    }

    @Test
    void aSaddleIsDrawnOnTheRiddenDolphin() {
        Dolphin dolphin = dolphinInWater(mc.level);
        List<String> rendered = mc.getItemRenderer().rendered;
        mc.renderLevel(1.0F);
        assertTrue(rendered.isEmpty());
        mc.player.startRiding(dolphin);
        mc.renderLevel(1.0F);
        PoseStack pose = new PoseStack();
        Vec3 offset = dolphin.position().subtract(mc.player.getEyePosition());
        pose.translate(offset.x, offset.y, offset.z);
        pose.translate(0.0, 0.42, 0.02);
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.scale(0.62F, 0.62F, 0.62F);
        String expected = "item minecraft:saddle FIXED on entity.minecraft.dolphin seed " + dolphin.getId() + " pose "
                + pose.last().toString(java.text.NumberFormat.getNumberInstance(java.util.Locale.ROOT)).replace('\n', ' ').trim();
        assertEquals(List.of(expected), rendered);
    }
}
