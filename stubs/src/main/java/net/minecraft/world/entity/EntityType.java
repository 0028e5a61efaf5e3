// Stand-in for Minecraft 1.21.1: an entity type with its size and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", "Zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Zombie> HUSK = new EntityType<>("husk", "Husk", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = new EntityType<>("skeleton", "Skeleton", Mob::new, 0.6F, 1.99F);
    public static final EntityType<Mob> SPIDER = new EntityType<>("spider", "Spider", Mob::new, 1.4F, 0.9F);
    public static final EntityType<Mob> CAVE_SPIDER = new EntityType<>("cave_spider", "Cave Spider", Mob::new, 0.7F, 0.5F);
    public static final EntityType<Mob> PILLAGER = new EntityType<>("pillager", "Pillager", Mob::new, 0.6F, 1.95F);
    public static final EntityType<Mob> PIG = new EntityType<>("pig", "Pig", Mob::new, 0.9F, 0.9F);
    public static final EntityType<Dolphin> DOLPHIN = new EntityType<>("dolphin", "Dolphin", Dolphin::new, 0.9F, 0.6F);
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", "Arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", "Item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Boat> BOAT = new EntityType<>("boat", "Boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", "Player", null, 0.6F, 1.8F);

    private final ResourceLocation id;
    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final EntityDimensions dimensions;

    private EntityType(String id, String name, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = ResourceLocation.withDefaultNamespace(id);
        this.name = name;
        this.factory = factory;
        // Every type gets an eye height of 0.85 times its height, while vanilla sets its own for
        // several types. The player gets 1.53 here instead of 1.62, and the zombie gets about 1.66
        // instead of 1.74.
        this.dimensions = EntityDimensions.scalable(width, height);
    }

    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public ResourceLocation id() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
