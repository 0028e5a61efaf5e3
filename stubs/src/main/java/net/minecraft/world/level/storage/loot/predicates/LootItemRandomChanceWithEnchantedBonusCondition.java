// Stand-in for Minecraft 1.21.1: a random chance that, with the attacker's enchantment (Looting), follows its level.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record LootItemRandomChanceWithEnchantedBonusCondition(float unenchantedChance, LevelBasedValue enchantedChance,
                                                              Holder<Enchantment> enchantment) implements Predicate<LootContext> {
    @Override
    public boolean test(LootContext context) {
        int level = context.getParamOrNull(LootContextParams.ATTACKING_ENTITY) instanceof LivingEntity attacker
                ? EnchantmentHelper.getEnchantmentLevel(enchantment, attacker) : 0;
        float chance = level > 0 ? enchantedChance.calculate(level) : unenchantedChance;
        return context.getRandom().nextFloat() < chance;
    }
}
