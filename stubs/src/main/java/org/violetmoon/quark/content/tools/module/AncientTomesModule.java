// Stand-in for Quark (optional mod): the Ancient Tomes module: its config, the tome item and component, and the tome's anvil use.
package org.violetmoon.quark.content.tools.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.violetmoon.quark.content.tools.item.AncientTomeItem;

/**
 * Registers the tome component and item on the first call only, then listens for anvil updates.
 * Each tome enchantment becomes one above the left item's level, or the tome's level if that is
 * higher. The cost is the sum of the new levels, and validEnchants and sanityCheck are never read.
 */
public class AncientTomesModule {
    public static List<String> enchantNames = new ArrayList<>(List.of("minecraft:sharpness", "minecraft:power",
            "minecraft:feather_falling"));
    public static List<Holder<Enchantment>> validEnchants = new ArrayList<>();
    public static boolean sanityCheck = true;
    public static DataComponentType<ItemEnchantments> tomeEnchantments;
    public static AncientTomeItem ancient_tome;

    public static void start() {
        if (ancient_tome != null) {
            return;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quark", "tome_enchantments");
        tomeEnchantments = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, new DataComponentType<>(id));
        ancient_tome = new AncientTomeItem();
        NeoForge.EVENT_BUS.addListener(AncientTomesModule::onAnvilUpdate);
    }

    /** An item and a tome: each tome enchantment goes one level above the item's, at least to the tome's level. */
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemEnchantments tome = event.getRight().get(tomeEnchantments);
        if (left.isEmpty() || tome == null) {
            return;
        }
        ItemStack output = left.copy();
        int cost = 0;
        ItemEnchantments.Mutable result = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(output));
        for (Holder<Enchantment> enchantment : tome.keySet()) {
            int level = Math.max(result.getLevel(enchantment) + 1, tome.getLevel(enchantment));
            result.set(enchantment, level);
            cost += level;
        }
        EnchantmentHelper.setEnchantments(output, result.toImmutable());
        event.setOutput(output);
        event.setCost(cost);
    }
}
