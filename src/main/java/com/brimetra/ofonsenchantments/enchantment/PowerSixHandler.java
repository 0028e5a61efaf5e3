/*
 * Applies the Power VI effect to arrows fired from a weapon with Power level six or higher. When
 * an arrow joins a server level, onEntityJoin marks it in persistent data, attaches a ShotState
 * and scales its velocity once. When tickArrow is called on each arrow tick, it spends up to
 * ACQUIRE_TICKS ticks searching for a living non-player target ahead of the arrow. It then steers
 * toward that target until the arrow lands, the target becomes invalid or out of range, or the
 * target falls behind. onIncomingDamage triples damage from marked arrows, while the client side
 * only flags arrows for visuals.
 */
package com.brimetra.ofonsenchantments.enchantment;

import com.brimetra.ofonsenchantments.mixin.AbstractArrowAccessor;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "ofons_enchantments")
public final class PowerSixHandler {
    /**
     * The boost is applied once per arrow on join, so an initial speed of 3.0 becomes 3.6.
     */
    public static final double VELOCITY_MULTIPLIER = 1.20D;
    public static final double GRAVITY_MULTIPLIER = 0.70D;
    /**
     * The multiplier is applied in onIncomingDamage, so a 6-point hit becomes 18.
     */
    public static final float DAMAGE_MULTIPLIER = 3.0F;
    public static final double ACQUIRE_RANGE = 48.0D;
    public static final double MAX_TRACK_RANGE = 64.0D;
    /**
     * This is a cosine threshold compared against the dot product of the unit flight direction and
     * the unit direction to a candidate. Lower dot values mean a wider angle off the flight line
     * and are rejected.
     */
    public static final double MIN_ACQUIRE_DOT = 0.9238795325112867D;
    /**
     * This is the weight of the target direction in each tick's steering mix; the remaining 0.82
     * keeps the current heading.
     */
    public static final double HOMING_BLEND = 0.18D;
    public static final int ACQUIRE_TICKS = 5;

    private static final String POWER_SIX_SHOT_KEY = "ofons_enchantments.power_six_shot";
    private static final String VELOCITY_BOOSTED_KEY = "ofons_enchantments.power_six_velocity_boosted";
    private static final String CATACLYSM_PHANTOM_ARROW = "com.github.L_Ender.cataclysm.entity.projectile.Phantom_Arrow_Entity";
    private static final String ALEXS_CAVES_SEEKING_ARROW = "com.github.alexmodguy.alexscaves.server.entity.item.SeekingArrowEntity";
    /**
     * These are exact runtime class names of arrows that already home on their own. For these the
     * ShotState is created with homing off, so this handler leaves their flight path alone.
     */
    private static final Set<String> VERIFIED_NATIVE_HOMING = Set.of(
            CATACLYSM_PHANTOM_ARROW,
            ALEXS_CAVES_SEEKING_ARROW);

    /**
     * Returns null for arrow classes that do not implement the state interface; every caller
     * checks for null and then skips its work.
     */
    private static PowerSixArrowStateAccess arrowData(AbstractArrow arrow) {
        return arrow instanceof PowerSixArrowStateAccess data ? data : null;
    }

    private static ShotState shotState(AbstractArrow arrow) {
        PowerSixArrowStateAccess data = arrowData(arrow);
        return data == null ? null : data.ofon$getPowerSixShotState();
    }

    private static final Logger DIAGNOSTIC_LOG =
            LoggerFactory.getLogger("OfonsEnchantments.PowerTrace");

    private PowerSixHandler() {
    }

    /**
     * The exact class name is compared, so subclasses of the vanilla arrow do not count.
     */
    private static boolean isVanillaArrow(AbstractArrow arrow) {
        return arrow.getClass().getName().equals("net.minecraft.world.entity.projectile.Arrow");
    }

    private static void diagnosticJoin(AbstractArrow arrow) {
        if (!(arrow.level() instanceof ServerLevel) || !isVanillaArrow(arrow)) return;
        traceArrow(arrow, "JOIN", false);
    }

    private static void diagnosticTick(AbstractArrow arrow) {
        if (!(arrow.level() instanceof ServerLevel) || !isVanillaArrow(arrow)) return;
        PowerSixArrowStateAccess data = arrowData(arrow);
        if (data == null) return;
        int tick = data.ofon$nextDiagnosticTick();
        // Only the counter values 1 and 6 are traced, giving at most two tick snapshots per arrow.
        if (tick == 1 || tick == 6) traceArrow(arrow, "TICK " + tick, true);
    }

