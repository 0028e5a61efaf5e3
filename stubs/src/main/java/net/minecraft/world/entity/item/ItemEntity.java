// Stand-in for Minecraft 1.21.1: a dropped item with its health; fire, explosions and other damage destroy it.
package net.minecraft.world.entity.item;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getHealth() {
        return health;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Vanilla returns true client-side and refuses damage the item resists, like fire for
        // fire-resistant items; this stub does neither.
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        health -= (int) amount;
        if (health <= 0) {
            discard();
        }
        return true;
    }
}
