package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;
import org.violetmoon.quark.base.Quark;
import org.violetmoon.quark.content.tools.item.AncientTomeItem;

class SilkTouchTwoTest {
    private static final String TRIAL = "ofons_enchantments:trial_spawner_";
    private static final String[] RUN_STATE = {"registered_players", "current_mobs", "next_mob_spawns_at", "total_mobs_spawned",
            "spawn_data", "ejecting_loot_table", "cooldown_ends_at"};
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        server = FMLLoader.server;
        player = FMLLoader.player;
        level = player.serverLevel();
        for (int x = 100; x <= 112; x++) {
            level.setBlock(new BlockPos(x, 99, 100), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    @BeforeEach
    void stand() {
        player.setGameMode(GameType.SURVIVAL);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.setPos(100.5, 100, 100.5);
        player.chat.clear();
    }

    private static ItemStack tool(Item item, ResourceKey<Enchantment> key, int lvl) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, m -> m.set(level.registryAccess().holder(key).orElseThrow(), lvl));
        return stack;
    }

    private static ServerPlayer holding(ServerPlayer who, ItemStack stack) {
        who.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return who;
    }

    private int mine(ServerPlayer who, BlockPos pos) {
        who.gameMode.startDestroyBlock(pos);
        return tickUntilBroken(pos);
    }

    private int tickUntilBroken(BlockPos pos) {
        int ticks = 0;
        while (!level.getBlockState(pos).isAir() && ticks < 7000) {
            server.tickServer();
            ticks++;
        }
        return ticks;
    }

