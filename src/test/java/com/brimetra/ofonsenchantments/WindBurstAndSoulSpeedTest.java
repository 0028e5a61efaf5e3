/*
 * Runs Wind Burst and Soul Speed in a live server and checks the outcome. smash() drops an
 * equipped player until fallDistance passes 1.5 and attacks a zombie beside it. The tests then
 * read the explosion text in level.explosions, the packets in player.connection.sent and the
 * absorption. pool() reads the fortify share from the MAX_ABSORPTION modifier under
 * WindBurstShield.CAPACITY_ID, so set against getAbsorptionAmount it separates fortify from other
 * absorption. FortifyPool and the settings classes are also called directly, without a world.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.ofonsenchantments.enchantment.FortifyPool;
import com.brimetra.ofonsenchantments.enchantment.FortifyPool.State;
import com.brimetra.ofonsenchantments.enchantment.SoulSpeedSettings;
import com.brimetra.ofonsenchantments.enchantment.WindBurstSettings;
import com.brimetra.ofonsenchantments.enchantment.WindBurstShield;
import com.brimetra.ofonsenchantments.network.SoulSpeedNetwork;


import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Wind Burst IV power and fortify shield, and Soul Speed IV's chosen level, played in the launcher-booted game. */
class WindBurstAndSoulSpeedTest extends BootedGame {
    static ItemStack mace(int windBurst) {
        return enchanted(new ItemStack(Items.MACE), Enchantments.WIND_BURST, windBurst);
    }

    /**
     * placed is true for a player the list already holds, such as one from PlayerList.respawn;
     * otherwise placeNewPlayer adds it, the login path the relog case needs.
     */
    ServerPlayer join(ServerPlayer player, boolean placed) {
        if (!placed) {
            server.getPlayerList().placeNewPlayer(player);
        }
        spawned.add(player);
        return player;
    }

    ServerPlayer join() {
        return join(new ServerPlayer(server, level), false);
    }

    /** The player falls through open air until a smash is possible, then hits a zombie beside it. */
    static ServerPlayer smash(ServerPlayer player, ItemStack mace) {
        player.setItemSlot(EquipmentSlot.MAINHAND, mace);
        player.setPos(500.5, 300, 500.5);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(500.5, 300, 501.2);
        level.addFreshEntity(zombie);
        // Stops on the first tick the fall exceeds 1.5, the point at which a smash is possible.
        while (player.fallDistance <= 1.5F) {
            level.tick();
        }
        // Anything logged during the fall is dropped, so the assertions see only what the attack
        // produced.
        level.explosions.clear();
        player.attack(zombie);
        zombie.discard();
        return player;
    }

    static float pool(ServerPlayer player) {
        // An absent modifier reads as 0, the same as a pool worth 0.
        AttributeModifier own = player.getAttribute(Attributes.MAX_ABSORPTION).getModifier(WindBurstShield.CAPACITY_ID);
        return own == null ? 0 : (float) own.amount();
    }

    static void hit(ServerPlayer player, float damage) {
        player.hurt(new DamageSource("mob", null, null), damage);
    }

    @Test
    void smashAtPowerFourExplodesAtLevelThreeLaunchesAndGrantsFortify() {
        // Power IV explodes with knockback 2.2, like power 3 below, launches upward by at least
        // 3.10 with a motion packet and grants 6; a hit of 4 comes out of those 6, leaving health
        // 20 and 2 in the pool.
        ServerPlayer player = smash(join(), mace(4));
        assertEquals(1, level.explosions.size());
        assertTrue(level.explosions.get(0).contains("knockback 2.2 "));
        assertTrue(player.getDeltaMovement().y >= 3.10);
        assertEquals(player.getId(), assertInstanceOf(ClientboundSetEntityMotionPacket.class, player.connection.sent.get(0)).getId());
        assertEquals(6.0F, player.getAbsorptionAmount());
        assertEquals(6.0F, pool(player));
        hit(player, 4.0F);
        assertEquals(20.0F, player.getHealth());
        assertEquals(2.0F, player.getAbsorptionAmount());
        assertEquals(2.0F, pool(player));
    }