    /**
     * Builds one line describing the arrow's owner, which weapon sources carry Power VI, the
     * marker, the ShotState, the speed and the ground flag. It writes the line to the log, and to
     * the owner's chat if the owner is a player.
     */
    private static void traceArrow(AbstractArrow arrow, String stage, boolean showState) {
        Entity owner = arrow.getOwner();
        ItemStack snapshot = arrow.getWeaponItem();
        boolean snapshotPower = PowerSettings.eligible(snapshot);
        boolean mainPower = owner instanceof Player player && PowerSettings.eligible(player.getMainHandItem());
        boolean offPower = owner instanceof Player player && PowerSettings.eligible(player.getOffhandItem());
        boolean marker = arrow.getPersistentData().getBoolean(POWER_SIX_SHOT_KEY);
        ShotState state = shotState(arrow);
        // The phase reads "locked" while a target is still referenced. Otherwise it reads
        // "finished", or the current search attempt count such as search:2/5.
        String phase = state == null ? "none" : state.target.get() != null ? "locked:" + state.target.get().getName().getString()
                : state.homingFinished ? "finished" : "search:" + state.acquisitionTicks + "/" + ACQUIRE_TICKS;
        String preference = owner instanceof Player player ? Boolean.toString(PowerSettings.homingEnabled(player)) : "n/a";
        String arrowEnabled = state == null ? "n/a" : Boolean.toString(state.homingEnabled);
        String finished = state == null ? "n/a" : Boolean.toString(state.homingFinished);
        double speed = arrow.getDeltaMovement().length();
        String msg = "[OE40 " + stage + "] owner="
                + (owner == null ? "NULL" : owner.getType().toString())
                + " snapshot=" + snapshotPower
                + " main=" + mainPower
                + " off=" + offPower
                + " marked=" + marker
                + " state=" + (state != null)
                + " pref=" + preference
                + " enabled=" + arrowEnabled
                + " finished=" + finished
                + (showState ? " phase=" + phase : "")
                + " speed=" + String.format(Locale.ROOT, "%.3f", speed)
                + " ground=" + ((AbstractArrowAccessor)arrow).ofon$isInGround();
        DIAGNOSTIC_LOG.info("{} id={}", msg, arrow.getUUID());
        if (owner instanceof Player player) {
            player.displayClientMessage(Component.literal(msg), false);
        }
    }

    /**
     * Holds per-arrow steering state. homingEnabled is fixed at creation, while the target, the
     * attempt count and the finished flag change as tickArrow runs.
     */
    public static final class ShotState {
        private final boolean homingEnabled;
        /**
         * The target is held weakly so the state does not keep the entity reachable, and get()
         * returning null is treated as no target.
         */
        private WeakReference<LivingEntity> target = new WeakReference<>(null);
        private int acquisitionTicks;
        private boolean homingFinished;
        /**
         * Ensures the steering trace and the chat notice are sent only on the first steered tick.
         */
        private boolean steeringDebugSent;

        private ShotState(boolean homingEnabled) {
            this.homingEnabled = homingEnabled;
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        diagnosticJoin(arrow);

        // Arrows without a living owner are never treated as Power VI.
        if (!(arrow.getOwner() instanceof LivingEntity owner)) return;
        // On the client only the visual flag is set; marking, state and velocity are handled on
        // the server.
        if (!(event.getLevel() instanceof ServerLevel)) {
            if (!findPowerSixWeapon(arrow, owner).isEmpty()) {
                PowerSixArrowStateAccess data = arrowData(arrow);
                if (data != null) data.ofon$setClientPowerSixVisual(true);
            }
            return;
        }

        // An already marked arrow skips the weapon lookup, since its owner may no longer hold the
        // bow when the arrow joins again.
        boolean alreadyMarked = arrow.getPersistentData().getBoolean(POWER_SIX_SHOT_KEY);
        ItemStack weapon = alreadyMarked ? ItemStack.EMPTY : findPowerSixWeapon(arrow, owner);
        if (!alreadyMarked && weapon.isEmpty()) return;

        arrow.getPersistentData().putBoolean(POWER_SIX_SHOT_KEY, true);
        // Non-player owners never get homing, though their arrows still receive the marker, the
        // speed boost and the damage bonus.
        boolean homing = owner instanceof Player player && PowerSettings.homingEnabled(player);
        boolean nativeHoming = hasVerifiedNativeHoming(arrow);
        PowerSixArrowStateAccess data = arrowData(arrow);
        if (data != null) {
            boolean homingActive = homing && !nativeHoming;
            data.ofon$setPowerSixShotState(new ShotState(homingActive));
        }
        if (isVanillaArrow(arrow)) traceArrow(arrow, "INIT native=" + nativeHoming, false);

        if (owner instanceof Player player && !homing) {
            player.displayClientMessage(Component.literal("Power VI homing: OFF").withStyle(ChatFormatting.YELLOW), true);
        }
        // The boosted flag stops a second join of the same arrow from scaling it again. A
        // near-zero velocity is left unscaled but is still flagged.
        if (!arrow.getPersistentData().getBoolean(VELOCITY_BOOSTED_KEY)) {
            Vec3 velocity = arrow.getDeltaMovement();
            if (velocity.lengthSqr() > 1.0E-8D) {
                arrow.setDeltaMovement(velocity.scale(VELOCITY_MULTIPLIER));
            }
            arrow.getPersistentData().putBoolean(VELOCITY_BOOSTED_KEY, true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow arrow)) return;
        // HIGH priority applies the multiplier before normal-priority listeners see the amount.
        if (!isPowerSixArrow(arrow)) return;
        event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }

