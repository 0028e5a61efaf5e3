/*
 * Wires the enchantment settings UI into the client: on the mod bus it registers an unbound key
 * mapping and the built-in settings providers, and on the game bus it adds a gear button to the
 * plain survival inventory and opens the settings screen from the key. The key is polled every
 * client tick, and it opens the screen only when no other screen is showing. The inventory button
 * is added at screen init and placed again before every render, since the layout and other widgets
 * can change after init.
 */
package com.brimetra.ofonsenchantments.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public final class EnchantmentSettingsClient {
    private static final String CATEGORY = "key.categories.ofons_enchantments";
    /**
     * Unbound by default (InputConstants.UNKNOWN), so the player must assign it; the IN_GAME
     * conflict context makes it count only while no GUI screen is open.
     */
    private static final KeyMapping OPEN_SETTINGS = new KeyMapping(
        "key.ofons_enchantments.open_settings", KeyConflictContext.IN_GAME,
        InputConstants.UNKNOWN, CATEGORY);

    private EnchantmentSettingsClient() {
    }

    /** Регистрирует клавишу и встроенные источники настроек. */
    @EventBusSubscriber(modid = "ofons_enchantments", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // The registry throws on a repeated provider id, so these calls must not register the
            // same id twice.
            event.register(OPEN_SETTINGS);
            WindBurstSettingsProvider.register();
            SoulSpeedSettingsProvider.register();
            FireAspectSettingsProvider.register();
            PowerSettingsProvider.register();
        }
    }

    @EventBusSubscriber(modid = "ofons_enchantments", value = Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        /** Только ванильный InventoryScreen (без подклассов) и не в creative. */
        private static boolean ordinaryInventory(Minecraft mc, Object screen) {
            // An exact class match rejects InventoryScreen subclasses, and instabuild is the
            // creative-mode flag the existing comment refers to.
            return screen != null && screen.getClass() == InventoryScreen.class
                && mc.player != null && !mc.player.getAbilities().instabuild;
        }

        @SubscribeEvent
        public static void onInventoryInit(ScreenEvent.Init.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (!ordinaryInventory(mc, event.getScreen())) return;
            // If a settings button is already among the screen's listeners, a second one is not
            // added.
            for (GuiEventListener listener : event.getListenersList())
                if (listener instanceof InventorySettingsButton) return;
            InventorySettingsButton button = new InventorySettingsButton((InventoryScreen) event.getScreen());
            // Placed before it is added, so its first position already avoids the widgets created
            // during init.
            button.updatePlacement();
            event.addListener(button);
        }

        @SubscribeEvent
        public static void onInventoryRender(ScreenEvent.Render.Pre event) {
            if (event.getScreen().getClass() != InventoryScreen.class) return;
            InventoryScreen inventory = (InventoryScreen) event.getScreen();
            // Runs before every frame so the button follows changes to the panel origin or to
            // other widgets, for example when the recipe book shifts the panel.
            for (GuiEventListener child : inventory.children())
                if (child instanceof InventorySettingsButton button) button.updatePlacement();
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Queued clicks are drained in a loop so none carry over; presses made with no player
            // or while a screen is open are discarded.
            while (OPEN_SETTINGS.consumeClick())
                if (mc.player != null && mc.screen == null)
                    mc.setScreen(new EnchantmentSettingsScreen(null));
        }
    }
}
