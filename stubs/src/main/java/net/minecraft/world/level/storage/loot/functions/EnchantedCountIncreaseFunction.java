// Stand-in for Minecraft 1.21.1: adds count per level of the attacker's enchantment (Looting), up to a limit.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** A limit of 0 means none. */
public record EnchantedCountIncreaseFunction(Holder<Enchantment> enchantment, float countPerLevel, int limit)
        implements BiFunction<ItemStack, LootContext, ItemStack> {

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        return run(stack, context);
    }

    public ItemStack run(ItemStack stack, LootContext context) {
        if (context.getParamOrNull(LootContextParams.ATTACKING_ENTITY) instanceof LivingEntity attacker) {
            int level = EnchantmentHelper.getEnchantmentLevel(enchantment, attacker);
            if (level == 0) {
                return stack;
            }
            // Vanilla multiplies the level by a number provider rolled each time; here
            // countPerLevel is fixed, so Looting II at 0.5 always adds 1.
            stack.grow(Math.round(level * countPerLevel));
            if (limit > 0 && stack.getCount() > limit) {
                stack.setCount(limit);
            }
        }
        return stack;
    }
}
