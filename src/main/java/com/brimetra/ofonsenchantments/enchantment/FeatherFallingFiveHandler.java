/*
 * Cancels farmland trampling on the server when the trampler is a server player whose boots have
 * Feather Falling five or higher. The handler only ever sets cancellation to true, so in every
 * other case the event keeps whatever state earlier listeners gave it.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Cancels farmland trampling by server players wearing Feather Falling V
 * boots. Other entities and lower levels keep vanilla trampling.
 */
@EventBusSubscriber(modid = "ofons_enchantments")
public final class FeatherFallingFiveHandler {

    /**
     * Compared with >=, so levels above five also prevent trampling.
     */
    private static final int REQUIRED_LEVEL = 5;

    private FeatherFallingFiveHandler() {
    }

    @SubscribeEvent
    public static void onFarmlandTrample(final BlockEvent.FarmlandTrampleEvent event) {
        // Events from client-side levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        final ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) {
            return;
        }

        // Cancels only when the Feather Falling holder resolves and the boots reach the level.
        player.level().registryAccess()
            .holder(Enchantments.FEATHER_FALLING)
            .filter(feather -> boots.getEnchantmentLevel(feather) >= REQUIRED_LEVEL)
            .ifPresent(feather -> event.setCanceled(true));
    }
}
