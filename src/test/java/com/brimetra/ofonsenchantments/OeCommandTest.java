package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.brimetra.ofonsenchantments.enchantment.PowerSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /oe commands: issue 4, jobs 1 and 2. */
class OeCommandTest {
    private static final String LOOK = "Look directly at a Trial Spawner within 8 blocks.";
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        server = FMLLoader.server;
        level = server.overworld();
    }

    private static int run(ServerPlayer player, String command, String reply) {
        player.chat.clear();
        int result = server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        assertEquals(List.of(reply), player.chat);
        return result;
    }

    @Test
    void homingToggleIsStoredSyncedAndCarriedOverRespawn() {
        ServerPlayer player = FMLLoader.player;
        assertEquals(1, run(player, "/oe power homing status", "Power VI homing is ON."));
        assertEquals(1, run(player, "/oe power homing off", "Power VI homing set to OFF."));
        assertFalse(PowerSettings.clientHomingEnabled());
        assertEquals(0, run(player, "/oe power homing status", "Power VI homing is OFF."));

        ServerPlayer newcomer = new ServerPlayer(server, level);
        newcomer.connection.setClientPlayer(FMLLoader.minecraft.player);
        server.getPlayerList().placeNewPlayer(newcomer);
        assertTrue(PowerSettings.clientHomingEnabled());
        server.getPlayerList().getPlayers().remove(newcomer);
        newcomer.discard();

        ServerPlayer respawned = server.getPlayerList().respawn(player, false);
        FMLLoader.player = respawned;
        assertFalse(PowerSettings.clientHomingEnabled());
        assertEquals(0, run(respawned, "/oe power homing status", "Power VI homing is OFF."));
        assertEquals(1, run(respawned, "/oe power homing on", "Power VI homing set to ON."));
        assertTrue(PowerSettings.clientHomingEnabled());
    }

    @Test
    void consoleIsRefused() {
        for (String command : List.of("oe power homing status", "oe power homing on", "oe trialspawner extract")) {
            server.consoleLog.clear();
            assertEquals(0, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
            assertTrue(server.consoleLog.get(0).startsWith("This command must be run by a player"), server.consoleLog::toString);
        }
    }

    private static ServerPlayer lookingAt(BlockPos eyeLevelTarget) {
        ServerPlayer player = FMLLoader.player;
        player.setPos(eyeLevelTarget.getX() + 0.5, eyeLevelTarget.getY() + 0.5 - player.getEyeHeight(), 0.5);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        return player;
    }

    @Test
    void operatorMarksTheTrialSpawnerInSight() {
        BlockPos spawner = new BlockPos(3000, 70, 5);
        level.setBlockAndUpdate(spawner, Blocks.TRIAL_SPAWNER.defaultBlockState());
        assertEquals(1, run(lookingAt(spawner), "oe trialspawner extract",
                "Trial Spawner marked as already extracted. Its next Silk Touch II relocation is fast and guaranteed."));
        assertTrue(level.getBlockEntity(spawner).getPersistentData().getBoolean("ofons_enchantments:trial_spawner_extracted"));
    }

    @Test
    void extractNeedsASpawnerInReachAndPermissionTwo() {
        BlockPos stone = new BlockPos(3010, 70, 3);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        assertEquals(0, run(lookingAt(stone), "oe trialspawner extract", LOOK));
        BlockPos far = new BlockPos(3020, 70, 9);
        level.setBlockAndUpdate(far, Blocks.TRIAL_SPAWNER.defaultBlockState());
        assertEquals(0, run(lookingAt(far), "oe trialspawner extract", LOOK));
        assertFalse(level.getBlockEntity(far).getPersistentData().getBoolean("ofons_enchantments:trial_spawner_extracted"));

        BlockPos near = new BlockPos(3030, 70, 4);
        level.setBlockAndUpdate(near, Blocks.TRIAL_SPAWNER.defaultBlockState());
        ServerPlayer player = lookingAt(near);
        player.setPermissionLevel(1);
        assertEquals(0, run(player, "oe trialspawner extract", "Unknown or incomplete command at position 3: oe <--[HERE]"));
        player.setPermissionLevel(4);
        assertFalse(level.getBlockEntity(near).getPersistentData().getBoolean("ofons_enchantments:trial_spawner_extracted"));
    }
}
