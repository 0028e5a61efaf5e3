// Stand-in for Minecraft 1.21.1: the item tags the mod reads, with their vanilla members among the stand-in's items.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Members are only the items this stub defines, while the game's tags hold more, such as
     * iron_pickaxe in pickaxes.
     */
    public static final TagKey<Item> PICKAXES = TagKey.of("minecraft:pickaxes", "minecraft:diamond_pickaxe");
    public static final TagKey<Item> BOW_ENCHANTABLE = TagKey.of("minecraft:enchantable/bow", "minecraft:bow");
    public static final TagKey<Item> SWORD_ENCHANTABLE = TagKey.of("minecraft:enchantable/sword", "minecraft:diamond_sword");
    public static final TagKey<Item> WEAPON_ENCHANTABLE = TagKey.of("minecraft:enchantable/weapon", "minecraft:diamond_sword",
            "minecraft:diamond_axe", "minecraft:mace");
    public static final TagKey<Item> FIRE_ASPECT_ENCHANTABLE = TagKey.of("minecraft:enchantable/fire_aspect",
            "minecraft:diamond_sword", "minecraft:mace");
    public static final TagKey<Item> MINING_ENCHANTABLE = TagKey.of("minecraft:enchantable/mining", "minecraft:diamond_pickaxe",
            "minecraft:diamond_axe");
    public static final TagKey<Item> MACE_ENCHANTABLE = TagKey.of("minecraft:enchantable/mace", "minecraft:mace");
    public static final TagKey<Item> HEAD_ARMOR_ENCHANTABLE = TagKey.of("minecraft:enchantable/head_armor", "minecraft:diamond_helmet");
    public static final TagKey<Item> FOOT_ARMOR_ENCHANTABLE = TagKey.of("minecraft:enchantable/foot_armor", "minecraft:diamond_boots");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = TagKey.of("minecraft:enchantable/durability", "minecraft:diamond_pickaxe",
            "minecraft:diamond_sword", "minecraft:diamond_axe", "minecraft:diamond_helmet", "minecraft:diamond_boots", "minecraft:bow",
            "minecraft:crossbow", "minecraft:trident", "minecraft:mace");

    private ItemTags() {
    }
}
