/*
 * Shows a paged panel of settings rows collected from EnchantmentSettingsRegistry for the local
 * player, and rebuilds its widgets whenever that state changes. init() sizes the panel from the
 * window, collects entries, records a text snapshot of their state, clamps the page, and adds the
 * Done, arrow and row buttons. render() draws the panel, row labels and page number with the same
 * geometry so the text lines up with those buttons. tick() compares a fresh snapshot with the
 * stored one, so value changes made outside this screen also refresh the buttons.
 */
package com.brimetra.ofonsenchantments.client.settings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** Экран настроек зачарований; игру на паузу не ставит. */
public final class EnchantmentSettingsScreen extends Screen {
    /**
     * The screen to return to on close; null when opened by the key, and used only while it is
     * still the player's own survival inventory.
     */
    @Nullable private final Screen parent;

    /**
     * Set together in init(); render() reads these entries instead of collecting again, so they
     * stay paired with the buttons built from them.
     */
    private List<EnchantmentSettingsRegistry.Entry> entries = List.of();
    private String renderedState = "";
    /**
     * Zero-based page index; it survives rebuildWidgets() and is clamped in init() when the entry
     * count shrinks.
     */
    private int page;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Always at least 1, so the page arithmetic never divides by zero.
     */
    private int rowsPerPage;

