/*
 * Keeps a per-player homing setting for Power in step between client and server. The client calls
 * request, which sends SetHomingEnabled. The server handler passes it to apply, which stores the
 * value with PowerSettings.setHomingEnabled and then calls sync. sync sends the stored value back
 * as SyncHomingEnabled, and the client handler records it with setClientHomingEnabled. The value
 * is stored against the player, not against a stack.
 */
package com.brimetra.ofonsenchantments.network;

import com.brimetra.ofonsenchantments.enchantment.PowerSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PowerNetwork {
    private PowerNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                SetHomingEnabled.TYPE,
                SetHomingEnabled.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        apply(player, payload);
                    }
                }
        );
        // The client side takes any nonzero value as enabled, while the server's apply accepts
        // only 0 or 1.
        registrar.playToClient(
                SyncHomingEnabled.TYPE,
                SyncHomingEnabled.STREAM_CODEC,
                (payload, context) -> PowerSettings.setClientHomingEnabled(payload.enabled() != 0)
        );
    }

    public static boolean apply(ServerPlayer player, SetHomingEnabled payload) {
        if (payload.enabled() != 0 && payload.enabled() != 1) {
            return false;
        }
        if (player.isSpectator() || !player.isAlive()) {
            return false;
        }
        // The main-hand item must be eligible, but no slot or open-menu check is made, so the
        // setting can change while a container is open.
        if (!PowerSettings.eligible(player.getMainHandItem())) {
            return false;
        }

        PowerSettings.setHomingEnabled(player, payload.enabled() == 1);
        // sync runs after the write and reads the stored value, not the payload, so the client
        // ends up with what the server kept.
        sync(player);
        return true;
    }

    public static void request(boolean enabled) {
        PacketDistributor.sendToServer(new SetHomingEnabled(enabled ? 1 : 0));
    }

    /**
     * This method is public and independent of any request, so it can push the current server
     * value to the client at any time.
     */
    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncHomingEnabled(PowerSettings.homingEnabled(player) ? 1 : 0));
    }

    public record SetHomingEnabled(int enabled) implements CustomPacketPayload {
        public static final Type<SetHomingEnabled> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "power_homing_enabled")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetHomingEnabled> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SetHomingEnabled::enabled,
                SetHomingEnabled::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SyncHomingEnabled(int enabled) implements CustomPacketPayload {
        public static final Type<SyncHomingEnabled> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "power_homing_sync")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncHomingEnabled> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SyncHomingEnabled::enabled,
                SyncHomingEnabled::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
