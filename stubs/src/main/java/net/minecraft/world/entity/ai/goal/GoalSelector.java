// Stand-in for Minecraft 1.21.1: a mob's goals; keeps which control flags goals may claim.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public class GoalSelector {
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) {
            disabledFlags.remove(flag);
        } else {
            disabledFlags.add(flag);
        }
    }

    public boolean isControlFlagDisabled(Goal.Flag flag) {
        return disabledFlags.contains(flag);
    }
}
