// Stand-in for Quark (optional mod): the Ancient Tome item, one per enchantment of the module's list in the creative tab.
package org.violetmoon.quark.content.tools.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.violetmoon.quark.content.tools.module.AncientTomesModule;

public class AncientTomeItem extends Item {
    public AncientTomeItem() {
        super("quark:ancient_tome");
    }

    /** A tome holding the enchantment at its max level. */
    public static ItemStack getEnchantedItemStack(Holder<Enchantment> enchantment) {
        ItemStack stack = new ItemStack(AncientTomesModule.ancient_tome);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(enchantment, enchantment.value().getMaxLevel());
        stack.set(AncientTomesModule.tomeEnchantments, enchantments.toImmutable());
        return stack;
    }

    public List<ItemStack> appendItemsToCreativeTab(RegistryAccess registryAccess) {
        List<ItemStack> tomes = new ArrayList<>();
        for (Holder<Enchantment> enchantment : AncientTomesModule.validEnchants) {
            tomes.add(getEnchantedItemStack(enchantment));
        }
        return tomes;
    }
}
