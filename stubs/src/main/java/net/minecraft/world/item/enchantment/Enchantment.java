// Stand-in for Minecraft 1.21.1: an enchantment definition with the effect components the jobs run.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;

/**
 * Only the post_attack and location_changed effects exist here, as public mutable lists, while
 * Minecraft's Enchantment is an immutable record holding all its effect components.
 */
public final class Enchantment {
    private final int maxLevel;
    private final TagKey<Item> supportedItems;
    private final List<EquipmentSlot> slots;
    /** The post_attack effect component. */
    public final List<PostAttack> postAttack = new ArrayList<>();
    /** The location_changed effect component. */
    public final List<LocationChanged> locationChanged = new ArrayList<>();

    public Enchantment(int maxLevel, TagKey<Item> supportedItems, List<EquipmentSlot> slots) {
        this.maxLevel = maxLevel;
        this.supportedItems = supportedItems;
        this.slots = slots;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    public List<EquipmentSlot> slots() {
        return slots;
    }

    public record PostAttack(EnchantmentTarget enchanted, EnchantmentTarget affected, EnchantmentEntityEffect effect,
                             Predicate<Entity> requirement) {
    }

    public record LocationChanged(EnchantmentLocationBasedEffect effect, Predicate<Entity> requirement) {
    }
}
