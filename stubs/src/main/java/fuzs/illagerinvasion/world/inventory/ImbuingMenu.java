// Stand-in for Illager Invasion (optional mod): the Imbuing table's menu: a book and a target make the imbued target.
package fuzs.illagerinvasion.world.inventory;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class ImbuingMenu extends AbstractContainerMenu {
    private Container input = new SimpleContainer(2);
    private ResultContainer output = new ResultContainer();
    public DataSlot invalidState = DataSlot.standalone();

    public ImbuingMenu(int containerId, Inventory playerInventory) {
        super(containerId);
    }

    /** Puts a stack in slot 0 (the book) or 1 (the target), as a click does; the result follows. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        input.setItem(slotId, stack);
        updateResult();
    }

    public List<ItemStack> getItems() {
        return List.of(input.getItem(0), input.getItem(1), output.getItem(0));
    }

    /** A book with one enchantment puts it on the target at the book's level; anything else gives no result (state 1). */
    private void updateResult() {
        ItemStack target = input.getItem(1);
        ItemEnchantments book = EnchantmentHelper.getEnchantmentsForCrafting(input.getItem(0));
        if (target.isEmpty() || book.size() != 1) {
            output.setItem(0, ItemStack.EMPTY);
            invalidState.set(1);
            return;
        }
        Holder<Enchantment> enchantment = book.keySet().iterator().next();
        ItemStack result = target.copy();
        EnchantmentHelper.updateEnchantments(result, enchantments -> enchantments.set(enchantment, book.getLevel(enchantment)));
        output.setItem(0, result);
        invalidState.set(0);
    }
}
