/*
 * Checks that Looting follows the firing bow at three levels: real kills in the booted overworld,
 * the two loot steps called directly with a built context, and the equipment drop chance. shoot
 * fires with one item in hand and leaves another held, so each case can tell which item set the
 * level.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantedCountIncreaseFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceWithEnchantedBonusCondition;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Looting on a bow loots the kill made by its arrow: issue 5. */
class BowLootingTest {
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        level = FMLLoader.server.overworld();
    }

    private static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return level.registryAccess().holder(key).orElseThrow();
    }

    private static ItemStack item(Item item, ResourceKey<Enchantment> key, int lvl) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(holder(key), lvl));
        return stack;
    }

    /** The player shoots from the bow in hand, then holds the other item while the arrow flies. */
    private static Arrow shoot(ServerPlayer player, ItemStack weapon, ItemStack heldAfter) {
        // The bow must be in hand while the arrow is built and added, then swapped for heldAfter,
        // so the item held at kill time differs from the firing one.
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), weapon);
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.0F, 0.0F);
        level.addFreshEntity(arrow);
        player.setItemInHand(InteractionHand.MAIN_HAND, heldAfter);
        return arrow;
    }

    private static int rottenFleshFromKill(ItemStack bow, ItemStack heldAfter, double x) {
        ServerPlayer player = FMLLoader.player;
        // Yaw 0 faces +Z, toward the zombie five blocks away; with 1 health any hit kills it.
        player.setPos(x, 100.0, 0.0);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(x, 100.0, 5.0);
        zombie.setHealth(1.0F);
        level.addFreshEntity(zombie);
        shoot(player, bow, heldAfter);
        // Up to five ticks for the arrow to land; the assertion after fails the run if the zombie
        // survived.
        for (int i = 0; i < 5 && zombie.isAlive(); i++) {
            level.tick();
        }
        assertFalse(zombie.isAlive());
        int flesh = 0;
        // Flesh within two blocks of the body is counted and each nearby drop discarded, so a
        // later kill cannot count it.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(2.0), e -> true)) {
            flesh += drop.getItem().is(Items.ROTTEN_FLESH) ? drop.getItem().getCount() : 0;
            drop.discard();
        }
        return flesh;
    }

    @Test
    void theKillingArrowLootsWithItsBowsLooting() {
        ItemStack sword = item(Items.DIAMOND_SWORD, Enchantments.LOOTING, 3);
        for (int i = 0; i < 4; i++) {
            // Each round has its own x: 2000 + 10i for the Looting III bow, expected to yield at
            // least 3, and 2005 + 10i for the plain bow with a Looting III sword held, expected to
            // yield at most 2.
            assertTrue(rottenFleshFromKill(item(Items.BOW, Enchantments.LOOTING, 3), ItemStack.EMPTY, 2000 + i * 10) >= 3);
            assertTrue(rottenFleshFromKill(new ItemStack(Items.BOW), sword.copy(), 2005 + i * 10) <= 2);
        }
    }

    private static LootContext kill(Entity direct, Entity attacker) {
        return new LootContext(level).withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, direct)
                .withParameter(LootContextParams.ATTACKING_ENTITY, attacker);
    }

    /** Both loot steps see the same level: count +1 per level, and a chance that is 0 unenchanted, 1 enchanted. */
    private static void assertLooting(int expected, LootContext context) {
        // A gain of 1.0 per level on one flesh makes the count 1 + level, so Looting III gives 4.
        ItemStack stack = new EnchantedCountIncreaseFunction(holder(Enchantments.LOOTING), 1.0F, 0).run(new ItemStack(Items.ROTTEN_FLESH), context);
        assertEquals(1 + expected, stack.getCount());
        assertEquals(expected > 0, new LootItemRandomChanceWithEnchantedBonusCondition(0.0F, LevelBasedValue.constant(1.0F),
                holder(Enchantments.LOOTING)).test(context));
    }

    @Test
    void lootStepsResolveLootingFromTheShot() {
        ServerPlayer player = FMLLoader.player;
        ItemStack sword = item(Items.DIAMOND_SWORD, Enchantments.LOOTING, 3);
        assertLooting(3, kill(shoot(player, item(Items.BOW, Enchantments.LOOTING, 3), ItemStack.EMPTY), player));
        // A plain bow gives 0 although the Looting III sword is held when the loot runs.
        assertLooting(0, kill(shoot(player, new ItemStack(Items.BOW), sword), player));
        player.setItemInHand(InteractionHand.MAIN_HAND, item(Items.DIAMOND_SWORD, Enchantments.LOOTING, 2));
        assertLooting(2, kill(player, player));
        // A crossbow shot is expected to use the held sword's 3, unlike a bow.
        assertLooting(3, kill(shoot(player, new ItemStack(Items.CROSSBOW), sword), player));

        // Built but never shot or added; the held sword and the arrow's weapon both carry Looting
        // II, so either source gives 2.
        Arrow untagged = new Arrow(level, player, new ItemStack(Items.ARROW), item(Items.BOW, Enchantments.LOOTING, 2));
        assertLooting(2, kill(untagged, player));
        Arrow tagged = shoot(player, item(Items.BOW, Enchantments.LOOTING, 1), sword);
        // Raising the shot arrow's weapon to Looting III afterwards is expected to leave 1, the
        // level it was fired with.
        EnchantmentHelper.updateEnchantments(tagged.getWeaponItem(), enchantments -> enchantments.set(holder(Enchantments.LOOTING), 3));
        assertLooting(1, kill(tagged, player));

        player.setItemInHand(InteractionHand.MAIN_HAND, item(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 2));
        // For Sharpness the count follows the held Sharpness II sword, 1 + 2 = 3, so only the
        // Looting lookup is expected to go to the bow.
        ItemStack counted = new EnchantedCountIncreaseFunction(holder(Enchantments.SHARPNESS), 1.0F, 0)
                .run(new ItemStack(Items.ROTTEN_FLESH), kill(tagged, player));
        assertEquals(3, counted.getCount());
        level.getEntitiesOfClass(Arrow.class, player.getBoundingBox().inflate(4.0), e -> true).forEach(Entity::discard);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void equipmentDropChanceFollowsTheBow() {
        ServerPlayer player = FMLLoader.player;
        ItemStack sword = item(Items.DIAMOND_SWORD, Enchantments.LOOTING, 3);
        Arrow lootingShot = shoot(player, item(Items.BOW, Enchantments.LOOTING, 3), ItemStack.EMPTY);
        // Looting III raises the base 0.085 by 0.01 per level to 0.115; the plain bow keeps 0.085
        // despite the Looting III sword now held, and a melee source with that sword gives 0.115
        // again.
        assertEquals(0.115F, EnchantmentHelper.processEquipmentDropChance(level, player,
                new DamageSource("arrow", lootingShot, player), 0.085F), 1.0E-6F);
        Arrow plainShot = shoot(player, new ItemStack(Items.BOW), sword);
        assertEquals(0.085F, EnchantmentHelper.processEquipmentDropChance(level, player,
                new DamageSource("arrow", plainShot, player), 0.085F), 1.0E-6F);
        assertEquals(0.115F, EnchantmentHelper.processEquipmentDropChance(level, player,
                new DamageSource("player", player, player), 0.085F), 1.0E-6F);
        lootingShot.discard();
        plainShot.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