    public static void tickArrow(AbstractArrow arrow) {
        diagnosticTick(arrow);
        if (!(arrow.level() instanceof ServerLevel level)) return;
        PowerSixArrowStateAccess data = arrowData(arrow);
        if (data == null) return;
        ShotState state = data.ofon$getPowerSixShotState();
        // A marked arrow without state gets a new state built from the owner's current preference,
        // so homing can still run when no state was attached at join.
        if (state == null) {
            if (!arrow.getPersistentData().getBoolean(POWER_SIX_SHOT_KEY)) return;
            Entity owner = arrow.getOwner();
            boolean homing = owner instanceof Player player && PowerSettings.homingEnabled(player);
            state = new ShotState(homing && !hasVerifiedNativeHoming(arrow));
            data.ofon$setPowerSixShotState(state);
            if (isVanillaArrow(arrow)) traceArrow(arrow, "REINIT", false);
        }
        // Landing ends homing permanently, even for arrows whose homing was never enabled.
        if (((AbstractArrowAccessor)arrow).ofon$isInGround()) {
            state.homingFinished = true;
            return;
        }
        if (!state.homingEnabled || state.homingFinished) return;

        Vec3 velocity = arrow.getDeltaMovement();
        if (velocity.lengthSqr() < 1.0E-8D) return;

        LivingEntity target = state.target.get();
        // The handler makes one acquisition attempt per tick while no target is held. After the
        // fifth failed attempt homing finishes and the owner is told; earlier failures just wait
        // for the next tick.
        if (target == null && state.acquisitionTicks < ACQUIRE_TICKS) {
            state.acquisitionTicks++;
            target = acquireTarget(level, arrow, arrow.getOwner(), velocity);
            if (target == null) {
                if (state.acquisitionTicks >= ACQUIRE_TICKS) {
                    state.homingFinished = true;
                    if (arrow.getOwner() instanceof Player player) {
                        player.displayClientMessage(Component.literal("Power VI: no target acquired").withStyle(ChatFormatting.RED), true);
                    }
                }
                return;
            }
            state.target = new WeakReference<>(target);
            if (isVanillaArrow(arrow)) traceArrow(arrow, "ACQUIRED", true);
            if (arrow.getOwner() instanceof Player player) {
                player.displayClientMessage(Component.literal("Power VI target acquired: ").append(target.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
            }
        }
        target = state.target.get();
        if (target == null) return;

        // Homing stops for good once the target dies, is removed, or is the owner or a player. It
        // also stops once the target is more than 64 blocks away, which is checked as a squared
        // distance above 4096.
        if (!validTarget(arrow.getOwner(), target) || arrow.distanceToSqr(target) > MAX_TRACK_RANGE * MAX_TRACK_RANGE) {
            state.homingFinished = true;
            return;
        }
        // The aim point is at 55% of the target's height, for example 0.99 above the feet for a
        // mob 1.8 tall.
        Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        Vec3 toTarget = targetPoint.subtract(arrow.position());
        // No steering happens within half a block of the aim point, which is a squared distance of
        // 0.25.
        if (toTarget.lengthSqr() < 0.25D) return;

        velocity = arrow.getDeltaMovement();
        if (velocity.lengthSqr() < 1.0E-8D) return;
        Vec3 currentDir = velocity.normalize();
        Vec3 desiredDir = toTarget.normalize();
        if (currentDir.dot(desiredDir) <= 0.0D) {
            // Target is behind the arrow; stop homing instead of turning around.
            state.homingFinished = true;
            return;
        }
        // A blocked line of sight skips only this tick, and homing resumes once the path clears.
        if (!clearPath(level, arrow, targetPoint)) return;

        double speed = velocity.length();
        // Only the direction is blended, and the old speed is restored. A heading of (1,0,0)
        // toward (0,1,0) gives (0.82,0.18,0), which is normalized and scaled back to the original
        // length, so each tick turns the arrow part of the way.
        Vec3 steered = currentDir.scale(1.0D - HOMING_BLEND).add(desiredDir.scale(HOMING_BLEND));
        if (steered.lengthSqr() < 1.0E-8D) return;
        arrow.setDeltaMovement(steered.normalize().scale(speed));
        if (!state.steeringDebugSent && arrow.getOwner() instanceof Player player) {
            state.steeringDebugSent = true;
            if (isVanillaArrow(arrow)) traceArrow(arrow, "STEERING", true);
            player.displayClientMessage(Component.literal("Power VI steering active").withStyle(ChatFormatting.AQUA), true);
        }
    }

    /**
     * On the server, the ShotState or the persistent marker decides. On the client, the cached
     * visual flag or a fresh weapon lookup decides, and a positive lookup result is cached.
     */
    public static boolean isPowerSixArrow(AbstractArrow arrow) {
        if (!arrow.level().isClientSide()) {
            return shotState(arrow) != null || arrow.getPersistentData().getBoolean(POWER_SIX_SHOT_KEY);
        }
        PowerSixArrowStateAccess data = arrowData(arrow);
        if (data != null && data.ofon$hasClientPowerSixVisual()) return true;
        if (arrow.getOwner() instanceof LivingEntity owner && !findPowerSixWeapon(arrow, owner).isEmpty()) {
            if (data != null) data.ofon$setClientPowerSixVisual(true);
            return true;
        }
        return false;
    }

    /**
     * Checks the weapon recorded on the arrow first, then, for player owners only, the main hand
     * and then the off hand. Returns EMPTY when none has Power six or higher.
     */
    private static ItemStack findPowerSixWeapon(AbstractArrow arrow, LivingEntity owner) {
        ItemStack firedFrom = arrow.getWeaponItem();
        if (PowerSettings.eligible(firedFrom)) return firedFrom;
        if (owner instanceof Player) {
            ItemStack main = owner.getMainHandItem();
            if (PowerSettings.eligible(main)) return main;
            ItemStack off = owner.getOffhandItem();
            if (PowerSettings.eligible(off)) return off;
        }
        return ItemStack.EMPTY;
    }

    private static boolean hasVerifiedNativeHoming(AbstractArrow arrow) {
        return VERIFIED_NATIVE_HOMING.contains(arrow.getClass().getName());
    }

    private static LivingEntity acquireTarget(ServerLevel level, AbstractArrow arrow, Entity owner, Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-8D) return null;
        Vec3 origin = arrow.position();
        Vec3 flightDir = velocity.normalize();
        AABB search = arrow.getBoundingBox().inflate(ACQUIRE_RANGE);
        LivingEntity best = null;
        double bestScore = -Double.MAX_VALUE;
        // Candidates come from a box 48 blocks around the arrow, and the distance check then trims
        // the box corners to a sphere.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search, entity -> validTarget(owner, entity))) {
            double distanceSqr = arrow.distanceToSqr(candidate);
            if (distanceSqr > ACQUIRE_RANGE * ACQUIRE_RANGE) continue;
            Vec3 aimPoint = candidate.position().add(0.0D, candidate.getBbHeight() * 0.55D, 0.0D);
            Vec3 direction = aimPoint.subtract(origin);
            double distance = direction.length();
            if (distance < 1.0E-4D) continue;
            double dot = flightDir.dot(direction.scale(1.0D / distance));
            if (dot < MIN_ACQUIRE_DOT || !clearPath(level, arrow, aimPoint)) continue;
            // Alignment dominates the score and distance only breaks near ties. A dot of 0.95 at
            // 20 blocks scores 0.94, which beats a dot of 0.94 at 5 blocks, scoring 0.9375.
            double score = dot - distance * 0.0005D;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean validTarget(Entity owner, LivingEntity target) {
        // The owner and any player are never targets, and neither are dead or removed entities.
        return target != null && target.isAlive() && !target.isRemoved() && target != owner && !(target instanceof Player);
    }

    private static boolean clearPath(ServerLevel level, AbstractArrow arrow, Vec3 targetPoint) {
        // Only block collision shapes are tested: fluids are ignored, and entities are not part of
        // the clip. A MISS result means no block lies between the arrow and the point.
        HitResult result = level.clip(new ClipContext(arrow.position(), targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, arrow));
        return result.getType() == HitResult.Type.MISS;
    }
}
