// Stand-in for NeoForge 21.1: the context a payload handler runs in.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player on the server, the local player on the client. */
    Player player();
}
