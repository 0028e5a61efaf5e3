/*
 * Carries a client request to turn a held item's Fire Aspect setting on or off, and applies it on
 * the server. request builds a SetEnabled payload with the hotbar slot and 1 or 0. register binds
 * that payload to a server handler, which calls apply for server players. apply checks the values
 * and the player's state, writes through FireAspectSettings.setEnabled on the main-hand stack, and
 * then broadcasts the inventory so the client sees the changed stack.
 */
package com.brimetra.ofonsenchantments.network;

import com.brimetra.ofonsenchantments.enchantment.FireAspectSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FireAspectNetwork {
    private FireAspectNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                SetEnabled.TYPE,
                SetEnabled.STREAM_CODEC,
                (payload, context) -> {
                    // A request whose context player is not a ServerPlayer is dropped without a
                    // reply.
                    if (context.player() instanceof ServerPlayer player) {
                        apply(player, payload);
                    }
                }
        );
    }

    /**
     * Returns true only when setEnabled succeeded. Each failed check returns false before anything
     * is written, and the handler ignores the result.
     */
    public static boolean apply(ServerPlayer player, SetEnabled payload) {
        if (payload.enabled() != 0 && payload.enabled() != 1) {
            return false;
        }
        if (payload.slot() < 0 || payload.slot() > 8) {
            return false;
        }
        if (player.isSpectator() || !player.isAlive()) {
            return false;
        }
        // The change is allowed only with no other container open, and only when the client's slot
        // is the selected hotbar slot. This makes the change land on the stack the client was
        // holding.
        if (player.containerMenu != player.inventoryMenu) {
            return false;
        }
        if (player.getInventory().selected != payload.slot()) {
            return false;
        }

        ItemStack stack = player.getMainHandItem();
        if (!FireAspectSettings.setEnabled(stack, payload.enabled() == 1)) {
            return false;
        }
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    public static void request(int slot, boolean enabled) {
        if (slot < 0 || slot > 8) {
            return;
        }

        PacketDistributor.sendToServer(new SetEnabled(slot, enabled ? 1 : 0));
    }

    public record SetEnabled(int slot, int enabled) implements CustomPacketPayload {
        public static final Type<SetEnabled> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "fire_aspect_enabled")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetEnabled> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SetEnabled::slot,
                ByteBufCodecs.VAR_INT,
                SetEnabled::enabled,
                SetEnabled::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
