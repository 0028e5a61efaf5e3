// Stand-in for Minecraft 1.21.1: a boat driven by its first passenger's inputs.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends net.minecraft.world.entity.Entity {
    private Status status;
    private boolean inputLeft;
    private boolean inputRight;
    private boolean inputUp;
    private boolean inputDown;
    private float deltaRotation;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    /** In water when the block at the hull holds water; under water when the block above does too. */
    private Status getStatus() {
        BlockPos at = BlockPos.containing(getX(), getY() + 0.001, getZ());
        if (level().getFluidState(at.above()).is(FluidTags.WATER)) {
            return Status.UNDER_WATER;
        }
        if (level().getFluidState(at).is(FluidTags.WATER)
                || level().getFluidState(BlockPos.containing(getX(), getBoundingBox().minY - 0.01, getZ())).is(FluidTags.WATER)) {
            return Status.IN_WATER;
        }
        return level().getBlockState(at.below()).getBlock().isSolid() ? Status.ON_LAND : Status.IN_AIR;
    }

    @Override
    public void tick() {
        super.tick();
        status = getStatus();
        Vec3 motion = getDeltaMovement();
        // Vanilla uses 0.45 under water and the ground's block friction on land, so ice slides;
        // this stub uses 0.9 and a fixed 0.45.
        float friction = status == Status.IN_WATER || status == Status.UNDER_WATER ? 0.9F : status == Status.ON_LAND ? 0.45F : 0.9F;
        // Vanilla floats the boat toward the water surface instead of zeroing vertical motion.
        setDeltaMovement(motion.x * friction, status == Status.IN_AIR ? motion.y - 0.04 : 0.0, motion.z * friction);
        if (getControllingPassenger() != null) {
            controlBoat();
        }
        move(MoverType.SELF, getDeltaMovement());
    }

    private void controlBoat() {
        float acceleration = 0.0F;
        if (inputLeft) {
            deltaRotation--;
        }
        if (inputRight) {
            deltaRotation++;
        }
        if (inputRight != inputLeft && !inputUp && !inputDown) {
            acceleration += 0.005F;
        }
        setYRot(getYRot() + deltaRotation);
        if (inputUp) {
            acceleration += 0.04F;
        }
        if (inputDown) {
            acceleration -= 0.005F;
        }
        setDeltaMovement(getDeltaMovement().add(Mth.sin(-getYRot() * ((float) Math.PI / 180F)) * acceleration, 0.0,
                Mth.cos(getYRot() * ((float) Math.PI / 180F)) * acceleration));
    }

    public enum Status {
        IN_WATER, UNDER_WATER, UNDER_FLOWING_WATER, ON_LAND, IN_AIR
    }
}
