/*
 * Tracks which player is extracting each trial spawner and how far along they are, keyed by
 * dimension and block position. Callers run update every tick that a player keeps extracting; it
 * returns false while someone else holds that spawner. An owner not seen for more than LEASE_TICKS
 * loses the spawner to the next player. A gap of more than CONTINUITY_GRACE_TICKS restarts
 * progress. The three static maps are shared by all levels and change only through these methods.
 * PLAYER_TARGETS keeps each player on at most one spawner.
 */
package com.brimetra.ofonsenchantments.enchantment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class TrialSpawnerExtractionTracker {
    /**
     * These are all counted in game ticks. TOTAL_TICKS is the time needed for 100%.
     */
    private static final long LEASE_TICKS = 10L;
    private static final long CONTINUITY_GRACE_TICKS = 3L;
    private static final long TOTAL_TICKS = 6000L;
    private static final long MESSAGE_COOLDOWN_TICKS = 20L;

    private static final Map<Key, Attempt> ATTEMPTS = new HashMap<>();
    private static final Map<UUID, Key> PLAYER_TARGETS = new HashMap<>();
    private static final Map<UUID, Long> DENIED_MESSAGE_AT = new HashMap<>();

    private TrialSpawnerExtractionTracker() {
    }

    /**
     * Example: a player first seen at tick 1000 gets elapsed 1, and by tick 2199 has elapsed 1200,
     * which shows 20%. If the owner returns after a gap of 5 ticks, they keep ownership, since 5
     * is within the lease, but progress restarts, since 5 is more than the grace.
     */
    public static boolean update(ServerPlayer player, ServerLevel level, BlockPos pos) {
        long now = level.getGameTime();
        Key key = new Key(level.dimension(), pos.immutable());
        UUID playerId = player.getUUID();

        Key previousKey = PLAYER_TARGETS.get(playerId);
        // Moving to a different spawner gives up the old one, so a player never holds two at once.
        if (previousKey != null && !previousKey.equals(key)) {
            releaseOwned(previousKey, playerId);
        }

        Attempt attempt = ATTEMPTS.get(key);
        if (attempt != null && !attempt.owner.equals(playerId)) {
            if (now - attempt.lastSeenTick <= LEASE_TICKS) {
                maybeTellDenied(player, now);
                return false;
            }
            // The two-argument remove clears the stale owner's target only if it still points at
            // this spawner.
            PLAYER_TARGETS.remove(attempt.owner, key);
            ATTEMPTS.remove(key);
            attempt = null;
        }

        if (attempt == null) {
            attempt = new Attempt(playerId, now, now, 0);
            ATTEMPTS.put(key, attempt);
            PLAYER_TARGETS.put(playerId, key);
        } else {
            if (now - attempt.lastSeenTick > CONTINUITY_GRACE_TICKS) {
                attempt.startTick = now;
                attempt.lastMilestone = 0;
            }
            attempt.lastSeenTick = now;
            PLAYER_TARGETS.put(playerId, key);
        }

        // Adding 1 counts the first tick as progress, and the floor of 1 keeps elapsed positive.
        long elapsed = Math.max(1L, now - attempt.startTick + 1L);
        int milestone = milestone(elapsed);
        // Each milestone is announced once, since lastMilestone only rises until a restart sets it
        // back to 0.
        if (milestone > attempt.lastMilestone) {
            attempt.lastMilestone = milestone;
            player.displayClientMessage(Component.literal("Trial Spawner extraction: " + milestone + "%")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return true;
    }

    /**
     * Shares its cooldown with the denial message, so a player sees at most one of these messages
     * every MESSAGE_COOLDOWN_TICKS.
     */
    public static void tellRefusal(ServerPlayer player, String message) {
        long now = player.level().getGameTime();
        // Half of Long.MIN_VALUE so the subtraction below cannot overflow
        long last = DENIED_MESSAGE_AT.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        if (now - last >= MESSAGE_COOLDOWN_TICKS) {
            DENIED_MESSAGE_AT.put(player.getUUID(), now);
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    public static void reset(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Key key = PLAYER_TARGETS.remove(playerId);
        if (key != null) {
            releaseOwned(key, playerId);
        }
    }

    /**
     * Drops the attempt on a spawner whatever its owner, and clears the owner's target only if it
     * still points there.
     */
    public static void release(ServerLevel level, BlockPos pos) {
        Key key = new Key(level.dimension(), pos.immutable());
        Attempt removed = ATTEMPTS.remove(key);
        if (removed != null) {
            PLAYER_TARGETS.remove(removed.owner, key);
        }
    }

    /**
     * Progress is reported in steps of 20%, one step every 1200 ticks, up to TOTAL_TICKS.
     */
    private static int milestone(long elapsed) {
        if (elapsed >= TOTAL_TICKS) {
            return 100;
        }
        if (elapsed >= 4800L) {
            return 80;
        }
        if (elapsed >= 3600L) {
            return 60;
        }
        if (elapsed >= 2400L) {
            return 40;
        }
        if (elapsed >= 1200L) {
            return 20;
        }
        return 0;
    }

    /**
     * The attempt is removed only when this player owns it, so releasing never takes a spawner
     * from someone else.
     */
    private static void releaseOwned(Key key, UUID owner) {
        Attempt attempt = ATTEMPTS.get(key);
        if (attempt != null && attempt.owner.equals(owner)) {
            ATTEMPTS.remove(key);
        }
        PLAYER_TARGETS.remove(owner, key);
    }

    private static void maybeTellDenied(ServerPlayer player, long now) {
        long last = DENIED_MESSAGE_AT.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        if (now - last >= MESSAGE_COOLDOWN_TICKS) {
            DENIED_MESSAGE_AT.put(player.getUUID(), now);
            player.displayClientMessage(Component.literal("Another player is already extracting this Trial Spawner.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * The position is stored immutable, so a mutable BlockPos passed in can't change a map key
     * after it is inserted.
     */
    private record Key(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private static final class Attempt {
        private final UUID owner;
        private long startTick;
        private long lastSeenTick;
        private int lastMilestone;

        private Attempt(UUID owner, long startTick, long lastSeenTick, int lastMilestone) {
            this.owner = owner;
            this.startTick = startTick;
            this.lastSeenTick = lastSeenTick;
            this.lastMilestone = lastMilestone;
        }
    }
}
