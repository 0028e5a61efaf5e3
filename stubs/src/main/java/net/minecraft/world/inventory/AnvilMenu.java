// Stand-in for Minecraft 1.21.1: the anvil: two inputs, a plain result for an item and a book, its cost, and NeoForge's AnvilUpdateEvent.
package net.minecraft.world.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final Container inputSlots = new SimpleContainer(2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final DataSlot cost = DataSlot.standalone();

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        this.player = playerInventory.player;
    }

    /** Puts a stack in slot 0 or 1 (the inputs) or 2 (the result), as a click does; an input change recomputes the result. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        if (slotId == 2) {
            resultSlots.setItem(0, stack);
            return;
        }
        inputSlots.setItem(slotId, stack);
        createResult();
    }

    public List<ItemStack> getItems() {
        return List.of(inputSlots.getItem(0), inputSlots.getItem(1), resultSlots.getItem(0));
    }

    public int getCost() {
        return cost.get();
    }

    /**
     * The plain rule for an item and an enchanted book: each book enchantment goes on at the higher level, or one level up
     * when both are equal, with no level cap or supported-item check; the cost is the sum of the book's levels. Then
     * AnvilUpdateEvent: cancelled empties the result, else its output and cost are used.
     */
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        if (left.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            cost.set(0);
            return;
        }
        ItemStack output = ItemStack.EMPTY;
        int levels = 0;
        if (right.is(Items.ENCHANTED_BOOK)) {
            output = left.copy();
            ItemEnchantments.Mutable result = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(output));
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
                int have = result.getLevel(entry.getKey());
                int add = entry.getIntValue();
                result.set(entry.getKey(), have == add ? add + 1 : Math.max(have, add));
                levels += add;
            }
            EnchantmentHelper.setEnchantments(output, result.toImmutable());
        }
        AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, "", output, levels, player));
        resultSlots.setItem(0, event.isCanceled() ? ItemStack.EMPTY : event.getOutput());
        cost.set(event.isCanceled() ? 0 : (int) event.getCost());
    }
}
