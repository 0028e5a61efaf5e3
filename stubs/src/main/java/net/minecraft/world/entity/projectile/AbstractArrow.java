// Stand-in for Minecraft 1.21.1: an arrow: flies by its motion under gravity, sticks in blocks, hurts the first living entity it meets.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    private boolean inGround;
    private Entity owner;
    private ItemStack firedFromWeapon = ItemStack.EMPTY;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    protected void setWeaponItem(ItemStack weapon) {
        this.firedFromWeapon = weapon == null ? ItemStack.EMPTY : weapon.copy();
    }

    /** Aims the arrow as a bow shot does: along pitch and yaw at the given speed. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = yRot * ((float) Math.PI / 180F);
        // Unlike vanilla, roll, inaccuracy and the shooter's own motion are ignored, so every shot
        // flies exactly along the view.
        Vec3 direction = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        setDeltaMovement(direction.normalize().scale(velocity));
    }

    protected double getDefaultGravity() {
        return 0.05;
    }

    public double getGravity() {
        return getDefaultGravity();
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround || level().isClientSide) {
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        AABB swept = getBoundingBox().expandTowards(motion).inflate(1.0);
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, swept, e -> e != owner && e.isAlive())) {
            var point = candidate.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && point.get().distanceToSqr(from) < nearest) {
                nearest = point.get().distanceToSqr(from);
                hit = candidate;
            }
        }
        var block = level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        boolean blockFirst = block.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                && block.getLocation().distanceToSqr(from) < nearest;
        if (hit != null && !blockFirst) {
            // Vanilla uses the same base formula but adds a random bonus for critical arrows;
            // speed 3 with base 2 gives 6.
            int damage = (int) Math.ceil(Math.max(motion.length() * baseDamage, 0.0));
            DamageSource source = new DamageSource("arrow", this, owner == null ? this : owner);
            hit.hurt(source, damage);
            discard();
            return;
        }
        if (blockFirst) {
            setPos(block.getLocation());
            setDeltaMovement(Vec3.ZERO);
            inGround = true;
            return;
        }
        setPos(to);
        // Vanilla slows arrows in water by 0.6 rather than 0.99; this stub never does.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
    }
}