    public EnchantmentSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("gui.ofons_enchantments.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is at most 348x244 with a 12px margin on each side, and never below 1; a
        // 300px-wide window gives min(348, 276) = 276.
        panelWidth = Math.min(348, Math.max(1, width - 24));
        panelHeight = Math.min(244, Math.max(1, height - 24));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // 92px are reserved for the title, separator and footer, and each row takes 42px; at full
        // height (244 - 92) / 42 = 3 rows.
        rowsPerPage = Math.max(1, (panelHeight - 92) / 42);
        // With no player the registry returns an empty list, and render() shows the empty message.
        entries = EnchantmentSettingsRegistry.collect(minecraft.player);
        renderedState = snapshot(entries);
        int count = pageCount();
        // Covers entries that disappear between rebuilds: 4 entries at 3 per page on page 1, then
        // one removed, leaves 1 page and the page becomes 0.
        page = Mth.clamp(page, 0, count - 1);
        // Footer buttons sit 27px above the panel bottom; render() puts the page number above them
        // at 43px.
        int bottom = panelY + panelHeight - 27;
        int doneWidth = Math.min(100, panelWidth - 24);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
            .bounds(panelX + (panelWidth - doneWidth) / 2, bottom, doneWidth, 20).build());
        if (count > 1) {
            // The arrows split the width left beside Done and are clamped to 20..48; at width 348,
            // (348 - 100 - 40) / 2 = 104, capped to 48.
            int arrowWidth = Math.min(48, Math.max(20, (panelWidth - doneWidth - 40) / 2));
            Button previous = addRenderableWidget(Button.builder(Component.literal("<"), b -> changePage(-1))
                .bounds(panelX + 8, bottom, arrowWidth, 20).build());
            previous.active = page > 0;
            Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> changePage(1))
                .bounds(panelX + panelWidth - 8 - arrowWidth, bottom, arrowWidth, 20).build());
            next.active = page + 1 < count;
        }

        // The same first/last window as in render(), so labels and buttons refer to the same
        // entries.
        int first = page * rowsPerPage;
        int last = Math.min(entries.size(), first + rowsPerPage);
        for (int index = first; index < last; index++) {
            EnchantmentSettingsRegistry.Entry entry = entries.get(index);
            // The 38px top offset and 42px row stride must match render().
            int rowY = panelY + 38 + (index - first) * 42;
            // A single-value button is a third of the panel width, kept between 60 and 108;
            // render() sizes the labels with the same formula.
            int buttonWidth = Math.min(108, Math.max(60, panelWidth / 3));
            int buttonX = panelX + panelWidth - buttonWidth - 10;
            if (entry.choices().isEmpty()) {
                Button control = addRenderableWidget(Button.builder(entry.value().get(), b -> {
                    // enabled is checked again at click time because it may have changed since the
                    // button was built; rebuildWidgets() then rereads the value text.
                    if (entry.enabled().getAsBoolean()) {
                        entry.action().run();
                        rebuildWidgets();
                    }
                }).bounds(buttonX, rowY + 8, buttonWidth, 20).build());
                control.active = entry.enabled().getAsBoolean();
                continue;
            }
            int choiceCount = entry.choices().size();
            int gap = 4;
            // Choice buttons share the width minus 12px margins and 4px gaps; two choices at width
            // 348 get (348 - 24 - 4) / 2 = 160 each.
            int available = panelWidth - 24 - (choiceCount - 1) * gap;
            int choiceWidth = Math.max(1, available / choiceCount);
            int choicesX = panelX + 12;
            for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
                EnchantmentSettingsRegistry.Choice choice = entry.choices().get(choiceIndex);
                Button control = addRenderableWidget(Button.builder(choice.label().get(), b -> {
                    // Clicking the choice that is already selected does nothing, which matches the
                    // inactive state set below.
                    if (entry.enabled().getAsBoolean() && !choice.selected().getAsBoolean()) {
                        choice.action().run();
                        rebuildWidgets();
                    }
                }).bounds(choicesX + choiceIndex * (choiceWidth + gap), rowY + 18, choiceWidth, 20).build());
                control.active = entry.enabled().getAsBoolean() && !choice.selected().getAsBoolean();
                control.setTooltip(Tooltip.create(entry.description()));
            }
        }
    }

    /**
     * Joins each entry's id, enabled flag, value text and one 0/1 selection bit per choice; any
     * difference from the stored string makes tick() rebuild.
     */
    private static String snapshot(List<EnchantmentSettingsRegistry.Entry> entries) {
        StringBuilder result = new StringBuilder();
        for (EnchantmentSettingsRegistry.Entry entry : entries) {
            result.append(entry.id()).append(':').append(entry.enabled().getAsBoolean()).append(':')
                .append(entry.value().get().getString()).append(';');
            for (EnchantmentSettingsRegistry.Choice choice : entry.choices())
                result.append(choice.selected().getAsBoolean() ? '1' : '0');
        }
        return result.toString();
    }

    @Override
    public void tick() {
        super.tick();
        // Collects and snapshots every tick, so each provider runs 20 times a second while this
        // screen is open.
        if (!renderedState.equals(snapshot(EnchantmentSettingsRegistry.collect(minecraft.player)))) rebuildWidgets();
    }

    private int pageCount() {
        // Ceiling division: 7 entries at 3 per page give (7 + 2) / 3 = 3 pages, and an empty list
        // still counts as 1 page.
        return Math.max(1, (entries.size() + rowsPerPage - 1) / rowsPerPage);
    }

    private void changePage(int change) {
        page = Mth.clamp(page + change, 0, pageCount() - 1);
        // rebuildWidgets() runs init() again, which creates the row buttons for the new page.
        rebuildWidgets();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Экран сам затемняет весь game HUD, но не становится pause screen.
        graphics.fill(0, 0, width, height, 0x88000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0181818);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF777777);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF777777);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF777777);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF777777);
        graphics.drawCenteredString(font, title, width / 2, panelY + 10, 0xFFFFFF);
        graphics.fill(panelX + 10, panelY + 29, panelX + panelWidth - 10, panelY + 30, 0xFF555555);

        // With no entries only the Done button exists; the message wraps to the panel width, 11px
        // per line.
        if (entries.isEmpty()) {
            Component empty = Component.translatable("gui.ofons_enchantments.settings.empty");
            int textWidth = Math.max(40, panelWidth - 36);
            List<FormattedCharSequence> lines = font.split(empty, textWidth);
            int y = panelY + 42;
            for (FormattedCharSequence line : lines) {
                graphics.drawCenteredString(font, line, width / 2, y, 0xDDDDDD);
                y += 11;
            }
            // The extra hint appears only on panels at least 170px tall and stays 48px above the
            // bottom to clear the footer.
            if (panelHeight >= 170) graphics.drawCenteredString(font, Component.translatable(
                "gui.ofons_enchantments.settings.future"), width / 2,
                Math.min(panelY + 102, panelY + panelHeight - 48), 0xAAAAAA);
        } else {
            int first = page * rowsPerPage;
            int last = Math.min(entries.size(), first + rowsPerPage);
            for (int index = first; index < last; index++) {
                EnchantmentSettingsRegistry.Entry entry = entries.get(index);
                int rowY = panelY + 38 + (index - first) * 42;
                // Leaves room for the value button using init()'s width formula; at 348: 348 - 108
                // - 32 = 208.
                int labelWidth = Math.max(36, panelWidth - Math.min(108, Math.max(60, panelWidth / 3)) - 32);
                graphics.fill(panelX + 8, rowY, panelX + panelWidth - 8, rowY + 39, 0x55333333);
                if (entry.choices().isEmpty()) {
                    graphics.drawString(font, font.plainSubstrByWidth(entry.group().getString(), labelWidth),
                        panelX + 12, rowY + 3, 0xAAAAAA, false);
                    graphics.drawString(font, font.plainSubstrByWidth(entry.label().getString(), labelWidth),
                        panelX + 12, rowY + 17, 0xFFFFFF, false);
                    continue;
                }
                // Choice rows put the label at left and the current value right-aligned on the top
                // line, while init() places the choice buttons at rowY + 18.
                String value = entry.value().get().getString();
                int valueWidth = font.width(value);
                int valueX = panelX + panelWidth - 12 - valueWidth;
                // The label ends 8px before the value text and shrinks to 0 width if the value is
                // very long.
                int choiceLabelWidth = Math.max(0, valueX - panelX - 20);
                graphics.drawString(font, font.plainSubstrByWidth(entry.label().getString(), choiceLabelWidth),
                    panelX + 12, rowY + 3, 0xFFFFFF, false);
                graphics.drawString(font, value, valueX, rowY + 3, 0xAAAAAA, false);
            }
            if (pageCount() > 1) graphics.drawCenteredString(font,
                (page + 1) + " / " + pageCount(), width / 2, panelY + panelHeight - 43, 0xAAAAAA);
        }
        // Draws the widgets added in init() over the panel and text.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scrolling over the panel turns pages, with the wheel up going back; outside the panel or
        // with a single page, default handling applies.
        if (pageCount() > 1 && deltaY != 0 && mouseX >= panelX && mouseX < panelX + panelWidth
            && mouseY >= panelY && mouseY < panelY + panelHeight) {
            changePage(deltaY > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Клавиша инвентаря тоже закрывает экран.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // Goes back to the parent only while it is still the player's own inventory menu and the
        // player is not in creative; otherwise it closes to the game.
        if (parent instanceof InventoryScreen inventory && mc.player != null
            && !mc.player.getAbilities().instabuild && inventory.getMenu() == mc.player.inventoryMenu)
            mc.setScreen(parent);
        else
            mc.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
