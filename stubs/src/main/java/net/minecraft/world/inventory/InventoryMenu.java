// Stand-in for Minecraft 1.21.1: the player's own inventory menu; broadcasting copies the server's stacks to the client's player.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Player owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public void broadcastChanges() {
        if (owner instanceof ServerPlayer serverPlayer && serverPlayer.connection.clientPlayer() != null) {
            serverPlayer.connection.clientPlayer().getInventory().replaceWith(serverPlayer.getInventory());
        }
    }
}
