// Stand-in for Minecraft 1.21.1: an entity in a level (position, motion, look, riding, persistent data).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private int remainingFireTicks;
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    public int tickCount;
    public float fallDistance;
    public boolean hasImpulse;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** NeoForge's data kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Component getName() {
        return Component.literal(type.getName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public void tick() {
        // Only the tick count, the fire countdown and the rider's position advance here; vanilla's
        // base tick also handles fluids, lava, portals and more.
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        ejectPassengers();
        stopRiding();
    }

    public boolean isSpectator() {
        return false;
    }

    // Position and motion.

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        return type.getDimensions().eyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getBbWidth() {
        return type.getDimensions().width();
    }

    public float getBbHeight() {
        return type.getDimensions().height();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The look direction for the entity's pitch and yaw, as vanilla computes it. */
    public Vec3 getViewVector(float partialTick) {
        // Pitch and yaw are read as they are now, and partialTick is ignored; vanilla interpolates
        // them between ticks for a partial tick.
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** Casts a ray from the eyes along the look direction through the level's blocks. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition();
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** Adds the input, turned by the yaw, to the motion, as vanilla's moveRelative does. */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(yRot * ((float) Math.PI / 180F));
        float cos = Mth.cos(yRot * ((float) Math.PI / 180F));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /** Moves by the vector, stopping at solid blocks on each axis; landing sets onGround. */
    public void move(MoverType type, Vec3 movement) {
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        // A blocked axis is dropped whole, so the entity stops short of the wall and never steps
        // up; vanilla clips the move to the point of contact and can step up low blocks.
        if (level.collides(getBoundingBox().move(new Vec3(0, dy, 0)))) {
            dy = 0;
        }
        if (level.collides(getBoundingBox().move(new Vec3(dx, dy, 0)))) {
            dx = 0;
        }
        if (level.collides(getBoundingBox().move(new Vec3(dx, dy, dz)))) {
            dz = 0;
        }
        onGround = movement.y < 0 && dy == 0;
        if (dy != movement.y) {
            deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
        }
        if (onGround && fallDistance > 0) {
            checkFallDamage(fallDistance);
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
        setPos(position.add(dx, dy, dz));
    }

    /** Called on landing after a fall; the block below may react (farmland is trampled). */
    protected void checkFallDamage(float distance) {
        BlockPos below = blockPosition().below();
        level.getBlockState(below).getBlock().fallOn(level, level.getBlockState(below), below, this, distance);
    }

    public boolean isInWater() {
        // Only the fluid in the block at the feet counts; vanilla tests fluid height against the
        // bounding box each tick.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(fluid);
    }

    // Riding.

    public boolean startRiding(Entity vehicle) {
        // An entity that is already riding is refused; vanilla dismounts it from the old vehicle
        // and mounts the new one, after checking whether the vehicle accepts it.
        if (vehicle == this || this.vehicle != null || vehicle.passengers.contains(this)) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** The client controls what its own player drives; the server controls the rest. */
    public boolean isControlledByLocalInstance() {
        LivingEntity controller = getControllingPassenger();
        return controller != null ? controller.isLocalPlayerEntity() : !level.isClientSide;
    }

    protected boolean isLocalPlayerEntity() {
        return false;
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    /** Where the passenger's feet sit: the attachment point over this entity's position. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(getPassengerAttachmentPoint(passenger, type.getDimensions(), 1.0F));
    }

    protected void positionRider(Entity passenger) {
        passenger.setPos(getPassengerRidingPosition(passenger));
    }
}
