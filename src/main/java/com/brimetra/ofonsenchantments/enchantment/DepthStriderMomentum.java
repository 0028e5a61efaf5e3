package com.brimetra.ofonsenchantments.enchantment;

/** Rule for keeping qualifying aquatic bonuses for at least one minute at Depth Strider IV. */
public final class DepthStriderMomentum {
    public static final int CAPSTONE_LEVEL = 4;
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second.
     */
    public static final int RETAINED_DURATION_TICKS = 20 * 60;

    private DepthStriderMomentum() {
    }

    public static int retainedDuration(
        final int depthStriderLevel,
        final int currentDurationTicks,
        final boolean qualifies
    ) {
        // -1 is an infinite duration, which is kept as it is.
        if (depthStriderLevel < CAPSTONE_LEVEL || !qualifies || currentDurationTicks == -1) {
            return currentDurationTicks;
        }
        // Never shortens an effect. 3600 ticks stays 3600, while 200 becomes 1200.
        return Math.max(currentDurationTicks, RETAINED_DURATION_TICKS);
    }
}
