// Stand-in for Minecraft 1.21.1: the player's survival inventory, with its recipe book button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private boolean recipeBookVisible;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.translatable("container.crafting"));
    }

    @Override
    protected void init() {
        super.init();
        placeBesideRecipeBook();
        addRenderableWidget(Button.builder(Component.literal("R"), button -> {
            recipeBookVisible = !recipeBookVisible;
            placeBesideRecipeBook();
            button.setPosition(leftPos + 104, height / 2 - 22);
        }).bounds(leftPos + 104, height / 2 - 22, 20, 18).build());
    }

    /** The open recipe book pushes the inventory right, unless the window is narrower than 379. */
    private void placeBesideRecipeBook() {
        leftPos = recipeBookVisible && width >= 379 ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
    }
}
