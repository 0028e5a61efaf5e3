/*
 * Lets a client set an effective Soul Speed level on the boots it wears. request sends
 * SetEffectiveLevel with the chosen level and the boots' actual level as the client saw it. The
 * server handler calls apply, which rejects, in order, bad levels, dead or spectating players,
 * open containers, boots whose actual level has changed, and ineligible boots. After
 * SoulSpeedSettings.set succeeds, the player is refreshed through SoulSpeedAttributeEffect and the
 * inventory is broadcast.
 */
package com.brimetra.ofonsenchantments.network;

import com.brimetra.ofonsenchantments.enchantment.SoulSpeedAttributeEffect;
import com.brimetra.ofonsenchantments.enchantment.SoulSpeedSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class SoulSpeedNetwork {
    private SoulSpeedNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(
                SetEffectiveLevel.TYPE,
                SetEffectiveLevel.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        apply(player, payload);
                    }
                }
        );
    }

    public static boolean apply(ServerPlayer player, SetEffectiveLevel payload) {
        // The level is checked with the same SoulSpeedSettings.valid test that the client applies
        // before sending.
        if (!SoulSpeedSettings.valid(payload.level())) {
            return false;
        }
        if (player.isSpectator() || !player.isAlive()) {
            return false;
        }
        // Changes are refused while any container other than the player's own inventory is open.
        if (player.containerMenu != player.inventoryMenu) {
            return false;
        }

        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        // The request claims the actual level the client saw, so this rejects changes once the
        // worn boots' real Soul Speed level differs from it.
        if (SoulSpeedSettings.actualLevel(boots) != payload.expectedActualLevel()) {
            return false;
        }
        // The boots must pass eligible and then accept the value through set. A false from either
        // ends the request with nothing broadcast.
        if (!SoulSpeedSettings.eligible(boots)) {
            return false;
        }
        if (!SoulSpeedSettings.set(boots, payload.level())) {
            return false;
        }

        // The refresh runs after the boots are written, so SoulSpeedAttributeEffect sees the new
        // level. broadcastChanges then sends the changed boots to the client.
        SoulSpeedAttributeEffect.refreshPlayer(player);
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Only the requested level is checked here. The actual level is passed on as given.
     */
    public static void request(int level, int actualLevel) {
        if (!SoulSpeedSettings.valid(level)) {
            return;
        }

        // The expected actual level is that of the boots the client wears. The server refuses the
        // change once the worn boots' level differs.
        PacketDistributor.sendToServer(new SetEffectiveLevel(level, actualLevel));
    }

    public record SetEffectiveLevel(int level, int expectedActualLevel) implements CustomPacketPayload {
        public static final Type<SetEffectiveLevel> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("ofons_enchantments", "soul_speed_effective_level")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetEffectiveLevel> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                SetEffectiveLevel::level,
                ByteBufCodecs.VAR_INT,
                SetEffectiveLevel::expectedActualLevel,
                SetEffectiveLevel::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
