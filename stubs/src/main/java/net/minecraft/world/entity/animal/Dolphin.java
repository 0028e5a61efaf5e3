// Stand-in for Minecraft 1.21.1: a dolphin, with its own tick and water travel.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Dolphin extends Mob {
    public Dolphin(EntityType<? extends Dolphin> type, Level level) {
        super(type, level);
        setSpeed(1.2F);
    }

    @Override
    public void tick() {
        super.tick();
    }

    /** In water under its own control it swims with drag; otherwise plain travel. */
    @Override
    public void travel(Vec3 input) {
        if (isControlledByLocalInstance() && isInWater()) {
            moveRelative(getSpeed(), input);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.9));
            if (getTarget() == null) {
                setDeltaMovement(getDeltaMovement().add(0.0, -0.005, 0.0));
            }
        } else {
            super.travel(input);
        }
    }
}
