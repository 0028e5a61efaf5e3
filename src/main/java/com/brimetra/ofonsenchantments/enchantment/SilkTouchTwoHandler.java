/*
 * Adds behaviour for pickaxes with silk touch of level 2 or higher. Breaking budding amethyst,
 * trial spawners and allow-listed mob spawners makes the block itself drop, with spawner state
 * written into the item's custom data. Trial spawners break very slowly, are gated by an
 * extraction tracker, and on a first extraction have a coin-flip chance of being destroyed.
 * Placing such an item restores the state, using either the held stack or data captured on the
 * preceding right-click and kept per player in a weak map. An anvil rule cancels some combinations
 * of a silk touch tome with non-pickaxe items.
 */
package com.brimetra.ofonsenchantments.enchantment;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class SilkTouchTwoHandler {
    /**
     * Minimum level checked with >=, so higher silk touch levels also qualify.
     */
    private static final int SILK_TOUCH_TWO = 2;
    /**
     * Id of the data component holding the tome's enchantments, looked up at runtime in
     * isQuarkSilkTouchTome.
     */
    private static final ResourceLocation QUARK_TOME_ENCHANTMENTS = ResourceLocation.fromNamespaceAndPath("quark", "tome_enchantments");
    private static final String SPAWNER_TYPE_KEY = "ofons_enchantments:spawner_type";
    private static final String TRIAL_SPAWNER_DATA_KEY = "ofons_enchantments:trial_spawner_data";
    /**
     * Holds the remaining cooldown in ticks rather than an absolute time, because game time
     * differs when the item is placed.
     */
    private static final String TRIAL_SPAWNER_COOLDOWN_KEY = "ofons_enchantments:trial_spawner_cooldown";
    private static final String TRIAL_SPAWNER_EXTRACTED_KEY = "ofons_enchantments:trial_spawner_extracted";
    /**
     * Intended mining time for a trial spawner, in ticks; see onTrialSpawnerBreakSpeed for how the
     * speed is derived.
     */
    private static final float TRIAL_EXTRACTION_TICKS = 6000.0F;

    /**
     * Right-click captures consumed by onSpawnerPlaced. They act as a fallback when neither hand
     * yields trial spawner data at the moment of placement.
     */
    private static final Map<ServerPlayer, PendingTrialSpawnerPlacement> PENDING_TRIAL_PLACEMENTS = new WeakHashMap<>();

    private SilkTouchTwoHandler() {
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        ItemStack tool = event.getTool();
        // Tools that don't qualify leave the vanilla drops untouched.
        if (!tool.is(ItemTags.PICKAXES) || !hasSilkTouchTwo(tool, event.getLevel())) {
            return;
        }

        if (event.getState().is(Blocks.BUDDING_AMETHYST)) {
            // Clearing the list and the XP makes the budding amethyst block the sole drop.
            event.getDrops().clear();
            event.setDroppedExperience(0);
            event.getDrops().add(dropAt(event.getLevel(), event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), new ItemStack(Blocks.BUDDING_AMETHYST)));
            return;
        }

        if (event.getState().is(Blocks.TRIAL_SPAWNER)) {
            if (!(event.getBlockEntity() instanceof TrialSpawnerBlockEntity trialSpawnerBlockEntity)) {
                return;
            }

            boolean previouslyExtracted = isPreviouslyExtracted(trialSpawnerBlockEntity);
            // Tracker state for this position is released whatever the outcome of the roll.
            TrialSpawnerExtractionTracker.release(event.getLevel(), event.getPos());
            event.getDrops().clear();
            event.setDroppedExperience(0);

            // A first extraction fails when nextBoolean is false, which is half the time, and
            // leaves no drop. A spawner that was extracted before always drops.
            if (!previouslyExtracted && !event.getLevel().getRandom().nextBoolean()) {
                if (event.getBreaker() instanceof ServerPlayer player) {
                    player.displayClientMessage(Component.literal("Trial Spawner extraction failed. The spawner was destroyed.")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }

            CompoundTag trialData = trialSpawnerBlockEntity.saveWithoutMetadata(event.getLevel().registryAccess());
            // Must be read before sanitizing, which removes this key. For example, an end time of
            // 12000 at game time 11000 stores 1000; a cooldown that has already ended clamps to 0.
            long cooldownRemaining = Math.max(0L, trialData.getLong("cooldown_ends_at") - event.getLevel().getGameTime());
            // Strips per-session state (players, current mobs, pending spawns, loot in progress),
            // so the item carries only the spawner's configuration.
            sanitizeTrialSpawnerData(trialData);
            ItemStack spawnerStack = new ItemStack(Blocks.TRIAL_SPAWNER);
            CompoundTag markerData = new CompoundTag();
            markerData.put(TRIAL_SPAWNER_DATA_KEY, trialData);
            markerData.putLong(TRIAL_SPAWNER_COOLDOWN_KEY, cooldownRemaining);
            // Marks the item so a spawner placed from it skips the chance roll next time.
            markerData.putBoolean(TRIAL_SPAWNER_EXTRACTED_KEY, true);
            spawnerStack.set(DataComponents.CUSTOM_DATA, CustomData.of(markerData));
            event.getDrops().add(dropAt(event.getLevel(), event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), spawnerStack));

            if (!previouslyExtracted && event.getBreaker() instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Trial Spawner extraction successful!")
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return;
        }

        if (!event.getState().is(Blocks.SPAWNER)) {
            return;
        }

        if (!(event.getBlockEntity() instanceof SpawnerBlockEntity spawnerBlockEntity)) {
            return;
        }

        BaseSpawner spawner = spawnerBlockEntity.getSpawner();
        // The display entity reveals the spawner's mob type; a spawner with no type yields null
        // and keeps its vanilla drops.
        Entity displayEntity = spawner.getOrCreateDisplayEntity(event.getLevel(), event.getPos());
        if (displayEntity == null) {
            return;
        }

        // Types not on the allow-list return null, leaving the vanilla drops.
        String entityId = approvedSpawnerType(displayEntity.getType());
        if (entityId == null) {
            return;
        }

        ItemStack spawnerStack = new ItemStack(Blocks.SPAWNER);
        CompoundTag markerData = new CompoundTag();
        markerData.putString(SPAWNER_TYPE_KEY, entityId);
        spawnerStack.set(DataComponents.CUSTOM_DATA, CustomData.of(markerData));
        // Drops are replaced only after every check has passed.
        event.getDrops().clear();
        event.setDroppedExperience(0);
        event.getDrops().add(dropAt(event.getLevel(), event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), spawnerStack));
    }

    @SubscribeEvent
    public static void onTrialSpawnerBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!event.getState().is(Blocks.TRIAL_SPAWNER)) {
            return;
        }

        Player player = event.getEntity();
        ItemStack tool = player.getMainHandItem();
        // The tool is the main-hand item here, whereas onBlockDrops uses the event's tool.
        if (!tool.is(ItemTags.PICKAXES) || !hasSilkTouchTwo(tool, player.level())) {
            return;
        }

        BlockPos pos = event.getPosition().orElse(null);
        // With no position the block can't be mined at all, and the player's tracker state is
        // reset.
        if (pos == null) {
            if (player instanceof ServerPlayer serverPlayer) {
                TrialSpawnerExtractionTracker.reset(serverPlayer);
            }
            event.setNewSpeed(0.0F);
            return;
        }

        TrialSpawnerBlockEntity trialSpawnerBlockEntity = player.level().getBlockEntity(pos) instanceof TrialSpawnerBlockEntity trial ? trial : null;
        boolean previouslyExtracted = trialSpawnerBlockEntity != null && isPreviouslyExtracted(trialSpawnerBlockEntity);
        // A spawner that was extracted before keeps its normal break speed and needs no tracker.
        if (previouslyExtracted) {
            if (player instanceof ServerPlayer serverPlayer) {
                TrialSpawnerExtractionTracker.reset(serverPlayer);
            }
            return;
        }

        // Tracker gating runs only on the server; on the client this is skipped and the slowed
        // speed below applies.
        if (player instanceof ServerPlayer serverPlayer && player.level() instanceof ServerLevel serverLevel) {
            boolean canExtract = TrialSpawnerExtractionTracker.update(serverPlayer, serverLevel, pos);
            if (!canExtract) {
                event.setNewSpeed(0.0F);
                return;
            }
        }

        float hardness = event.getState().getDestroySpeed(player.level(), pos);
        // A hardness of zero or below (unbreakable) gives zero speed.
        if (hardness <= 0.0F) {
            event.setNewSpeed(0.0F);
            return;
        }

        // Per-tick break progress for a harvesting tool is speed ÷ hardness ÷ 30, so each tick
        // adds 1/6000 whatever the hardness. For example, hardness 50 gives speed 0.25 and 0.25 ÷
        // 50 ÷ 30 = 1/6000.
        event.setNewSpeed((hardness * 30.0F) / TRIAL_EXTRACTION_TICKS);
    }

    @SubscribeEvent
    public static void onTrialSpawnerRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        TrialSpawnerItemData trialData = readTrialSpawnerData(event.getItemStack());
        if (trialData == null) {
            // Right-clicking with any other stack clears the capture, so stale data can't reach a
            // later placement.
            PENDING_TRIAL_PLACEMENTS.remove(player);
            return;
        }

        // Stored with the current game time for the age check in onSpawnerPlaced.
        PENDING_TRIAL_PLACEMENTS.put(player, new PendingTrialSpawnerPlacement(copyTrialSpawnerData(trialData), level.getGameTime()));
    }

    @SubscribeEvent
    public static void onSpawnerPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (event.getPlacedBlock().is(Blocks.TRIAL_SPAWNER)) {
            // The held stack is preferred, main hand before off hand.
            TrialSpawnerItemData trialData = readTrialSpawnerData(player.getMainHandItem());
            if (trialData == null) {
                trialData = readTrialSpawnerData(player.getOffhandItem());
            }

            // The pending capture is removed on every trial spawner placement, whether it is used
            // or not.
            PendingTrialSpawnerPlacement pending = PENDING_TRIAL_PLACEMENTS.remove(player);
            // The fallback is used only if it was captured 0–2 ticks earlier. A capture at 500 is
            // used for a placement at 502 but not at 503, and a negative age is rejected.
            if (trialData == null && pending != null && level.getGameTime() - pending.gameTime() >= 0) {
                if (level.getGameTime() - pending.gameTime() <= 2) {
                    trialData = pending.data();
                }
            }

            if (trialData == null) {
                return;
            }

            if (!(level.getBlockEntity(event.getPos()) instanceof TrialSpawnerBlockEntity trialSpawnerBlockEntity)) {
                return;
            }

            // The copy is sanitized again so any per-session keys are dropped, then the end time
            // is rebuilt from the remaining ticks: 1000 remaining placed at time 20000 ends at
            // 21000.
            CompoundTag tagToLoad = trialData.tag().copy();
            sanitizeTrialSpawnerData(tagToLoad);
            tagToLoad.putLong("cooldown_ends_at", level.getGameTime() + Math.max(0L, trialData.cooldown()));
            trialSpawnerBlockEntity.loadCustomOnly(tagToLoad, level.registryAccess());
            if (trialData.extracted()) {
                // Carries the flag onto the new block entity so a later break skips the chance
                // roll.
                trialSpawnerBlockEntity.getPersistentData().putBoolean(TRIAL_SPAWNER_EXTRACTED_KEY, true);
            }
            // The placed spawner starts in cooldown with the restored end time.
            trialSpawnerBlockEntity.setState(level, TrialSpawnerState.COOLDOWN);
            trialSpawnerBlockEntity.setChanged();
            level.sendBlockUpdated(event.getPos(), event.getPlacedBlock(), event.getPlacedBlock(), 3);
            return;
        }

        if (!event.getPlacedBlock().is(Blocks.SPAWNER)) {
            return;
        }

        // Only ids on the allow-list parse to a type, main hand first.
        EntityType<?> type = readApprovedSpawnerType(player.getMainHandItem());
        if (type == null) {
            type = readApprovedSpawnerType(player.getOffhandItem());
        }
        if (type == null) {
            return;
        }

        if (!(level.getBlockEntity(event.getPos()) instanceof SpawnerBlockEntity spawnerBlockEntity)) {
            return;
        }

        // Sets the spawned mob on the newly placed spawner, then marks it changed and syncs it.
        spawnerBlockEntity.setEntityId(type, level.getRandom());
        spawnerBlockEntity.setChanged();
        level.sendBlockUpdated(event.getPos(), event.getPlacedBlock(), event.getPlacedBlock(), 3);
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Pickaxes are exempt; the cancel below applies only to other left-hand items.
        if (left.is(ItemTags.PICKAXES)) {
            return;
        }

        if (!isQuarkSilkTouchTome(right, event.getPlayer())) {
            return;
        }

        Holder<Enchantment> silkTouch = event.getPlayer().level().registryAccess().holder(Enchantments.SILK_TOUCH).orElse(null);
        // Cancels when the left item already has silk touch at level 1 or higher in its crafting
        // enchantments, which for enchanted books are the stored ones.
        if (silkTouch != null && EnchantmentHelper.getEnchantmentsForCrafting(left).getLevel(silkTouch) >= 1) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Returns false when silk touch is not in the registry.
     */
    private static boolean hasSilkTouchTwo(ItemStack stack, Level level) {
        return level.registryAccess().holder(Enchantments.SILK_TOUCH)
                .map(holder -> stack.getEnchantmentLevel(holder) >= SILK_TOUCH_TWO)
                .orElse(false);
    }

    private static boolean isQuarkSilkTouchTome(ItemStack stack, Player player) {
        // The tome is matched by its description id, so no item class from that mod is referenced.
        if (!"item.quark.ancient_tome".equals(stack.getItem().getDescriptionId())) {
            return false;
        }

        DataComponentType<?> enchantmentsComponent = BuiltInRegistries.DATA_COMPONENT_TYPE.get(QUARK_TOME_ENCHANTMENTS);
        // Returns false when no component type is registered under that id.
        if (enchantmentsComponent == null) {
            return false;
        }

        // The wildcard component type yields Object; the instanceof check below confirms it holds
        // ItemEnchantments.
        Object enchantmentComponent = getUnchecked(stack, enchantmentsComponent);
        if (!(enchantmentComponent instanceof ItemEnchantments itemEnchantments)) {
            return false;
        }

        return player.level().registryAccess().holder(Enchantments.SILK_TOUCH)
                .map(holder -> itemEnchantments.getLevel(holder) > 0)
                .orElse(false);
    }

    private static ItemEntity dropAt(ServerLevel level, int x, int y, int z, ItemStack stack) {
        // Centres the drop in the block: position (10, 64, -3) drops at (10.5, 64.5, -2.5).
        return new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack);
    }

    private static Object getUnchecked(ItemStack stack, DataComponentType<?> type) {
        return stack.get(type);
    }

    /**
     * Allow-list mapping types to the id strings written on the item; readApprovedSpawnerType is
     * its inverse, so the two must change together.
     */
    private static String approvedSpawnerType(EntityType<?> type) {
        if (type == EntityType.ZOMBIE) {
            return "minecraft:zombie";
        }
        if (type == EntityType.SKELETON) {
            return "minecraft:skeleton";
        }
        if (type == EntityType.SPIDER) {
            return "minecraft:spider";
        }
        if (type == EntityType.CAVE_SPIDER) {
            return "minecraft:cave_spider";
        }
        if (type == EntityType.HUSK) {
            return "minecraft:husk";
        }
        if (type == EntityType.PILLAGER) {
            return "minecraft:pillager";
        }
        return null;
    }

    private static EntityType<?> readApprovedSpawnerType(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        String id = customData.copyTag().getString(SPAWNER_TYPE_KEY);
        // A missing or unknown id falls to default and yields null.
        return switch (id) {
            case "minecraft:zombie" -> EntityType.ZOMBIE;
            case "minecraft:skeleton" -> EntityType.SKELETON;
            case "minecraft:spider" -> EntityType.SPIDER;
            case "minecraft:cave_spider" -> EntityType.CAVE_SPIDER;
            case "minecraft:husk" -> EntityType.HUSK;
            case "minecraft:pillager" -> EntityType.PILLAGER;
            default -> null;
        };
    }

    /**
     * Returns false when no trial spawner block entity is at pos. Otherwise it sets the extracted
     * flag, syncs the block and releases tracker state for that position.
     */
    public static boolean markTrialSpawnerPreviouslyExtracted(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof TrialSpawnerBlockEntity trialSpawnerBlockEntity)) {
            return false;
        }

        trialSpawnerBlockEntity.getPersistentData().putBoolean(TRIAL_SPAWNER_EXTRACTED_KEY, true);
        trialSpawnerBlockEntity.setChanged();
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        TrialSpawnerExtractionTracker.release(level, pos);
        return true;
    }

    private static boolean isPreviouslyExtracted(TrialSpawnerBlockEntity trialSpawnerBlockEntity) {
        return trialSpawnerBlockEntity.getPersistentData().getBoolean(TRIAL_SPAWNER_EXTRACTED_KEY);
    }

    /**
     * Also removes cooldown_ends_at; callers record or rebuild the cooldown separately.
     */
    private static void sanitizeTrialSpawnerData(CompoundTag tag) {
        tag.remove("registered_players");
        tag.remove("current_mobs");
        tag.remove("next_mob_spawns_at");
        tag.remove("total_mobs_spawned");
        tag.remove("spawn_data");
        tag.remove("ejecting_loot_table");
        tag.remove("cooldown_ends_at");
    }

    /**
     * Returns null unless the custom data holds a compound under the data key. The cooldown is
     * clamped to zero or above, and a missing extracted flag reads false.
     */
    private static TrialSpawnerItemData readTrialSpawnerData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        CompoundTag root = customData.copyTag();
        if (!root.contains(TRIAL_SPAWNER_DATA_KEY, Tag.TAG_COMPOUND)) {
            return null;
        }

        return new TrialSpawnerItemData(
                root.getCompound(TRIAL_SPAWNER_DATA_KEY).copy(),
                Math.max(0L, root.getLong(TRIAL_SPAWNER_COOLDOWN_KEY)),
                root.getBoolean(TRIAL_SPAWNER_EXTRACTED_KEY)
        );
    }

    /**
     * Deep-copies the tag so the pending capture doesn't share it with the caller.
     */
    private static TrialSpawnerItemData copyTrialSpawnerData(TrialSpawnerItemData data) {
        return new TrialSpawnerItemData(data.tag().copy(), data.cooldown(), data.extracted());
    }

    /**
     * Trial spawner state read from an item: sanitized block entity data, remaining cooldown
     * ticks, and whether it was extracted before.
     */
    private record TrialSpawnerItemData(CompoundTag tag, long cooldown, boolean extracted) {
    }

    /**
     * A right-click capture plus the game time it was taken, used for the two-tick freshness
     * window.
     */
    private record PendingTrialSpawnerPlacement(TrialSpawnerItemData data, long gameTime) {
    }
}
