/*
 * Registers the /oe command tree. Under /oe power homing, any player can read or flip their own
 * Power VI homing flag, which is stored through PowerSettings and pushed to that player's client
 * through PowerNetwork. Under /oe trialspawner extract, an operator casts a ray from their view
 * and asks SilkTouchTwoHandler to flag the Trial Spawner they hit. Each handler returns 1 on
 * success and 0 on failure, the count Brigadier hands back to the command source.
 */
package com.brimetra.ofonsenchantments;

import com.mojang.brigadier.CommandDispatcher;
import com.brimetra.ofonsenchantments.enchantment.PowerSettings;
import com.brimetra.ofonsenchantments.enchantment.SilkTouchTwoHandler;
import com.brimetra.ofonsenchantments.network.PowerNetwork;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Small administrative and test affordance. Toggles Power VI homing for the
 * calling player and lets an operator mark the looked-at Trial Spawner as
 * already extracted for Silk Touch II.
 */
public final class TrialSpawnerAdminCommand {
	/**
	 * Reach of the look ray in blocks; the failure message prints it cast to int, so a value of
	 * 8.0 shows as "8".
	 */
	private static final double LOOK_DISTANCE = 8.0D;

	private TrialSpawnerAdminCommand() {
	}

	public static void onRegisterCommands(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("oe")
				.then(Commands.literal("power")
						.then(Commands.literal("homing")
								.then(Commands.literal("status")
										.executes(context -> homingStatus(context.getSource())))
								.then(Commands.literal("on")
										.executes(context -> setHoming(context.getSource(), true)))
								.then(Commands.literal("off")
										.executes(context -> setHoming(context.getSource(), false)))))
				.then(Commands.literal("trialspawner")
						.requires(source -> source.hasPermission(2))
						.then(Commands.literal("extract")
								.executes(context -> markLookedAtSpawner(context.getSource())))));
	}

	/**
	 * Returns 1 when homing is on and 0 when it is off, so the result doubles as the flag for
	 * command blocks or functions that read it.
	 */
	private static int homingStatus(CommandSourceStack source) {
		final ServerPlayer player;
		// Console and command-block sources have no player, so they get a failure message and a
		// result of 0.
		try {
			player = source.getPlayerOrException();
		} catch (Exception exception) {
			source.sendFailure(Component.literal("This command must be run by a player."));
			return 0;
		}
		final boolean enabled = PowerSettings.homingEnabled(player);
		source.sendSuccess(() -> Component.literal("Power VI homing is " + (enabled ? "ON" : "OFF") + "."), false);
		return enabled ? 1 : 0;
	}

	private static int setHoming(CommandSourceStack source, boolean enabled) {
		final ServerPlayer player;
		try {
			player = source.getPlayerOrException();
		} catch (Exception exception) {
			source.sendFailure(Component.literal("This command must be run by a player."));
			return 0;
		}
		// The flag is saved first and then synced, so the client receives the new value rather
		// than the old one.
		PowerSettings.setHomingEnabled(player, enabled);
		PowerNetwork.sync(player);
		source.sendSuccess(() -> Component.literal("Power VI homing set to " + (enabled ? "ON" : "OFF") + "."), false);
		return 1;
	}

	private static int markLookedAtSpawner(CommandSourceStack source) {
		final ServerPlayer player;
		try {
			player = source.getPlayerOrException();
		} catch (Exception exception) {
			source.sendFailure(Component.literal("This command must be run by a player looking at a Trial Spawner."));
			return 0;
		}

		// Casts a ray from the player's eyes up to LOOK_DISTANCE blocks, using partial tick 1.0
		// and ignoring fluids.
		HitResult hit = player.pick(LOOK_DISTANCE, 1.0F, false);
		if (!(hit instanceof BlockHitResult blockHit)) {
			source.sendFailure(Component.literal("Look directly at a Trial Spawner within " + (int) LOOK_DISTANCE
					+ " blocks."));
			return 0;
		}

		ServerLevel level = player.serverLevel();
		BlockPos pos = blockHit.getBlockPos();
		// The hit must land on a Trial Spawner block itself; any other block fails with the same
		// message as a non-block hit.
		if (!level.getBlockState(pos).is(Blocks.TRIAL_SPAWNER)) {
			source.sendFailure(Component.literal("Look directly at a Trial Spawner within " + (int) LOOK_DISTANCE
					+ " blocks."));
			return 0;
		}
		// A false result from the handler means the spawner could not be flagged, and it is
		// reported as a separate failure.
		if (!SilkTouchTwoHandler.markTrialSpawnerPreviouslyExtracted(level, pos)) {
			source.sendFailure(Component.literal("That Trial Spawner could not be marked as extracted."));
			return 0;
		}
		source.sendSuccess(() -> Component.literal("Trial Spawner marked as already extracted. Its next "
				+ "Silk Touch II relocation is fast and guaranteed."), false);
		return 1;
	}
}
