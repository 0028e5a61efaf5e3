/*
 * Covers Silk Touch II mining: budding amethyst drops itself, an approved spawner keeps its mob
 * type through drop and placement, and other spawner and tool pairs drop only experience. It also
 * covers trial spawner extraction, with its progress messages, one-player lease, success roll,
 * stripped run data and restored cooldown, plus the Silk Touch tome on Quark's anvil. Blocks sit
 * at y 100, z 100 on a stone floor laid once at y 99, and each test uses its own x. stand() resets
 * game mode, Mining Fatigue, position and chat before every test.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.violetmoon.quark.base.Quark;
import org.violetmoon.quark.content.tools.item.AncientTomeItem;

/** Silk Touch II on budding amethyst, mob spawners and trial spawners, and the Silk Touch tome on the anvil: issue 8. */
class SilkTouchTwoTest {
    /**
     * Prefix of the custom data keys written to a dropped trial spawner item.
     */
    private static final String TRIAL = "ofons_enchantments:trial_spawner_";
    private static final String REFUSED = "[action bar] Another player is already extracting this Trial Spawner.";
    /**
     * Keys that describe a trial in progress. Extraction must strip them from the stored data,
     * while keys such as required_player_range are kept.
     */
    private static final List<String> RUN_STATE = List.of("registered_players", "current_mobs", "next_mob_spawns_at",
            "total_mobs_spawned", "spawn_data", "ejecting_loot_table", "cooldown_ends_at");
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        player = FMLLoader.player;
        level = player.serverLevel();
        for (int x = 100; x <= 110; x++) {
            // Flag 3 sends a block update and syncs to clients. The floor gives placed blocks
            // support, and placement tests aim at pos.below().
            level.setBlock(new BlockPos(x, 99, 100), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    @BeforeEach
    void stand() {
        player.setGameMode(GameType.SURVIVAL);
        // Mining Fatigue is cleared so nothing from an earlier test slows this test's mining.
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.setPos(100.5, 100, 100.5);
        player.chat.clear();
    }

    private static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return level.registryAccess().holder(key).orElseThrow();
    }

    private static ItemStack tool(Item item, int silkTouch) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, m -> m.set(holder(Enchantments.SILK_TOUCH), silkTouch));
        return stack;
    }

    /**
     * Returns the holder's game mode so a mining or placing call can be chained.
     */
    private static ServerPlayerGameMode hold(ServerPlayer who, ItemStack stack) {
        who.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return who.gameMode;
    }

    private static BlockPos place(int x, Block block) {
        BlockPos pos = new BlockPos(x, 100, 100);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    /**
     * Ticks the whole server until the block is air, capped at 7000 ticks so a stuck break ends
     * the loop instead of hanging. The result is 7000 if the block never broke.
     */
    private static int tickUntilBroken(BlockPos pos) {
        int ticks = 0;
        for (; !level.getBlockState(pos).isAir() && ticks < 7000; ticks++) {
            FMLLoader.server.tickServer();
        }
        return ticks;
    }

    /** Picks up the stacks dropped at the block. */
    private static List<ItemStack> pickUp(BlockPos pos) {
        // Only item entities inside the block's own cell are collected. Discarding them leaves the
        // cell empty for later cases at the same x.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1), item -> true);
        items.forEach(ItemEntity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    /**
     * A second player at the same spot, added to the player list so it can hold a lease and
     * receive chat.
     */
    private static ServerPlayer join() {
        ServerPlayer other = new ServerPlayer(FMLLoader.server, level);
        other.setPos(100.5, 100, 100.5);
        FMLLoader.server.getPlayerList().placeNewPlayer(other);
        return other;
    }

    private static void leave(ServerPlayer other) {
        other.discard();
        FMLLoader.server.getPlayerList().getPlayers().remove(other);
    }

    private static CompoundTag custom(ItemStack stack) {
        return stack.get(DataComponents.CUSTOM_DATA).copyTag();
    }

    @Test
    void buddingAmethystMinedWithSilkTouchTwoDropsItselfWithoutExperience() {
        BlockPos pos = place(101, Blocks.BUDDING_AMETHYST);
        // startDestroyBlock followed by ticks mines over real time, unlike destroyBlock, which
        // breaks at once.
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        tickUntilBroken(pos);
        List<ItemStack> drops = pickUp(pos);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(Blocks.BUDDING_AMETHYST.asItem()));
        assertEquals(0, player.gameMode.droppedExperience);
    }

    @Test
    void approvedSpawnerMinedWithSilkTouchTwoIsPlacedBackWithItsType() {
        BlockPos pos = place(102, Blocks.SPAWNER);
        ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId(EntityType.CAVE_SPIDER, level.random);
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        tickUntilBroken(pos);
        List<ItemStack> drops = pickUp(pos);
        assertEquals("minecraft:cave_spider", custom(drops.get(0)).getString("ofons_enchantments:spawner_type"));
        assertEquals(0, player.gameMode.droppedExperience);

        // Using the drop on the floor block puts the spawner back at pos, where it must hold the
        // cave spider type again.
        hold(player, drops.get(0)).useItemOn(InteractionHand.MAIN_HAND, pos.below());
        assertEquals(EntityType.CAVE_SPIDER, ((SpawnerBlockEntity) level.getBlockEntity(pos)).getSpawner().getEntityType());
    }

    @Test
    void otherSpawnersAndToolsKeepTheNormalDrops() {
        // Three cases are tried: a pig spawner with Silk Touch II, a zombie spawner with only Silk
        // Touch I, and a zombie spawner with Silk Touch II on an axe.
        Object[][] cases = {{EntityType.PIG, tool(Items.DIAMOND_PICKAXE, 2)}, {EntityType.ZOMBIE, tool(Items.DIAMOND_PICKAXE, 1)},
                {EntityType.ZOMBIE, tool(Items.DIAMOND_AXE, 2)}};
        for (Object[] c : cases) {
            BlockPos pos = place(103, Blocks.SPAWNER);
            ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId((EntityType<?>) c[0], level.random);
            hold(player, (ItemStack) c[1]).destroyBlock(pos);
            assertTrue(pickUp(pos).isEmpty());
            // Each case drops no item and gives the normal spawner experience, between 15 and 43.
            assertTrue(player.gameMode.droppedExperience >= 15 && player.gameMode.droppedExperience <= 43);
        }
        BlockPos pos = place(103, Blocks.BUDDING_AMETHYST);
        hold(player, tool(Items.DIAMOND_PICKAXE, 1)).destroyBlock(pos);
        assertTrue(pickUp(pos).isEmpty());
    }

    @Test
    void trialSpawnerTakesFiveMinutesOfOnePlayerAndIsPlacedBackInCooldown() {
        BlockPos pos = place(105, Blocks.TRIAL_SPAWNER);
        // Every run key is seeded, and the cooldown is set to end 6400 ticks from now, so
        // stripping and cooldown carry-over can be checked.
        CompoundTag data = ((TrialSpawnerBlockEntity) level.getBlockEntity(pos)).data();
        RUN_STATE.forEach(key -> data.putLong(key, 1L));
        data.putLong("cooldown_ends_at", level.getGameTime() + 6400L);
        ServerPlayer other = join();
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        FMLLoader.server.tickServer();
        // The second player starts one tick after the first, while the first player's lease is
        // live, so it must be refused.
        hold(other, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        int ticks = 1;
        for (; !player.chat.contains("[action bar] Trial Spawner extraction: 80%") && ticks < 5000; ticks++) {
            FMLLoader.server.tickServer();
        }
        // Seed 0 makes the success roll at the end come out as a success; the next test uses seed
        // -1 for a failure.
        level.random.setSeed(0L);
        ticks += tickUntilBroken(pos);
        leave(other);

        // About 6000 ticks is five minutes at 20 ticks a second.
        assertTrue(ticks > 5990 && ticks < 6010, "ticks: " + ticks);
        // Exactly five progress messages are sent, in 20% steps.
        assertEquals(List.of(20, 40, 60, 80, 100).stream().map(p -> "[action bar] Trial Spawner extraction: " + p + "%").toList(),
                player.chat.stream().filter(line -> line.contains("%")).toList());
        assertTrue(player.chat.contains("[action bar] Trial Spawner extraction successful!"));
        assertTrue(other.chat.contains(REFUSED));
        ItemStack item = pickUp(pos).get(0);
        CompoundTag stored = custom(item);
        RUN_STATE.forEach(key -> assertFalse(stored.getCompound(TRIAL + "data").contains(key), key));
        assertEquals(14, stored.getCompound(TRIAL + "data").getInt("required_player_range"));
        // The stored value is the cooldown still left, not an end time. For example, 6400 set
        // minus about 6000 elapsed leaves about 400.
        long cooldown = data.getLong("cooldown_ends_at") - level.getGameTime();
        assertEquals(cooldown, stored.getLong(TRIAL + "cooldown"));
        assertTrue(stored.getBoolean(TRIAL + "extracted"));

        // One tick passes before placing, so the restored end time must be re-based on the new
        // game time.
        FMLLoader.server.tickServer();
        hold(player, item).useItemOn(InteractionHand.MAIN_HAND, pos.below());
        TrialSpawnerBlockEntity placed = (TrialSpawnerBlockEntity) level.getBlockEntity(pos);
        assertEquals(TrialSpawnerState.COOLDOWN, placed.getState());
        assertEquals(level.getGameTime() + cooldown, placed.data().getLong("cooldown_ends_at"));
        assertEquals(14, placed.data().getInt("required_player_range"));
        // Placing the spawner uses up the item in survival.
        assertTrue(player.getMainHandItem().isEmpty());
    }

    @Test
    void firstExtractionRollsAndAnExtractedSpawnerMinesNormallyAndAlwaysSucceeds() {
        BlockPos pos = place(107, Blocks.TRIAL_SPAWNER);
        // Seed -1 makes the first-extraction roll fail, so an instant break destroys the spawner
        // with no drop.
        level.random.setSeed(-1L);
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).destroyBlock(pos);
        assertTrue(pickUp(pos).isEmpty());
        assertTrue(player.chat.contains("[action bar] Trial Spawner extraction failed. The spawner was destroyed."));

        // With seed 0 the instant break succeeds, and the drop is placed back marked as extracted.
        place(107, Blocks.TRIAL_SPAWNER);
        level.random.setSeed(0L);
        player.gameMode.destroyBlock(pos);
        hold(player, pickUp(pos).get(0)).useItemOn(InteractionHand.MAIN_HAND, pos.below());
        player.chat.clear();
        level.random.setSeed(-1L);
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        // Even with a seed that failed before, the marked spawner breaks in under 1000 ticks, is
        // always dropped and sends no messages.
        assertTrue(tickUntilBroken(pos) < 1000);
        assertTrue(custom(pickUp(pos).get(0)).getBoolean(TRIAL + "extracted"));
        assertEquals(List.of(), player.chat);
    }

    @Test
    void anotherPlayerTakesOverATrialSpawnerOnlyAfterTheLeaseLapses() {
        BlockPos pos = place(109, Blocks.TRIAL_SPAWNER);
        ServerPlayer other = join();
        // The first player takes the lease, then stops. The second player is refused exactly once,
        // then holds the spawner after 12 ticks. The first player's restart is then refused.
        hold(player, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        FMLLoader.server.tickServer();
        player.gameMode.abortDestroyBlock();
        hold(other, tool(Items.DIAMOND_PICKAXE, 2)).startDestroyBlock(pos);
        for (int i = 0; i < 12; i++) {
            FMLLoader.server.tickServer();
        }
        player.gameMode.startDestroyBlock(pos);
        FMLLoader.server.tickServer();
        leave(other);
        assertEquals(1, other.chat.stream().filter(REFUSED::equals).count());
        assertTrue(player.chat.contains(REFUSED));
    }

    @Test
    void silkTouchTomeIsRefusedOnAnItemThatAlreadyHasSilkTouchUnlessItIsAPickaxe() {
        Quark.load();
        AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
        // Slot 1 holds Quark's Silk Touch tome, and each change to the left slot recomputes the
        // result.
        anvil.setItem(1, 0, AncientTomeItem.getEnchantedItemStack(holder(Enchantments.SILK_TOUCH)));
        anvil.setItem(0, 0, tool(Items.DIAMOND_AXE, 1));
        assertTrue(anvil.getItems().get(2).isEmpty());
        anvil.setItem(0, 0, tool(Items.DIAMOND_PICKAXE, 1));
        assertEquals(2, anvil.getItems().get(2).getEnchantmentLevel(holder(Enchantments.SILK_TOUCH)));
        anvil.setItem(0, 0, new ItemStack(Items.DIAMOND_AXE));
        // A plain axe takes Silk Touch I, and a Sharpness tome is still accepted on an axe with
        // Silk Touch.
        assertEquals(1, anvil.getItems().get(2).getEnchantmentLevel(holder(Enchantments.SILK_TOUCH)));
        anvil.setItem(1, 0, AncientTomeItem.getEnchantedItemStack(holder(Enchantments.SHARPNESS)));
        anvil.setItem(0, 0, tool(Items.DIAMOND_AXE, 1));
        assertFalse(anvil.getItems().get(2).isEmpty());
    }
}
