// Stand-in for Minecraft 1.21.1: an enchantment's attribute modifier, added while its location effect is active.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.phys.Vec3;

public record EnchantmentAttributeEffect(ResourceLocation id, Holder<Attribute> attribute, LevelBasedValue amount,
                                         AttributeModifier.Operation operation) implements EnchantmentLocationBasedEffect {
    public static final MapCodec<EnchantmentAttributeEffect> CODEC = MapCodec.of(object -> new EnchantmentAttributeEffect(
            ResourceLocation.parse(object.get("id").getAsString()),
            attributeById(object.get("attribute").getAsString()),
            LevelBasedValue.CODEC.fieldOf("amount").decode(object),
            AttributeModifier.Operation.valueOf(object.get("operation").getAsString().toUpperCase(java.util.Locale.ROOT))));

    private static Holder<Attribute> attributeById(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        // Looks the attribute up in Attributes.ALL rather than in Minecraft's attribute registry,
        // so any attribute not in that list throws.
        return Attributes.ALL.stream().filter(holder -> holder.is(location)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown attribute: " + id));
    }

    /** The modifier for a level, its id suffixed with the slot as vanilla does. */
    public AttributeModifier getModifier(int enchantmentLevel, EquipmentSlot slot) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + slot.getName()),
                amount.calculate(enchantmentLevel), operation);
    }

    @Override
    public void onChangedBlock(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 pos,
                               boolean applyTransientEffects) {
        if (applyTransientEffects && entity instanceof LivingEntity living) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance != null) {
                instance.addOrUpdateTransientModifier(getModifier(enchantmentLevel, item.inSlot()));
            }
        }
    }

    @Override
    public void onDeactivated(EnchantedItemInUse item, Entity entity, Vec3 pos, int enchantmentLevel) {
        if (entity instanceof LivingEntity living) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(getModifier(enchantmentLevel, item.inSlot()).id());
            }
        }
    }

    @Override
    public MapCodec<EnchantmentAttributeEffect> codec() {
        return CODEC;
    }
}
