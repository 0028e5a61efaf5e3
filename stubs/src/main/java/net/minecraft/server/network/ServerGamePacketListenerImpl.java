// Stand-in for Minecraft 1.21.1: a server player's connection; vanilla packets reach the client player at once.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public class ServerGamePacketListenerImpl {
    private Player clientPlayer;
    /** Every packet sent, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();

    /** The player on the client end of this connection, or null without a client. */
    public Player clientPlayer() {
        return clientPlayer;
    }

    public void setClientPlayer(Player clientPlayer) {
        this.clientPlayer = clientPlayer;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        if (clientPlayer != null) {
            packet.handle(clientPlayer);
        }
    }
}
