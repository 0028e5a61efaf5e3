// Stand-in for Minecraft 1.21.1: a zombie, with vanilla's loot: rotten flesh (more with Looting), rarely an iron ingot.
package net.minecraft.world.entity.monster;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.EnchantedCountIncreaseFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceWithEnchantedBonusCondition;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** Rotten flesh 0-2, plus 1 per Looting level; an iron ingot at 2.5%, with Looting 3.5% plus 1% per level above the first. */
    @Override
    protected LootTable getLootTable(ServerLevel level) {
        Holder<Enchantment> looting = level.registryAccess().holder(Enchantments.LOOTING).orElseThrow();
        return new LootTable(List.of(
                new LootTable.Entry(Items.ROTTEN_FLESH, 0, 2, List.of(new EnchantedCountIncreaseFunction(looting, 1.0F, 0)), List.of()),
                new LootTable.Entry(Items.IRON_INGOT, 1, 1, List.of(), List.of(
                        new LootItemRandomChanceWithEnchantedBonusCondition(0.025F, LevelBasedValue.perLevel(0.035F, 0.01F), looting)))));
    }
}
