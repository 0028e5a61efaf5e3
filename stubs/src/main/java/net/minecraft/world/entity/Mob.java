// Stand-in for Minecraft 1.21.1: a mob with goals, navigation, a target and vanilla's control flags.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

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

    /** Each equipped item drops by its chance (0.085 unless set), as the attacker's enchantments change it. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            if (source.getEntity() instanceof LivingEntity attacker) {
                chance = EnchantmentHelper.processEquipmentDropChance(level, attacker, source, chance);
            }
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && level.getRandom().nextFloat() < chance) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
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
