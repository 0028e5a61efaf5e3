// Stand-in for Minecraft 1.21.1: which side of an attack an enchantment effect reads or affects.
package net.minecraft.world.item.enchantment;

public enum EnchantmentTarget {
    ATTACKER, DAMAGING_ENTITY, VICTIM
}
