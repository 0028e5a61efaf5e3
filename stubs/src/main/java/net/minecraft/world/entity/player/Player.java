// Stand-in for Minecraft 1.21.1: a player (inventory, abilities, melee attack, dig speed, tick events).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** What this player was shown, in order (action bar lines start with "[action bar] "): the stand-in's screen. */
    public final List<String> chat = new ArrayList<>();

    protected Player(Level level) {
        super(castPlayerType(), level);
        inventoryMenu = new InventoryMenu(this);
        containerMenu = inventoryMenu;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LivingEntity> castPlayerType() {
        return (EntityType<? extends LivingEntity>) (EntityType<?>) EntityType.PLAYER;
    }

    /**
     * Fixed; vanilla's eye height changes with pose, such as crouching or swimming.
     */
    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public abstract boolean isCreative();

    /**
     * Vanilla gives the profile's name, not this fixed text.
     */
    @Override
    public Component getName() {
        return Component.literal("Player");
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        chat.add((actionBar ? "[action bar] " : "") + message.getString());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - 2);
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    protected void storeItemInSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - 2, stack);
            case BODY -> {
            }
        }
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Hurts the target with a melee hit, then runs the post-attack enchantment effects. */
    public void attack(Entity target) {
        // Vanilla also scales by attack cooldown and adds crits, sweeps, knockback, enchantment
        // damage and NeoForge's AttackEntityEvent.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = new DamageSource("player", this, this);
        if (target.hurt(source, damage) && level() instanceof ServerLevel serverLevel) {
            EnchantmentHelper.doPostAttackEffects(serverLevel, target, source);
        }
    }

    /** A right click on an entity: PlayerInteractEvent.EntityInteract first; a cancelled one gives its result. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        // Vanilla goes on to the entity's and held item's own interactions instead of returning
        // PASS.
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** Vanilla's dig speed: tool, fatigue, underwater and airborne penalties, then PlayerEvent.BreakSpeed. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        // Vanilla uses the held item's destroy speed for this block plus Haste and Efficiency;
        // here any pickaxe gives 8.
        float speed = getMainHandItem().is(ItemTags.PICKAXES) ? 8.0F : 1.0F;
        if (hasEffect(MobEffects.DIG_SLOWDOWN)) {
            // Amplifier 2 gives 0.027 here but 0.0027 in vanilla; lower amplifiers match.
            speed *= (float) Math.pow(0.3, Math.min(getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier() + 1, 4));
        }
        boolean aquaAffinity = level().registryAccess().holder(Enchantments.AQUA_AFFINITY)
                .map(holder -> getItemBySlot(EquipmentSlot.HEAD).getEnchantmentLevel(holder) > 0).orElse(false);
        if (isEyeInFluid(FluidTags.WATER) && !aquaAffinity) {
            speed /= 5.0F;
        }
        if (!onGround()) {
            speed /= 5.0F;
        }
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }
}