    @Test
    void powerSettingPicksTheExplosionAndOtherLevelsStayVanilla() {
        for (int power = 1; power <= 3; power++) {
            ItemStack mace = mace(4);
            assertTrue(WindBurstSettings.set(mace, power));
            assertTrue(WindBurstSettings.setFortify(mace, false));
            ServerPlayer player = smash(join(), mace);
            // Power 1 gives knockback 1.2, 2 gives 1.75 and 3 gives 2.2; the trailing space stops
            // 1.2 matching 1.25.
            assertTrue(level.explosions.get(0).contains("knockback " + new float[] {1.2F, 1.75F, 2.2F}[power - 1] + " "));
            // Below IV with fortify off, nothing is sent and no absorption appears.
            assertTrue(player.connection.sent.isEmpty());
            assertEquals(0.0F, player.getAbsorptionAmount());
        }
        assertTrue(smash(join(), mace(3)).connection.sent.isEmpty());
        assertTrue(level.explosions.get(0).contains("knockback 2.2 "));

        ServerPlayer grounded = join();
        grounded.setItemSlot(EquipmentSlot.MAINHAND, mace(4));
        level.explosions.clear();
        grounded.attack(EntityType.ZOMBIE.create(level));
        assertTrue(level.explosions.isEmpty());
        assertEquals(0.0F, grounded.getAbsorptionAmount());
    }

    @Test
    void fortifyKeepsOtherAbsorptionApartExpiresReturnsOnLoginAndSurvivesOnlyNonDeathClones() {
        ServerPlayer player = join();
        // A second modifier of 4, filled, sits beside fortify: 4 + 6 = 10. A hit of 7 spends the
        // pool's 6 first and then 1 of the other 4, leaving 3 and an empty pool.
        player.getAttribute(Attributes.MAX_ABSORPTION).addTransientModifier(new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("test", "golden_apple"), 4.0, AttributeModifier.Operation.ADD_VALUE));
        player.setAbsorptionAmount(4.0F);
        smash(player, mace(4));
        assertEquals(10.0F, player.getAbsorptionAmount());
        hit(player, 7.0F);
        assertEquals(3.0F, player.getAbsorptionAmount());
        assertEquals(0.0F, pool(player));

        smash(player, player.getMainHandItem());
        // Copying every persistent-data compound to a new player plays a relog; each key must hold
        // a compound, since getCompound reads it. placeNewPlayer then restores the pool of 6.
        ServerPlayer relogged = new ServerPlayer(server, level);
        player.getPersistentData().getAllKeys().forEach(key -> relogged.getPersistentData().put(key,
                player.getPersistentData().getCompound(key).copy()));
        join(relogged, false);
        assertEquals(6.0F, pool(relogged));
        assertEquals(6.0F, relogged.getAbsorptionAmount());

        // A killing hit followed by a death respawn (false) drops the pool; respawn with true from
        // the living player keeps its 6.
        hit(relogged, 100.0F);
        ServerPlayer respawned = join(server.getPlayerList().respawn(relogged, false), true);
        assertEquals(0.0F, pool(respawned));
        assertEquals(0.0F, respawned.getAbsorptionAmount());

