// Stand-in for Minecraft 1.21.1: a player breaking (mining progress per tick, drops, experience) and placing blocks on the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private BlockPos destroyPos;
    private float destroyProgress;
    /** Experience the last broken block dropped: the stand-in has no experience orbs. */
    public int droppedExperience;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The attack button pressed on a block: mining starts from no progress. */
    public void startDestroyBlock(BlockPos pos) {
        destroyPos = pos;
        destroyProgress = 0.0F;
    }

    public void abortDestroyBlock() {
        destroyPos = null;
    }

    /** While mining, each tick adds dig speed / hardness / 30; at 1 the block breaks. */
    public void tick() {
        if (destroyPos == null) {
            return;
        }
        BlockState state = player.level().getBlockState(destroyPos);
        if (state.isAir()) {
            destroyPos = null;
            return;
        }
        destroyProgress += player.getDigSpeed(state, destroyPos) / state.getDestroySpeed(player.level(), destroyPos) / 30.0F;
        if (destroyProgress >= 1.0F) {
            BlockPos pos = destroyPos;
            destroyPos = null;
            destroyBlock(pos);
        }
    }

    /** Removes the block, then posts BlockDropsEvent with its default drops and experience and spawns what is left. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.removeBlock(pos, false);
        List<ItemEntity> drops = new ArrayList<>();
        if (!state.is(Blocks.BUDDING_AMETHYST) && !state.is(Blocks.SPAWNER) && !state.is(Blocks.TRIAL_SPAWNER)) {
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock())));
        }
        int experience = state.is(Blocks.SPAWNER) ? 15 + level.random.nextInt(15) + level.random.nextInt(15) : 0;
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, state, blockEntity, drops, player,
                player.getMainHandItem(), experience));
        droppedExperience = 0;
        if (!event.isCanceled()) {
            event.getDrops().forEach(level::addFreshEntity);
            droppedExperience = event.getDroppedExperience();
        }
        return true;
    }

    /** A right click on a block: RightClickBlock, then a held block item is set above it and EntityPlaceEvent posted; the stack shrinks after. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos clicked) {
        ServerLevel level = player.serverLevel();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, clicked)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = player.getItemInHand(hand);
        Block block = Block.byItem(stack.getItem());
        BlockPos pos = clicked.above();
        if (stack.isEmpty() || block == null || !level.getBlockState(pos).isAir()) {
            return InteractionResult.PASS;
        }
        level.setBlock(pos, block.defaultBlockState(), 11);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.defaultBlockState(), level.getBlockState(clicked),
                player)).isCanceled()) {
            level.removeBlock(pos, false);
            return InteractionResult.FAIL;
        }
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
