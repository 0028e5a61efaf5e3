/*
 * Draws a 20x20 gear button on the survival inventory that opens the settings screen with that
 * inventory as its parent. Both the click handler and updatePlacement check for creative mode, and
 * a click opens the screen only while its owner is the current screen. Its position comes from
 * InventoryButtonPlacement, which is fed the owner's visible widgets and panel origin, and the
 * button hides itself when no spot is free.
 */
package com.brimetra.ofonsenchantments.client.settings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Маленькая client-only кнопка в свободном углу обычной инвентарной страницы. */
public final class InventorySettingsButton extends Button {
    private static final ResourceLocation GEAR = ResourceLocation.fromNamespaceAndPath(
        "ofons_enchantments", "textures/gui/enchantment_settings_gear.png");

    private final InventoryScreen owner;

    /**
     * Starts at 0,0 with no text; updatePlacement() has to run before it is shown, which the
     * client events do at init and before each render.
     */
    public InventorySettingsButton(InventoryScreen owner) {
        super(0, 0, InventoryButtonPlacement.WIDTH, InventoryButtonPlacement.HEIGHT,
            Component.empty(), button -> {
                Minecraft mc = Minecraft.getInstance();
                // Ignores clicks that arrive after the owner stopped being the active screen or
                // the player switched to creative.
                if (mc.screen == owner && mc.player != null && !mc.player.getAbilities().instabuild)
                    mc.setScreen(new EnchantmentSettingsScreen(owner));
            }, Button.DEFAULT_NARRATION);
        this.owner = owner;
        setTooltip(Tooltip.create(Component.translatable("gui.ofons_enchantments.settings.tooltip")));
    }

    /** Перепроверяет соседние widgets; без свободного места кнопка скрывается и отключается. */
    public void updatePlacement() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.getAbilities().instabuild) {
            visible = false;
            active = false;
            return;
        }
        List<InventoryButtonPlacement.Rect> occupied = new ArrayList<>();
        // Only visible widgets other than this button count as obstacles, so the button never
        // blocks its own current spot.
        for (GuiEventListener child : owner.children())
            if (child instanceof AbstractWidget widget && child != this && widget.visible)
                occupied.add(new InventoryButtonPlacement.Rect(
                    widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()));
        InventoryButtonPlacement.Rect rect = InventoryButtonPlacement.choose(
            owner.width, owner.height, owner.getGuiLeft(), owner.getGuiTop(), occupied);
        // A hidden button is also made inactive so it cannot take clicks or focus.
        visible = rect != null;
        active = visible;
        if (rect != null) setPosition(rect.x(), rect.y());
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        // The button shows no text, so narration reads the settings screen title.
        return Component.translatable("gui.ofons_enchantments.settings.title");
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
        // The 16x16 gear texture is drawn 2px inside the normal button background.
        graphics.blit(GEAR, getX() + 2, getY() + 2, 0.0F, 0.0F, 16, 16, 16, 16);
    }
}
