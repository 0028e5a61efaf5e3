// Stand-in for Minecraft 1.21.1: a mob with goals, navigation, a target and vanilla's control flags.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /** A mob is driven only by a mob riding it. */
    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Mob mob ? mob : null;
    }

    protected void updateControlFlags() {
        boolean noController = !(getControllingPassenger() instanceof Mob);
        boolean notInBoat = !(getVehicle() instanceof Boat);
        goalSelector.setControlFlag(Goal.Flag.MOVE, noController);
        goalSelector.setControlFlag(Goal.Flag.JUMP, noController && notInBoat);
        goalSelector.setControlFlag(Goal.Flag.LOOK, noController);
    }

    /** As vanilla: the flags are updated after the living tick, every fifth tick on the server. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount % 5 == 0) {
            updateControlFlags();
        }
    }
}
