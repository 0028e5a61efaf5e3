// Stand-in for Minecraft 1.21.1: reading and changing a stack's enchantments, and running their effects.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    /** Stored enchantments for books, the stack's own enchantments otherwise. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(stack));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(componentType(stack), result);
        return result;
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentType(stack), enchantments);
    }

    /** The highest level among the items in the enchantment's slots. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int level = 0;
        for (EquipmentSlot slot : enchantment.value().slots()) {
            level = Math.max(level, entity.getItemBySlot(slot).getEnchantmentLevel(enchantment));
        }
        return level;
    }

    /** Vanilla's equipment_drops effect: Looting adds 0.01 per level of the attacker's. */
    public static float processEquipmentDropChance(ServerLevel level, LivingEntity attacker, DamageSource damageSource,
                                                   float baseEquipmentDropChance) {
        // Only the attacker's Looting level is read and damageSource is ignored, while Minecraft
        // runs the equipment_drops effects of the enchantments in the attacker's and victim's
        // equipment.
        int looting = level.registryAccess().holder(Enchantments.LOOTING)
                .map(holder -> getEnchantmentLevel(holder, attacker)).orElse(0);
        return baseEquipmentDropChance + 0.01F * looting;
    }

    /** Runs the post_attack effects of the attacker's and the victim's equipment. */
    public static void doPostAttackEffects(ServerLevel level, Entity victim, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            runPostAttack(level, attacker, EnchantmentTarget.ATTACKER, victim, source);
        }
        if (victim instanceof LivingEntity living) {
            runPostAttack(level, living, EnchantmentTarget.VICTIM, victim, source);
        }
    }

    private static void runPostAttack(ServerLevel level, LivingEntity owner, EnchantmentTarget side, Entity victim,
                                      DamageSource source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = owner.getItemBySlot(slot);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getOrDefault(DataComponents.ENCHANTMENTS,
                    ItemEnchantments.EMPTY).entrySet()) {
                Enchantment enchantment = entry.getKey().value();
                if (!enchantment.slots().contains(slot)) {
                    continue;
                }
                for (Enchantment.PostAttack effect : enchantment.postAttack) {
                    // The requirement is a predicate on the attacking entity alone, while
                    // Minecraft checks a loot condition against a damage context.
                    if (effect.enchanted() != side || !effect.requirement().test(source.getEntity())) {
                        continue;
                    }
                    Entity affected = switch (effect.affected()) {
                        case ATTACKER -> source.getEntity();
                        case DAMAGING_ENTITY -> source.getDirectEntity();
                        case VICTIM -> victim;
                    };
                    if (affected != null) {
                        effect.effect().apply(level, entry.getIntValue(), new EnchantedItemInUse(stack, slot, owner), affected,
                                affected.position());
                    }
                }
            }
        }
    }

    /** Runs the location_changed effects of the entity's equipment, keeping the active ones. */
    public static void runLocationChangedEffects(ServerLevel level, LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getOrDefault(DataComponents.ENCHANTMENTS,
                    ItemEnchantments.EMPTY).entrySet()) {
                Enchantment enchantment = entry.getKey().value();
                if (!enchantment.slots().contains(slot)) {
                    continue;
                }
                // Sets are created for every enchantment that is checked and stay in the map even
                // when empty, while Minecraft keeps only non-empty sets; requirements here test
                // only the entity, not a location loot context.
                Set<EnchantmentLocationBasedEffect> active = entity.activeLocationDependentEnchantments()
                        .computeIfAbsent(enchantment, key -> new HashSet<>());
                EnchantedItemInUse item = new EnchantedItemInUse(stack, slot, entity);
                for (Enchantment.LocationChanged effect : enchantment.locationChanged) {
                    boolean wasActive = active.contains(effect.effect());
                    if (effect.requirement().test(entity)) {
                        active.add(effect.effect());
                        effect.effect().onChangedBlock(level, entry.getIntValue(), item, entity, entity.position(), !wasActive);
                    } else if (wasActive) {
                        active.remove(effect.effect());
                        effect.effect().onDeactivated(item, entity, entity.position(), entry.getIntValue());
                    }
                }
            }
        }
    }
}
