// Stand-in for Minecraft 1.21.1: a vanilla packet, handled by the receiving side's player.
package net.minecraft.network.protocol;

import net.minecraft.world.entity.player.Player;

public interface Packet<T> {
    /** Applies the packet on the client, to the receiving player's world. */
    void handle(Player clientPlayer);
}
