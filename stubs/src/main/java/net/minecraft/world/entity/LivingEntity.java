// Stand-in for Minecraft 1.21.1: a living entity (health, absorption, equipment, effects, attributes, NeoForge's damage order, ridden travel).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.effects.EnchantmentLocationBasedEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Enchantment, Set<EnchantmentLocationBasedEffect>> activeLocationDependentEnchantments = new HashMap<>();
    private float health;
    private float absorptionAmount;
    private float speed;
    private float yHeadRot;
    public float yBodyRot;
    public float yBodyRotO;
    private BlockPos lastPos;
    private boolean dead;
    public float xxa;
    public float yya;
    public float zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        health = getMaxHealth();
    }

    // Equipment.

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Sets the slot; a change posts LivingEquipmentChangeEvent on the server. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack previous = getItemBySlot(slot);
        storeItemInSlot(slot, stack);
        if (!level().isClientSide && !ItemStack.matches(previous, stack)) {
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, stack));
        }
    }

    protected void storeItemInSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // Attributes, health and absorption.

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.get(attribute).getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getArmorValue() {
        return (float) getAttributeValue(Attributes.ARMOR);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    /** Clamped to 0 and the MAX_ABSORPTION attribute, as vanilla does. */
    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.max(0.0F, Math.min(amount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isFallFlying() {
        // Always false here; vanilla reports elytra gliding from the entity's shared flag.
        return false;
    }

    public Map<Enchantment, Set<EnchantmentLocationBasedEffect>> activeLocationDependentEnchantments() {
        return activeLocationDependentEnchantments;
    }

    // Effects.

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** NeoForge's order: Applicable may veto, Added is posted before the effect is stored or merged. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        // Unlike vanilla, no effect callbacks or attribute modifiers run when an instance is
        // stored or merged, and nothing is sent to clients.
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) {
            return false;
        }
        MobEffectInstance previous = activeEffects.get(instance.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, previous, instance, source));
        if (previous == null) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return previous.update(instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted, so nothing can veto the removal as it can under
        // NeoForge.
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    // Damage.

    /** NeoForge's order: LivingIncomingDamageEvent, then actuallyHurt; true when the hit landed. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // There are no invulnerability ticks, shield blocking, knockback or immunity checks here,
        // so repeated hits in one tick all land.
        if (level().isClientSide || isDeadOrDying() || isRemoved()) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        actuallyHurt(source, container);
        return true;
    }

    /** LivingDamageEvent.Pre, armor, absorption, health, LivingDamageEvent.Post, then death. */
    protected void actuallyHurt(DamageSource source, DamageContainer container) {
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = container.getNewDamage();
        float armor = getArmorValue();
        // Armor counts with zero toughness, and damage that bypasses armor is reduced anyway;
        // protection enchantments and Resistance are skipped. With armor 10 and damage 8: max(2,
        // 6) is 6, so 8 × (1 − 6/25) leaves 6.08.
        float afterArmor = damage * (1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - damage / 2.0F)) / 25.0F);
        container.setReduction(DamageContainer.Reduction.ARMOR, damage - afterArmor);
        float absorbed = Math.min(getAbsorptionAmount(), afterArmor);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        container.setReduction(DamageContainer.Reduction.ABSORPTION, absorbed);
        container.setNewDamage(afterArmor - absorbed);
        setHealth(getHealth() - container.getNewDamage());
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (isDeadOrDying() && !dead) {
            die(source);
        }
    }

    public void die(DamageSource source) {
        // No LivingDeathEvent is posted, so nothing can cancel the death.
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        discard();
    }

    /** Rolls the loot table with the death's parameters, then the custom (equipment) drops. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        LootContext context = new LootContext(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source);
        // Items are spawned at once; NeoForge's LivingDropsEvent is not posted, and no experience
        // or doMobLoot rule applies.
        getLootTable(level).getRandomItems(context).forEach(this::spawnAtLocation);
        dropCustomDeathLoot(level, source, source.getEntity() instanceof Player);
    }

    protected LootTable getLootTable(ServerLevel level) {
        return LootTable.EMPTY;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    // Ticking and travel.

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (level() instanceof ServerLevel serverLevel && !blockPosition().equals(lastPos)) {
            lastPos = blockPosition();
            EnchantmentHelper.runLocationChangedEffects(serverLevel, this);
        }
        aiStep();
    }

    /** Moves by the controlling player's input when ridden, else by its own input. */
    public void aiStep() {
        Vec3 input = new Vec3(xxa, yya, zza);
        if (getControllingPassenger() instanceof Player player && isAlive()) {
            travelRidden(player, input);
        } else {
            travel(input);
        }
    }

    private void travelRidden(Player player, Vec3 travelVector) {
        Vec3 input = getRiddenInput(player, travelVector);
        tickRidden(player, input);
        if (isControlledByLocalInstance()) {
            setSpeed(getRiddenSpeed(player));
            travel(input);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    protected void tickRidden(Player player, Vec3 travelVector) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        return travelVector;
    }

    protected float getRiddenSpeed(Player player) {
        return getSpeed();
    }

    /** Plain physics: the input pushes at the current speed; water drags, air adds gravity. */
    public void travel(Vec3 input) {
        boolean water = isInWater();
        moveRelative(water ? 0.02F : getSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        // Block friction and vertical air drag are left out: ground and air both use 0.91, where
        // vanilla uses block friction times 0.91 on the ground and scales falling speed by 0.98.
        Vec3 motion = getDeltaMovement().scale(water ? 0.8 : 0.91);
        setDeltaMovement(water ? motion : motion.add(0, -0.08, 0));
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }
}
