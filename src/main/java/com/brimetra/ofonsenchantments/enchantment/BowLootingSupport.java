package com.brimetra.ofonsenchantments.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Lets the stock Looting enchantment loot a kill from the bow that fired the
 * killing arrow by tagging shots server-side. The data travels with the arrow,
 * including piercing follow-up hits, while leaving vanilla LootContexts intact.
 */
@EventBusSubscriber(modid = "ofons_enchantments")
public final class BowLootingSupport {

    /**
     * Stored in the arrow's persistent data, so the tag travels with the arrow and is saved with
     * it.
     */
    private static final String BOW_SHOT_KEY = "ofons_enchantments.bow_looting_shot";
    private static final String LOOTING_LEVEL_KEY = "ofons_enchantments.bow_looting_level";

    private BowLootingSupport() {
    }

    @SubscribeEvent
    public static void onArrowJoin(final EntityJoinLevelEvent event) {
        // Only the server-side arrow is tagged. Loot is generated on the server.
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        // An arrow that rejoins a level keeps the level it recorded and is not re-read from what
        // the owner now holds.
        if (arrow.getPersistentData().getBoolean(BOW_SHOT_KEY)) {
            return;
        }

        final ItemStack weapon = firingBow(arrow);
        if (weapon.isEmpty()) {
            return;
        }

        // The Looting level is fixed at spawn. Later bow swaps or enchant changes don't alter this
        // shot's loot.
        arrow.getPersistentData().putBoolean(BOW_SHOT_KEY, true);
        arrow.getPersistentData().putInt(LOOTING_LEVEL_KEY, lootingLevel(weapon));
    }

    /**
     * Returns the bow that fired the arrow, falling back to the owner's hands
     * when the recorded weapon is not a bow. Projectiles not fired from a bow,
     * such as tridents, keep vanilla loot behavior.
     */
    private static ItemStack firingBow(final AbstractArrow arrow) {
        // Lookup order: recorded weapon, then owner's main hand, then off hand.
        final ItemStack weapon = arrow.getWeaponItem();
        if (isBow(weapon)) {
            return weapon;
        }

        if (arrow.getOwner() instanceof LivingEntity owner) {
            final ItemStack main = owner.getMainHandItem();
            if (isBow(main)) {
                return main;
            }

            final ItemStack off = owner.getOffhandItem();
            if (isBow(off)) {
                return off;
            }
        }

        return ItemStack.EMPTY;
    }

    private static boolean isBow(final ItemStack stack) {
        // "Bow" means any item in the BOW_ENCHANTABLE tag.
        return stack != null
            && !stack.isEmpty()
            && stack.is(ItemTags.BOW_ENCHANTABLE);
    }

    /**
     * @return the Looting level of the bow shot that dealt the kill; -1 when
     *         the direct attacker is not a bow arrow and vanilla behavior should
     *         stand.
     */
    public static int shotLootingLevel(final LootContext context) {
        // Null when the loot has no direct attacker, which yields -1.
        final Entity direct = context.getParamOrNull(LootContextParams.DIRECT_ATTACKING_ENTITY);
        return shotLootingLevel(direct);
    }

    /**
     * Resolves bow Looting once per arrow shot. Untagged arrows fall back to
     * the Looting level of their recorded weapon when it is a bow.
     */
    public static int shotLootingLevel(final Entity directAttacker) {
        // -1 means "not a bow shot". A result of 0 still counts as a bow shot, so vanilla Looting
        // is not used.
        if (directAttacker instanceof AbstractArrow arrow) {
            final var data = arrow.getPersistentData();
            if (data.getBoolean(BOW_SHOT_KEY)) {
                // Clamps a negative stored value to 0.
                return Math.max(0, data.getInt(LOOTING_LEVEL_KEY));
            }

            final ItemStack weapon = arrow.getWeaponItem();
            if (isBow(weapon)) {
                return lootingLevel(weapon);
            }
        }
        return -1;
    }

    public static int lootingLevel(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        int level = 0;
        // Keeps the highest Looting entry found. A stack without Looting gives 0.
        final ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (var entry : enchantments.entrySet()) {
            final Holder<Enchantment> enchantment = entry.getKey();
            if (enchantment.is(Enchantments.LOOTING)) {
                level = Math.max(level, entry.getIntValue());
            }
        }
        return level;
    }

    /**
     * Returns the level a kill's loot generation should use for the requested
     * enchantment holder, preferring the bow shot's Looting when there is one.
     */
    public static int resolveLootingLevel(
        final Holder<Enchantment> enchantment,
        final LivingEntity attacker,
        final LootContext context
    ) {
        // Enchantments other than Looting pass through to the vanilla lookup on the attacker.
        if (!enchantment.is(Enchantments.LOOTING)) {
            return EnchantmentHelper.getEnchantmentLevel(enchantment, attacker);
        }

        final int shot = shotLootingLevel(context);
        // A bow shot overrides the attacker's gear. An unenchanted bow's arrow gives 0 even if the
        // killer holds a Looting III sword.
        return shot >= 0 ? shot : EnchantmentHelper.getEnchantmentLevel(enchantment, attacker);
    }
}
