// Stand-in for NeoForge 21.1: sends a payload to the other side of the single-player game, through its codec.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client: the server's copy of the local player handles it. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        deliver(PayloadRegistrar.TO_SERVER, payload, minecraft.getSingleplayerServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.connection.clientPlayer() == minecraft.player).findFirst().orElseThrow());
    }

    /** From the server: the client of that player handles it, when one is connected. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player clientPlayer = player.connection.clientPlayer();
        if (clientPlayer != null) {
            deliver(PayloadRegistrar.TO_CLIENT, payload, clientPlayer);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<net.minecraft.resources.ResourceLocation,
            PayloadRegistrar.Registration<?>> handlers, CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) handlers.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        registration.handler().handle(decoded, () -> receiver);
    }
}
