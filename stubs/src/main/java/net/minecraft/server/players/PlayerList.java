// Stand-in for Minecraft 1.21.1: the players on the server; joining posts the login event, respawning the clone event.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Replaces the player by a new entity (after death, or on leaving the End), posting PlayerEvent.Clone. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory) {
        boolean wasDeath = !player.isAlive();
        player.discard();
        players.remove(player);
        ServerPlayer replacement = new ServerPlayer(server, player.serverLevel());
        replacement.setId(player.getId());
        replacement.setUUID(player.getUUID());
        replacement.setGameMode(player.gameMode());
        replacement.setPermissionLevel(player.getPermissionLevel());
        if (keepInventory || !wasDeath) {
            // Only the inventory, game mode and permission carry over here, while the game also
            // copies the ender chest and, when items are kept, experience.
            replacement.getInventory().replaceWith(player.getInventory());
        }
        replacement.connection.setClientPlayer(player.connection.clientPlayer());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(replacement, player, wasDeath));
        players.add(replacement);
        replacement.serverLevel().addFreshEntity(replacement);
        return replacement;
    }
}
