// Stand-in for Minecraft 1.21.1: the vanilla enchantment keys the mod names, and their built-in definitions.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.effects.Ignite;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> WIND_BURST = key("wind_burst");
    public static final ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Builds the vanilla definitions (max level, supported items, slots) into a fresh registry. */
    public static Registry<Enchantment> bootstrap() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT);
        register(registry, FIRE_ASPECT, 2, ItemTags.FIRE_ASPECT_ENCHANTABLE, EquipmentSlot.MAINHAND);
        // Fire Aspect's Ignite post-attack effect is the only effect built here, while Minecraft's
        // definitions carry their own effects, such as Wind Burst's post-attack explosion.
        registry.get(FIRE_ASPECT.location()).postAttack.add(new Enchantment.PostAttack(EnchantmentTarget.ATTACKER,
                EnchantmentTarget.VICTIM, new Ignite(LevelBasedValue.perLevel(4.0F, 4.0F)), entity -> true));
        register(registry, UNBREAKING, 3, ItemTags.DURABILITY_ENCHANTABLE, EquipmentSlot.values());
        register(registry, POWER, 5, ItemTags.BOW_ENCHANTABLE, EquipmentSlot.MAINHAND);
        register(registry, LOOTING, 3, ItemTags.SWORD_ENCHANTABLE, EquipmentSlot.MAINHAND);
        register(registry, SILK_TOUCH, 1, ItemTags.MINING_ENCHANTABLE, EquipmentSlot.MAINHAND);
        register(registry, WIND_BURST, 3, ItemTags.MACE_ENCHANTABLE, EquipmentSlot.MAINHAND);
        register(registry, SOUL_SPEED, 3, ItemTags.FOOT_ARMOR_ENCHANTABLE, EquipmentSlot.FEET);
        register(registry, AQUA_AFFINITY, 1, ItemTags.HEAD_ARMOR_ENCHANTABLE, EquipmentSlot.HEAD);
        register(registry, DEPTH_STRIDER, 3, ItemTags.FOOT_ARMOR_ENCHANTABLE, EquipmentSlot.FEET);
        register(registry, FEATHER_FALLING, 4, ItemTags.FOOT_ARMOR_ENCHANTABLE, EquipmentSlot.FEET);
        // Sharpness accepts only sword-enchantable items here, while in Minecraft its supported
        // items are sharp-weapon-enchantable, which also takes in axes.
        register(registry, SHARPNESS, 5, ItemTags.SWORD_ENCHANTABLE, EquipmentSlot.MAINHAND);
        return registry;
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel, TagKey<Item> items,
                                 EquipmentSlot... slots) {
        registry.registerHolder(key.location(), new Enchantment(maxLevel, items, List.of(slots)));
    }
}
