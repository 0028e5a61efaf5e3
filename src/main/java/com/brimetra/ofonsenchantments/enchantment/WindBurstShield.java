/*
 * Keeps a temporary absorption shield of up to SHIELD_HEALTH points on a server player. It raises
 * max absorption with a transient ADD_VALUE modifier under CAPACITY_ID and stores the pool's
 * numbers in the player's persistent data under STATE_KEY. The entry points grant, afterDamage,
 * synchronize, restore and copyOnClone read that state, end it if it has expired, and pass it to
 * FortifyPool to compute the next state. apply then writes the modifier and the absorption amount
 * and saves the state. finish keeps only the external points, drops the modifier and deletes the
 * stored state.
 */
package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class WindBurstShield {
    /**
     * Largest number of own shield points; it is the limit passed to FortifyPool.finite in
     * setCapacity and the ceiling of own points in migrateLegacy.
     */
    public static final float SHIELD_HEALTH = 6.0F;
    public static final ResourceLocation CAPACITY_ID = ResourceLocation.fromNamespaceAndPath(
        "ofons_enchantments", "wind_burst_fortify_capacity"
    );

    /**
     * Key of the compound holding the pool state in the player's persistent data; read, save and
     * forget all use it.
     */
    private static final String STATE_KEY = "ofons_enchantments:fortify_pool";
    private static final int VERSION = 1;
    /**
     * Tolerance for float comparisons: values within 1.0E-4 count as equal, and own points at or
     * below it count as an empty shield.
     */
    private static final float EPS = 1.0E-4F;

    private WindBurstShield() {
    }

    /**
     * All expiry times use overworld game time, so the clock is the same whichever dimension the
     * player is in.
     */
    static long now(ServerPlayer player) {
        return player.getServer().overworld().getGameTime();
    }

    /**
     * Returns null when the compound is missing, has another version or lacks a long "expires";
     * callers treat null as having no pool.
     */
    static FortifyPool.State read(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(STATE_KEY, Tag.TAG_COMPOUND)) {
            return null;
        }
        CompoundTag tag = root.getCompound(STATE_KEY);
        if (tag.getInt("version") != VERSION
            || !tag.contains("expires", Tag.TAG_LONG)
        ) {
            return null;
        }
        long expires = tag.getLong("expires");
        // Example: if now is 1000, the stored expiry is capped at 1000 + DURATION, and the capped
        // value is written back into the tag that was read.
        long maximum = now(player) + FortifyPool.DURATION;
        if (expires > maximum) {
            // Expiry may never lie further ahead than one full timeout.
            expires = maximum;
            tag.putLong("expires", expires);
        }
        return new FortifyPool.State(
            tag.getFloat("own"),
            tag.getFloat("external"),
            tag.getFloat("external_capacity"),
            tag.getFloat("observed"),
            expires
        );
    }

    /**
     * Writes a new compound with every field, replacing any earlier entry under STATE_KEY.
     */
    private static void save(ServerPlayer player, FortifyPool.State state) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", VERSION);
        tag.putFloat("own", state.own());
        tag.putFloat("external", state.external());
        tag.putFloat("external_capacity", state.externalCapacity());
        tag.putFloat("observed", state.observedTotal());
        tag.putLong("expires", state.expiresAt());
        player.getPersistentData().put(STATE_KEY, tag);
    }

    private static void forget(ServerPlayer player) {
        player.getPersistentData().remove(STATE_KEY);
    }

    private static AttributeInstance capacity(ServerPlayer player) {
        return player.getAttribute(Attributes.MAX_ABSORPTION);
    }

    /**
     * Rebuilds the max absorption value while skipping this class's own modifier, so it gives the
     * capacity that other sources provide. It sums ADD_VALUE and ADD_MULTIPLIED_BASE amounts and
     * multiplies the (1 + amount) factors of ADD_MULTIPLIED_TOTAL. Example: base 0, another
     * ADD_VALUE of 4 and the own modifier of 6 give 4. A null instance gives 0.
     */
    static float externalCapacity(AttributeInstance instance) {
        if (instance == null) {
            return 0.0F;
        }

        double base = instance.getBaseValue();
        double add = 0.0;
        double multiplyBase = 0.0;
        double multiplyTotal = 1.0;

        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.id().equals(CAPACITY_ID)) {
                continue;
            }

            switch (modifier.operation()) {
                case ADD_VALUE -> add += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multiplyBase += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multiplyTotal *= 1.0 + modifier.amount();
            }
        }

        double first = base + add;
        double value = (first + first * multiplyBase) * multiplyTotal;
        // Non-finite results become 0, and other results are clamped to 0..2048, the same limit
        // that total uses.
        return Double.isFinite(value) ? (float) Math.max(0.0, Math.min(2048.0, value)) : 0.0F;
    }

    private static float total(ServerPlayer player) {
        return FortifyPool.finite(player.getAbsorptionAmount(), 2048.0F);
    }

    /**
     * A non-positive amount removes the modifier. Otherwise the modifier is rewritten only when it
     * is missing, differs by more than EPS, or uses another operation, so repeated calls with the
     * same value change nothing. The modifier is transient, so it is not saved with the
     * attributes; restore rebuilds it from the stored state.
     */
    private static void setCapacity(AttributeInstance instance, float amount) {
        if (instance == null) {
            return;
        }
        float own = FortifyPool.finite(amount, SHIELD_HEALTH);
        AttributeModifier previous = instance.getModifier(CAPACITY_ID);

        if (own <= EPS) {
            if (previous != null) {
                instance.removeModifier(CAPACITY_ID);
            }
            return;
        }

        if (
            previous == null
                || Math.abs(previous.amount() - own) > EPS
                || previous.operation() != AttributeModifier.Operation.ADD_VALUE
        ) {
            instance.addOrUpdateTransientModifier(new AttributeModifier(
                CAPACITY_ID,
                own,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * Makes the live attribute and absorption match the state, then saves it. The target
     * absorption is observedTotal. Example: desired 10 with own 6, when the external capacity has
     * dropped from 4 to 2, is held at max 8. The total then stays short, so reconcile runs with 8
     * and 2 before the state is saved.
     */
    private static void apply(ServerPlayer player, FortifyPool.State state) {
        AttributeInstance instance = capacity(player);
        if (instance == null) {
            return;
        }

        // A pool with no own points is ended instead of being saved.
        if (state.own() <= EPS) {
            finish(player, state);
            return;
        }

        float desired = state.observedTotal();

        // Remove own points first when lowering their capacity. Raising first
        // could briefly swallow external points under vanilla's clamp.
        if (desired + EPS < total(player)) {
            player.setAbsorptionAmount(desired);
        }

        setCapacity(instance, state.own());
        if (Math.abs(total(player) - desired) > EPS) {
            player.setAbsorptionAmount(desired);
        }

        // If the total still falls short, the external capacity changed:
        // reconcile against it and write the pool again.
        if (total(player) + EPS < desired) {
            state = FortifyPool.reconcile(
                state,
                total(player),
                externalCapacity(instance)
            );
            if (state.own() <= EPS) {
                finish(player, state);
                return;
            }

            setCapacity(instance, state.own());
            if (Math.abs(total(player) - state.observedTotal()) > EPS) {
                player.setAbsorptionAmount(state.observedTotal());
            }
        }

        save(player, state);
    }

    /**
     * The external points to keep come from FortifyPool.externalAfterRemoval. The absorption is
     * set to that value before the modifier is removed. When the player has no such attribute,
     * only the stored state is deleted.
     */
    private static void finish(ServerPlayer player, FortifyPool.State state) {
        AttributeInstance instance = capacity(player);
        if (instance == null) {
            forget(player);
            return;
        }

        float external = FortifyPool.externalAfterRemoval(
            state,
            total(player),
            externalCapacity(instance)
        );

        player.setAbsorptionAmount(external);
        setCapacity(instance, 0.0F);
        forget(player);
    }

    /**
     * Handles a player that still carries the capacity modifier but has no readable state. The
     * current absorption is split: external points first, up to the external capacity, then the
     * rest as own points, up to SHIELD_HEALTH. Example: actual 9 with an external cap of 4 gives
     * external 4 and own 5. The new pool gets a full timeout.
     */
    static void migrateLegacy(ServerPlayer player) {
        if (read(player) != null) {
            return;
        }

        AttributeInstance instance = capacity(player);
        if (instance == null || !instance.hasModifier(CAPACITY_ID)) {
            return;
        }

        float actual = total(player);
        float externalCap = externalCapacity(instance);
        float external = Math.min(actual, externalCap);
        float own = Math.min(SHIELD_HEALTH, Math.max(0.0F, actual - external));

        // The modifier is removed and the absorption is cut to the external part before apply.
        // apply then starts from external points only and adds the own capacity back itself.
        instance.removeModifier(CAPACITY_ID);
        player.setAbsorptionAmount(external);

        if (own > EPS) {
            apply(player, new FortifyPool.State(
                own,
                external,
                externalCap,
                own + external,
                now(player) + FortifyPool.DURATION
            ));
        } else {
            forget(player);
        }
    }

    /**
     * Rebuilds the transient modifier from stored state, for example on the replacement player in
     * copyOnClone. With no readable state it falls back to migrateLegacy.
     */
    static void restore(ServerPlayer player) {
        FortifyPool.State state = read(player);
        if (state == null) {
            migrateLegacy(player);
            return;
        }

        AttributeInstance instance = capacity(player);
        if (instance == null) {
            return;
        }

        instance.removeModifier(CAPACITY_ID);
        float cap = externalCapacity(instance);
        FortifyPool.State restored = FortifyPool.restore(state, cap);

        // An expired or empty restored pool leaves only its external points, and no modifier is
        // added back.
        if (FortifyPool.expired(restored, now(player)) || restored.own() <= EPS) {
            player.setAbsorptionAmount(restored.external());
            forget(player);
            return;
        }

        apply(player, restored);
    }

    /**
     * Brings stored state in line with the current absorption and external capacity, then ends the
     * pool if it has expired or run empty. apply runs only when reconcile changed the state or the
     * live modifier is missing or differs, so repeated calls cause no writes.
     */
    static void synchronize(ServerPlayer player) {
        FortifyPool.State state = read(player);
        if (state == null) {
            migrateLegacy(player);
            return;
        }

        if (FortifyPool.expired(state, now(player))) {
            finish(player, state);
            return;
        }

        AttributeInstance instance = capacity(player);
        if (instance == null) {
            return;
        }

        FortifyPool.State updated = FortifyPool.reconcile(
            state,
            total(player),
            externalCapacity(instance)
        );

        if (updated.own() <= EPS) {
            finish(player, updated);
        } else if (
            !updated.equals(state)
                || instance.getModifier(CAPACITY_ID) == null
                || Math.abs(instance.getModifier(CAPACITY_ID).amount() - updated.own()) > EPS
        ) {
            apply(player, updated);
        }
    }

    /**
     * Dead and spectator players get nothing. synchronize runs first so that expired or drifted
     * state is settled before FortifyPool.grant builds the refreshed pool.
     */
    public static void grant(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }

        synchronize(player);

        AttributeInstance instance = capacity(player);
        if (instance == null) {
            return;
        }

        FortifyPool.State state = read(player);
        if (state == null && instance.hasModifier(CAPACITY_ID)) {
            migrateLegacy(player);
        }

        // State is read again because synchronize or migrateLegacy may have removed or rewritten
        // it; FortifyPool.grant may therefore receive null.
        state = read(player);
        float actual = total(player);
        float cap = externalCapacity(instance);

        FortifyPool.State refreshed = FortifyPool.grant(
            state,
            actual,
            cap,
            now(player)
        );

        apply(player, refreshed);
    }

    /**
     * absorbed is the damage amount the caller reports as taken by absorption; players without a
     * pool are left alone.
     */
    static void afterDamage(ServerPlayer player, float absorbed) {
        FortifyPool.State state = read(player);
        if (state == null) {
            return;
        }

        if (FortifyPool.expired(state, now(player))) {
            finish(player, state);
            return;
        }

        AttributeInstance instance = capacity(player);
        if (instance == null) {
            return;
        }

        FortifyPool.State updated = FortifyPool.damage(
            state,
            total(player),
            absorbed,
            externalCapacity(instance)
        );

        if (updated.own() <= EPS) {
            finish(player, updated);
        } else {
            apply(player, updated);
        }
    }

    /**
     * Removes the modifier and the stored state but leaves the current absorption amount as it is.
     */
    public static void clearCapacity(ServerPlayer player) {
        AttributeInstance instance = capacity(player);
        if (instance != null) {
            setCapacity(instance, 0.0F);
        }
        forget(player);
    }

    /**
     * The replacement is always cleared first. A death clone carries no shield; other clones copy
     * the original's state and rebuild the modifier through restore.
     */
    static void copyOnClone(
        ServerPlayer original,
        ServerPlayer replacement,
        boolean death
    ) {
        clearCapacity(replacement);
        if (death) {
            return;
        }

        FortifyPool.State state = read(original);
        if (state != null) {
            save(replacement, state);
            restore(replacement);
        }
    }
}
