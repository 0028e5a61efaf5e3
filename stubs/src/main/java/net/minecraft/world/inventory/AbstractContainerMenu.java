// Stand-in for Minecraft 1.21.1: an open container.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** Sends changed slots to the client. */
    public void broadcastChanges() {
    }
}
