// Stand-in for Minecraft 1.21.1: the items the mod and its jobs use.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

/**
 * Only these items exist here, each built from its id alone, while Minecraft registers every
 * vanilla item through its item registry.
 */
public final class Items {
    public static final Item AIR = Blocks.AIR.asItem();
    public static final Item SADDLE = new Item("minecraft:saddle");
    public static final Item BOOK = new Item("minecraft:book");
    public static final Item ENCHANTED_BOOK = new Item("minecraft:enchanted_book");
    public static final Item BOW = new Item("minecraft:bow");
    public static final Item CROSSBOW = new Item("minecraft:crossbow");
    public static final Item TRIDENT = new Item("minecraft:trident");
    public static final Item ARROW = new Item("minecraft:arrow");
    public static final Item MACE = new Item("minecraft:mace");
    public static final Item DIAMOND_PICKAXE = new Item("minecraft:diamond_pickaxe");
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword");
    public static final Item DIAMOND_AXE = new Item("minecraft:diamond_axe");
    public static final Item DIAMOND_HELMET = new Item("minecraft:diamond_helmet");
    public static final Item DIAMOND_BOOTS = new Item("minecraft:diamond_boots");
    public static final Item ROTTEN_FLESH = new Item("minecraft:rotten_flesh");
    public static final Item IRON_INGOT = new Item("minecraft:iron_ingot");

    private Items() {
    }
}
