// Stand-in for Minecraft 1.21.1: equipment slots.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY;

    public String getName() {
        return this == MAINHAND ? "mainhand" : this == OFFHAND ? "offhand" : name().toLowerCase(Locale.ROOT);
    }
}
