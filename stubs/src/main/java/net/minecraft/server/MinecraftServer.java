// Stand-in for Minecraft 1.21.1: the integrated server with one level (the overworld), its players and commands.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer implements CommandSource {
    private final RegistryAccess registryAccess;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    /** What the console was told. */
    public final List<String> consoleLog = new ArrayList<>();

    protected MinecraftServer() {
        Registry<Enchantment> enchantments = Enchantments.bootstrap();
        RegistryDataLoader.loadEnchantments(enchantments);
        registryAccess = new RegistryAccess(enchantments);
        overworld = new ServerLevel(this, Level.OVERWORLD, registryAccess);
    }

    /** Starts the server of a single-player world: builds its registries and levels, then its commands. */
    public static MinecraftServer startIntegrated() {
        MinecraftServer server = new MinecraftServer();
        // Posted once here, while the game posts it again each time data packs reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        return server;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, null, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleLog.add(message.getString());
    }

    /** One server tick. */
    public void tickServer() {
        // Only the overworld is ticked, while the game's tick also covers other levels,
        // connections and autosaving.
        overworld.tick();
    }
}
