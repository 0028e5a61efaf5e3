// Stand-in for Minecraft 1.21.1: the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level);
        this.minecraft = minecraft;
    }

    /**
     * Reads the instabuild ability, where the game's client player checks the game mode in its
     * player-list entry.
     */
    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    protected boolean isLocalPlayerEntity() {
        return true;
    }
}