        ServerPlayer cloned = join(server.getPlayerList().respawn(player, true), true);
        assertEquals(6.0F, pool(cloned));
        assertEquals(6.0F, cloned.getAbsorptionAmount());
        // Game time moves on by DURATION; the loop ticks at least once, until tickCount is a
        // multiple of 20, by which time the pool is expected gone.
        level.setGameTime(level.getGameTime() + FortifyPool.DURATION);
        do {
            level.tick();
        } while (cloned.tickCount % 20 != 0);
        assertEquals(0.0F, pool(cloned));
        assertEquals(0.0F, cloned.getAbsorptionAmount());
    }

    @Test
    void poolRulesReconcileDamageExpiryAndRestore() {
        // Granting at time 100 gives own 6, a fourth value of 10 = 6 + 4 and expiry 2500, 2400
        // after the grant; regranting at 1600 resets own to 6 and expiry to 4000 rather than
        // adding.
        State state = FortifyPool.grant(null, 4F, 4F, 100L);
        assertEquals(new State(6F, 4F, 4F, 10F, 2500L), state);
        // reconcile(state, 7, 4) cuts own to 3; with 1 in place of 4, own stays 6 and the next two
        // values become 1.
        assertEquals(3F, FortifyPool.reconcile(state, 7F, 4F).own());
        assertEquals(new State(6F, 1F, 1F, 7F, 2500L), FortifyPool.reconcile(state, 7F, 1F));
        // damage draws own down first: 6 to 1 here, and to 0 below.
        assertEquals(new State(1F, 4F, 4F, 5F, 2500L), FortifyPool.damage(state, 5F, 5F, 4F));
        assertEquals(new State(0F, 2F, 4F, 2F, 2500L), FortifyPool.damage(state, 2F, 8F, 4F));
        assertFalse(FortifyPool.expired(state, 2499L));
        assertTrue(FortifyPool.expired(state, 2500L));
        assertEquals(new State(6F, 4F, 4F, 10F, 4000L), FortifyPool.grant(FortifyPool.reconcile(state, 7F, 4F), 7F, 4F, 1600L));
        // NaN, a second value above the third and a negative fourth all collapse to the zero
        // State.
        assertEquals(new State(0F, 0F, 0F, 0F, 0L), new State(Float.NaN, 5F, 0F, -1F, 0L));
    }

    @Test
    void settingsDefaultsAndRefusals() {
        // Unset, a Wind Burst IV mace reads power 4 and fortify on; setting fortify to that
        // default stores no CUSTOM_DATA.
        ItemStack mace = mace(4);
        assertEquals(4, WindBurstSettings.get(mace));
        assertTrue(WindBurstSettings.fortify(mace));
        assertFalse(WindBurstSettings.set(mace, 0));
        assertFalse(WindBurstSettings.set(mace, 5));
        assertTrue(WindBurstSettings.setFortify(mace, true));
        assertNull(mace.get(DataComponents.CUSTOM_DATA));
        assertTrue(WindBurstSettings.set(mace, 1));
        assertEquals(1, WindBurstSettings.get(mace));
        for (int other : new int[] {3, 5}) {
            ItemStack stack = mace(other);
            assertFalse(WindBurstSettings.set(stack, 2));
            assertFalse(WindBurstSettings.setFortify(stack, false));
            assertNull(stack.get(DataComponents.CUSTOM_DATA));
        }

        // Soul Speed IV boots read 4 unset and accept 0 but not -1 or 5.
        ItemStack boots = enchanted(new ItemStack(Items.DIAMOND_BOOTS), Enchantments.SOUL_SPEED, 4);
        assertEquals(4, SoulSpeedSettings.get(boots));
        assertFalse(SoulSpeedSettings.set(boots, -1));
        assertFalse(SoulSpeedSettings.set(boots, 5));
        assertTrue(SoulSpeedSettings.set(boots, 0));
        assertEquals(0, SoulSpeedSettings.effectiveLevel(boots, 4));
    }

    static double soulSpeedAfterStep(ServerPlayer player, double x) {
        // y=101 stands on the soul sand row at y=100; one tick applies the modifier.
        player.setPos(x, 101, 700.5);
        level.tick();
        return soulSpeed(player);
    }

    static double soulSpeed(ServerPlayer player) {
        AttributeModifier modifier = player.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(ResourceLocation.parse("minecraft:enchantment.soul_speed/feet"));
        return modifier == null ? 0 : modifier.amount();
    }

    @Test
    void soulSpeedFourTakesTheChosenLevelOnSoulSand() {
        // Soul sand spans x 700 to 703, so 710.5 and 720.5 are off it. Each level adds 0.0105: II
        // 0.051, III 0.0615, IV 0.072.
        for (int x = 700; x < 704; x++) {
            level.setBlockAndUpdate(new BlockPos(x, 100, 700), Blocks.SOUL_SAND.defaultBlockState());
        }
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        player.setItemSlot(EquipmentSlot.FEET, enchanted(new ItemStack(Items.DIAMOND_BOOTS), Enchantments.SOUL_SPEED, 4));
        assertEquals(0.072, soulSpeedAfterStep(player, 700.5), 1e-6);
        // A request changes the modifier at once, without a tick; 0 removes it, and it stays off
        // across later steps.
        SoulSpeedNetwork.request(2, 4);
        assertEquals(0.051, soulSpeed(player), 1e-6);
        SoulSpeedNetwork.request(0, 4);
        assertEquals(0.0, soulSpeed(player));
        assertEquals(0.0, soulSpeedAfterStep(player, 701.5));
        SoulSpeedNetwork.request(4, 4);
        assertEquals(0.072, soulSpeed(player), 1e-6);
        assertEquals(0.0, soulSpeedAfterStep(player, 710.5));

        ItemStack three = enchanted(new ItemStack(Items.DIAMOND_BOOTS), Enchantments.SOUL_SPEED, 3);
        player.setItemSlot(EquipmentSlot.FEET, three);
        assertEquals(0.0615, soulSpeedAfterStep(player, 702.5), 1e-6);
        // Level III boots keep their own level; a request for them stores nothing.
        SoulSpeedNetwork.request(1, 3);
        assertNull(three.get(DataComponents.CUSTOM_DATA));
        soulSpeedAfterStep(player, 720.5);
        // Leaves the shared player bare for other tests.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }
}
