// Stand-in for Minecraft 1.21.1: a player's inventory: 36 slots (hotbar first), armor and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    /** Feet, legs, chest, head. */
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Copies every slot of another inventory into this one, as the client receives them. */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, other.items.get(i).copy());
        }
        for (int i = 0; i < armor.size(); i++) {
            armor.set(i, other.armor.get(i).copy());
        }
        offhand.set(0, other.offhand.get(0).copy());
        selected = other.selected;
    }
}
