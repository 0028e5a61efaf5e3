// Stand-in for Minecraft 1.21.1: where damage comes from.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible: the shooter of a projectile, the attacker of a melee hit. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim: the projectile itself, or the attacker in melee. */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(String type) {
        return this.type.equals(type);
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + ")";
    }
}
