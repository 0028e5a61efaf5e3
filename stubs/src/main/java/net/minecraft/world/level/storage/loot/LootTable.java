// Stand-in for Minecraft 1.21.1: a loot table: items with a count range, their functions and conditions.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record LootTable(List<Entry> entries) {
    public static final LootTable EMPTY = new LootTable(List.of());

    public record Entry(Item item, int min, int max, List<BiFunction<ItemStack, LootContext, ItemStack>> functions,
                        List<Predicate<LootContext>> conditions) {
    }

    /**
     * Each entry that passes its conditions drops once, with a uniform count from min to max;
     * vanilla rolls weighted pools instead.
     */
    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> drops = new ArrayList<>();
        for (Entry entry : entries) {
            if (!entry.conditions().stream().allMatch(condition -> condition.test(context))) {
                continue;
            }
            ItemStack stack = new ItemStack(entry.item(), entry.min() + context.getRandom().nextInt(entry.max() - entry.min() + 1));
            for (BiFunction<ItemStack, LootContext, ItemStack> function : entry.functions()) {
                stack = function.apply(stack, context);
            }
            if (!stack.isEmpty()) {
                drops.add(stack);
            }
        }
        return drops;
    }
}