    /** The stacks dropped at the block, picked up. */
    private static List<ItemStack> pickUp(BlockPos pos) {
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1), item -> true);
        items.forEach(ItemEntity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    private static ServerPlayer join() {
        ServerPlayer other = new ServerPlayer(server, level);
        other.setPos(100.5, 100, 100.5);
        server.getPlayerList().placeNewPlayer(other);
        return other;
    }

    private static void leave(ServerPlayer other) {
        other.discard();
        server.getPlayerList().getPlayers().remove(other);
    }

    private static CompoundTag custom(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Test
    void buddingAmethystMinedWithSilkTouchTwoDropsItselfWithoutExperience() {
        BlockPos pos = new BlockPos(101, 100, 100);
        level.setBlock(pos, Blocks.BUDDING_AMETHYST.defaultBlockState(), 3);
        mine(holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)), pos);
        List<ItemStack> drops = pickUp(pos);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(Blocks.BUDDING_AMETHYST.asItem()));
        assertEquals(0, player.gameMode.droppedExperience);
    }

    @Test
    void approvedSpawnerMinedWithSilkTouchTwoIsPlacedBackWithItsType() {
        BlockPos pos = new BlockPos(102, 100, 100);
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
        ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId(EntityType.CAVE_SPIDER, level.random);
        mine(holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)), pos);
        List<ItemStack> drops = pickUp(pos);
        assertEquals(1, drops.size());
        assertEquals("minecraft:cave_spider", custom(drops.get(0)).getString("ofons_enchantments:spawner_type"));
        assertEquals(0, player.gameMode.droppedExperience);

        holding(player, drops.get(0)).gameMode.useItemOn(InteractionHand.MAIN_HAND, pos.below());
        assertEquals(EntityType.CAVE_SPIDER, ((SpawnerBlockEntity) level.getBlockEntity(pos)).getSpawner().getEntityType());
    }

    @Test
    void otherSpawnersAndToolsKeepTheNormalDrops() {
        BlockPos pos = new BlockPos(103, 100, 100);
        Object[][] cases = {{EntityType.PIG, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)},
                {EntityType.ZOMBIE, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 1)},
                {EntityType.ZOMBIE, tool(Items.DIAMOND_AXE, Enchantments.SILK_TOUCH, 2)}};
        for (Object[] c : cases) {
            level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
            ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId((EntityType<?>) c[0], level.random);
            holding(player, (ItemStack) c[1]).gameMode.destroyBlock(pos);
            assertTrue(pickUp(pos).isEmpty());
            assertTrue(player.gameMode.droppedExperience >= 15 && player.gameMode.droppedExperience <= 43);
        }
        level.setBlock(pos, Blocks.BUDDING_AMETHYST.defaultBlockState(), 3);
        holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 1)).gameMode.destroyBlock(pos);
        assertTrue(pickUp(pos).isEmpty());
    }

    @Test
    void trialSpawnerTakesFiveMinutesOfOnePlayerAndIsPlacedBackInCooldown() {
        BlockPos pos = new BlockPos(105, 100, 100);
        level.setBlock(pos, Blocks.TRIAL_SPAWNER.defaultBlockState(), 3);
        CompoundTag data = ((TrialSpawnerBlockEntity) level.getBlockEntity(pos)).data();
        for (String key : RUN_STATE) {
            data.putLong(key, 1L);
        }
        data.putLong("cooldown_ends_at", 6400L);
        ServerPlayer other = join();
        holding(other, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2));
        holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)).gameMode.startDestroyBlock(pos);
        server.tickServer();
        other.gameMode.startDestroyBlock(pos);
        int ticks = 1;
        while (!player.chat.contains("[action bar] Trial Spawner extraction: 80%") && ticks < 5000) {
            server.tickServer();
            ticks++;
        }
        level.random.setSeed(0L);
        ticks += tickUntilBroken(pos);
        long brokenAt = level.getGameTime();

        assertTrue(ticks > 5990 && ticks < 6010, "ticks: " + ticks);
        assertEquals(List.of(20, 40, 60, 80, 100).stream().map(p -> "[action bar] Trial Spawner extraction: " + p + "%").toList(),
                player.chat.stream().filter(line -> line.contains("%")).toList());
        assertTrue(player.chat.contains("[action bar] Trial Spawner extraction successful!"));
        assertTrue(other.chat.contains("[action bar] Another player is already extracting this Trial Spawner."));
        leave(other);
        List<ItemStack> drops = pickUp(pos);
        assertEquals(1, drops.size());
        CompoundTag item = custom(drops.get(0));
        for (String key : RUN_STATE) {
            assertFalse(item.getCompound(TRIAL + "data").contains(key), key);
        }
        assertEquals(14, item.getCompound(TRIAL + "data").getInt("required_player_range"));
        assertEquals(6400L - brokenAt, item.getLong(TRIAL + "cooldown"));
        assertTrue(item.getBoolean(TRIAL + "extracted"));

        server.tickServer();
        holding(player, drops.get(0)).gameMode.useItemOn(InteractionHand.MAIN_HAND, pos.below());
        TrialSpawnerBlockEntity placed = (TrialSpawnerBlockEntity) level.getBlockEntity(pos);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(TrialSpawnerState.COOLDOWN, placed.getState());
        assertEquals(level.getGameTime() + 6400L - brokenAt, placed.data().getLong("cooldown_ends_at"));
        assertEquals(14, placed.data().getInt("required_player_range"));
    }

    @Test
    void firstExtractionRollsAndAnExtractedSpawnerMinesNormallyAndAlwaysSucceeds() {
        BlockPos pos = new BlockPos(107, 100, 100);
        holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2));
        level.setBlock(pos, Blocks.TRIAL_SPAWNER.defaultBlockState(), 3);
        level.random.setSeed(-1L);
        player.gameMode.destroyBlock(pos);
        assertTrue(pickUp(pos).isEmpty());
        assertTrue(player.chat.contains("[action bar] Trial Spawner extraction failed. The spawner was destroyed."));

        level.setBlock(pos, Blocks.TRIAL_SPAWNER.defaultBlockState(), 3);
        level.random.setSeed(0L);
        player.gameMode.destroyBlock(pos);
        holding(player, pickUp(pos).get(0)).gameMode.useItemOn(InteractionHand.MAIN_HAND, pos.below());
        player.chat.clear();
        holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2));
        level.random.setSeed(-1L);
        int ticks = mine(player, pos);
        assertTrue(ticks < 1000, "ticks: " + ticks);
        assertTrue(custom(pickUp(pos).get(0)).getBoolean(TRIAL + "extracted"));
        assertEquals(List.of(), player.chat);
    }

    @Test
    void anotherPlayerTakesOverATrialSpawnerOnlyAfterTheLeaseLapses() {
        BlockPos pos = new BlockPos(109, 100, 100);
        level.setBlock(pos, Blocks.TRIAL_SPAWNER.defaultBlockState(), 3);
        ServerPlayer other = join();
        String refusal = "[action bar] Another player is already extracting this Trial Spawner.";
        holding(player, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)).gameMode.startDestroyBlock(pos);
        server.tickServer();
        player.gameMode.abortDestroyBlock();
        holding(other, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 2)).gameMode.startDestroyBlock(pos);
        for (int i = 0; i < 12; i++) {
            server.tickServer();
        }
        assertEquals(1, other.chat.stream().filter(refusal::equals).count());
        player.gameMode.startDestroyBlock(pos);
        server.tickServer();
        assertTrue(player.chat.contains(refusal));
        leave(other);
    }

    @Test
    void silkTouchTomeIsRefusedOnAnItemThatAlreadyHasSilkTouchUnlessItIsAPickaxe() {
        Quark.load();
        ItemStack tome = AncientTomeItem.getEnchantedItemStack(level.registryAccess().holder(Enchantments.SILK_TOUCH).orElseThrow());
        AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
        anvil.setItem(1, 0, tome);
        anvil.setItem(0, 0, tool(Items.DIAMOND_AXE, Enchantments.SILK_TOUCH, 1));
        assertTrue(anvil.getItems().get(2).isEmpty());

        anvil.setItem(0, 0, tool(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 1));
        assertEquals(2, anvil.getItems().get(2).getEnchantmentLevel(level.registryAccess().holder(Enchantments.SILK_TOUCH).orElseThrow()));
        anvil.setItem(0, 0, tool(Items.DIAMOND_AXE, Enchantments.SHARPNESS, 1));
        assertEquals(1, anvil.getItems().get(2).getEnchantmentLevel(level.registryAccess().holder(Enchantments.SILK_TOUCH).orElseThrow()));
        anvil.setItem(1, 0, AncientTomeItem.getEnchantedItemStack(level.registryAccess().holder(Enchantments.SHARPNESS).orElseThrow()));
        anvil.setItem(0, 0, tool(Items.DIAMOND_AXE, Enchantments.SILK_TOUCH, 1));
        assertFalse(anvil.getItems().get(2).isEmpty());
    }
}
