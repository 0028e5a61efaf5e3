/*
 * Splits a player's absorption into a pool owned here, capped at 6, and external absorption from
 * other sources, so later drops can be charged to the right share. Every method returns a new
 * State: grant refills the pool for 2400 ticks, reconcile infers own consumption from the observed
 * drop, damage charges a recorded absorbed amount, and restore clamps external to a new capacity.
 * Amounts pass through finite, which turns NaN or infinity into 0 and clamps to [0, maximum].
 */
package com.brimetra.ofonsenchantments.enchantment;

public final class FortifyPool {
    public static final float MAX = 6F;
    public static final long DURATION = 2_400L;
    private static final float EPSILON = 1.0E-4F;

    /**
     * The compact constructor clamps every field: external never exceeds its capacity, and own is
     * trimmed so own plus external stays within 2048.
     */
    public record State(
        float own,
        float external,
        float externalCapacity,
        float observedTotal,
        long expiresAt
    ) {
        public State {
            own = finite(own, MAX);
            external = finite(external, 2_048F);
            externalCapacity = finite(externalCapacity, 2_048F);
            external = Math.min(external, externalCapacity);
            own = Math.min(own, 2_048F - external);
            observedTotal = finite(observedTotal, 2_048F);
        }
    }

    private FortifyPool() {
    }

    public static float finite(final float value, final float maximum) {
        return Float.isFinite(value) ? Math.max(0F, Math.min(maximum, value)) : 0F;
    }

    public static boolean expired(final State state, final long now) {
        return now >= state.expiresAt();
    }

    /**
     * Example: own 4, external 2, observedTotal 6 and capacity 2 unchanged; an actual of 3 gives
     * lost 3 and capacityLoss 0, so own becomes 1 and external stays 2.
     */
    public static State reconcile(final State state, final float actual, final float capacity) {
        float safeActual = finite(actual, 2_048F);
        float safeCapacity = finite(capacity, 2_048F);
        float lost = Math.max(0F, state.observedTotal() - safeActual);
        // When capacity falls by as much as actual, own is untouched: own 4, external 2, capacity
        // 2 to 0 and actual 6 to 4 keep own 4 and leave external 0.
        float capacityLoss = Math.max(0F, state.externalCapacity() - safeCapacity);
        // Inference is limited to the absorption owned by this pool. Upstream
        // expired/cleared sources reduce its capacity first, but a lower actual
        // amount already represented by that reduced capacity is external loss
        // rather than evidence of Fortify-pool consumption.
        float own = Math.min(safeActual, Math.max(0F, state.own() - Math.max(0F, lost - capacityLoss)));
        // Values below 1e-4 snap to zero so float residue leaves no tiny own share.
        if (own < EPSILON) {
            own = 0F;
        }

        float external = Math.min(safeCapacity, Math.max(0F, safeActual - own));
        return new State(own, external, safeCapacity, own + external, state.expiresAt());
    }

    public static State grant(final State previous, final float actualTotal, final float capacity, final long now) {
        float safeCapacity = finite(capacity, 2_048F);
        final float external = previous == null
            ? Math.min(safeCapacity, finite(actualTotal, 2_048F))
            : reconcile(previous, actualTotal, safeCapacity).external();
        // Own refills to MAX whatever remained; external is reconciled against the previous state,
        // or taken as the whole current amount when there is none.
        final float own = Math.min(MAX, 2_048F - external);
        return new State(own, external, safeCapacity, own + external, now + DURATION);
    }

    public static State damage(
        final State state,
        final float actual,
        final float recordedAbsorbed,
        final float capacity
    ) {
        float safeActual = finite(actual, 2_048F);
        float safeCapacity = finite(capacity, 2_048F);
        // Charges the recorded absorbed amount to own first, instead of inferring consumption from
        // the drop.
        float own = Math.min(safeActual, Math.max(0F, state.own() - finite(recordedAbsorbed, 2_048F)));
        if (own < EPSILON) {
            own = 0F;
        }
        float external = Math.min(safeCapacity, Math.max(0F, safeActual - own));
        return new State(own, external, safeCapacity, own + external, state.expiresAt());
    }

    public static float externalAfterRemoval(final State state, final float actual, final float capacity) {
        return reconcile(state, actual, capacity).external();
    }

    /**
     * Only external is clamped; own and expiresAt carry over.
     */
    public static State restore(final State state, final float capacity) {
        float safeCapacity = finite(capacity, 2_048F);
        float external = Math.min(state.external(), safeCapacity);
        return new State(state.own(), external, safeCapacity, state.own() + external, state.expiresAt());
    }
}
