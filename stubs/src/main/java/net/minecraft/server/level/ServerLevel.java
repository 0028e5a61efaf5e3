// Stand-in for Minecraft 1.21.1: a level on the server.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /**
     * Minecraft's constructor also needs storage, level data and spawners.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(false, dimension, registryAccess);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }
}
