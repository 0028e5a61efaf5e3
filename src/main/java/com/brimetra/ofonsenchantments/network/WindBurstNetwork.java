/*
 * Lets a client change two Wind Burst settings on its held item: a power value from
 * WindBurstSettings.MIN to MAX, and an on/off fortify flag. request and requestFortify check the
 * range on the client and send SetPower or SetFortify with the selected hotbar slot. register
 * binds one server handler to each payload. The two apply overloads check their own value, share
 * validMainhandRequest for the player and slot checks, write through WindBurstSettings, and
 * broadcast the inventory so the client sees the changed stack.
 */
package com.brimetra.ofonsenchantments.network;

import com.brimetra.ofonsenchantments.enchantment.WindBurstSettings;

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

public final class WindBurstNetwork {
    private WindBurstNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                SetPower.TYPE,
                SetPower.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        apply(player, payload);
                    }
                }
        );
        // Both handlers call apply, and Java picks the overload from the payload's static type,
        // SetPower or SetFortify.
        registrar.playToServer(
                SetFortify.TYPE,
                SetFortify.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        apply(player, payload);
                    }
                }
        );
    }

    public static boolean apply(ServerPlayer player, SetPower payload) {
        // Both bounds are inclusive. A power equal to MIN or MAX passes, while MAX + 1 is rejected
        // before any player check.
        if (payload.power() < WindBurstSettings.MIN || payload.power() > WindBurstSettings.MAX) {
            return false;
        }
        if (!validMainhandRequest(player, payload.slot())) {
            return false;
        }

        ItemStack stack = player.getMainHandItem();
        if (!WindBurstSettings.set(stack, payload.power())) {
            return false;
        }
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    public static boolean apply(ServerPlayer player, SetFortify payload) {
        // Fortify travels as an int, and any value other than 0 or 1 is refused.
        if (payload.enabled() != 0 && payload.enabled() != 1) {
            return false;
        }
        if (!validMainhandRequest(player, payload.slot())) {
            return false;
        }

        ItemStack stack = player.getMainHandItem();
        if (!WindBurstSettings.setFortify(stack, payload.enabled() == 1)) {
            return false;
        }
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Shared gate for both setters. The slot must be in the hotbar range 0 to 8, the player must
     * be alive and not spectating, and no other container may be open. The slot must also equal
     * the selected one, which makes the main-hand item the stack in that slot. Last, that item
     * must be eligible.
     */
    private static boolean validMainhandRequest(ServerPlayer player, int slot) {
        if (slot < 0 || slot > 8) {
            return false;
        }
        if (player.isSpectator() || !player.isAlive()) {
            return false;
        }
        if (player.containerMenu != player.inventoryMenu) {
            return false;
        }
        if (player.getInventory().selected != slot) {
            return false;
        }
        return WindBurstSettings.eligible(player.getMainHandItem());
    }

    /**
     * Mirrors the server's slot and power bounds, so an out-of-range request is never sent; the
     * server still checks both.
     */
    public static void request(int slot, int power) {
        if (slot < 0 || slot > 8 || power < WindBurstSettings.MIN || power > WindBurstSettings.MAX) {
            return;
        }

        PacketDistributor.sendToServer(new SetPower(slot, power));
    }

    public static void requestFortify(int slot, boolean enabled) {
        if (slot < 0 || slot > 8) {
            return;
        }

        PacketDistributor.sendToServer(new SetFortify(slot, enabled ? 1 : 0));
    }

    /**
     * Both fields go over the wire as variable-length ints, slot first, then power.
     */
    public record SetPower(int slot, int power) implements CustomPacketPayload {
        public static final Type<SetPower> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "wind_burst_power")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetPower> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SetPower::slot,
                ByteBufCodecs.VAR_INT,
                SetPower::power,
                SetPower::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same layout as SetPower, with 1 or 0 in place of the power.
     */
    public record SetFortify(int slot, int enabled) implements CustomPacketPayload {
        public static final Type<SetFortify> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "wind_burst_fortify")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetFortify> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SetFortify::slot,
                ByteBufCodecs.VAR_INT,
                SetFortify::enabled,
                SetFortify::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
