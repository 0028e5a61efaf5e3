// Stand-in for Minecraft 1.21.1: RegistryDataLoader, reduced to the effects of data/*/enchantment/*.json overlaying the built-in enchantments.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentTarget;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /** Replaces the post_attack and location_changed effects of each enchantment that has a data file. */
    public static void loadEnchantments(Registry<Enchantment> registry) {
        for (URL url : ResourceFinder.find("data", "enchantment/")) {
            String[] parts = url.getPath().split("/");
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[parts.length - 3],
                    parts[parts.length - 1].replace(".json", ""));
            JsonObject effects;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Only "effects" is read, so cost, levels and supported items stay as built in,
                // while the game builds each enchantment wholly from its file.
                effects = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("effects");
            } catch (java.io.IOException exception) {
                throw new java.io.UncheckedIOException(exception);
            }
            // A file for an id with no built-in entry throws here, while the game adds it as a new
            // enchantment.
            Enchantment enchantment = registry.getHolder(id).orElseThrow(() -> new IllegalArgumentException("No enchantment " + id)).value();
            enchantment.postAttack.clear();
            enchantment.locationChanged.clear();
            for (JsonElement element : list(effects, "minecraft:post_attack")) {
                JsonObject entry = element.getAsJsonObject();
                // Effect types missing from this stub's registry are dropped, while the game
                // decodes every vanilla effect type.
                if (BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE.get(type(entry)) == null) {
                    continue;
                }
                enchantment.postAttack.add(new Enchantment.PostAttack(target(entry, "enchanted"), target(entry, "affected"),
                        decode(BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE, entry), requirement(entry)));
            }
            for (JsonElement element : list(effects, "minecraft:location_changed")) {
                JsonObject entry = element.getAsJsonObject();
                if (BuiltInRegistries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE.get(type(entry)) == null) {
                    continue;
                }
                enchantment.locationChanged.add(new Enchantment.LocationChanged(
                        decode(BuiltInRegistries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE, entry), requirement(entry)));
            }
        }
    }

    private static List<JsonElement> list(JsonObject effects, String component) {
        return effects == null || !effects.has(component) ? List.of() : effects.getAsJsonArray(component).asList();
    }

    /** Effects of types the stand-in does not run (item wear, particles, sounds) are left out. */
    private static ResourceLocation type(JsonObject entry) {
        return ResourceLocation.parse(entry.getAsJsonObject("effect").get("type").getAsString());
    }

    private static EnchantmentTarget target(JsonObject entry, String field) {
        return EnchantmentTarget.valueOf(entry.get(field).getAsString().toUpperCase(Locale.ROOT));
    }

    /** The effect decoded by the codec registered under its type. */
    private static <T> T decode(Registry<com.mojang.serialization.MapCodec<? extends T>> types, JsonObject entry) {
        JsonObject effect = entry.getAsJsonObject("effect");
        String type = effect.get("type").getAsString();
        com.mojang.serialization.MapCodec<? extends T> codec = types.get(ResourceLocation.parse(type));
        if (codec == null) {
            throw new IllegalArgumentException("Unknown effect type " + type);
        }
        return codec.decode(effect);
    }

    /** An entity_properties condition: flags.is_flying, movement.fall_distance, movement_affected_by's blocks. */
    private static Predicate<Entity> requirement(JsonObject entry) {
        if (!entry.has("requirements")) {
            return entity -> true;
        }
        JsonObject condition = entry.getAsJsonObject("requirements");
        if (!condition.get("condition").getAsString().equals("minecraft:entity_properties")) {
            // Only entity_properties with is_flying, fall_distance and a block list is read here,
            // while the game accepts any loot condition and every predicate field.
            throw new IllegalArgumentException("Unsupported condition " + condition);
        }
        JsonObject predicate = condition.getAsJsonObject("predicate");
        Predicate<Entity> test = entity -> entity != null;
        if (predicate.has("flags")) {
            boolean flying = predicate.getAsJsonObject("flags").get("is_flying").getAsBoolean();
            test = test.and(entity -> (entity instanceof LivingEntity living && living.isFallFlying()) == flying);
        }
        if (predicate.has("movement")) {
            JsonObject fall = predicate.getAsJsonObject("movement").getAsJsonObject("fall_distance");
            float min = fall.has("min") ? fall.get("min").getAsFloat() : Float.NEGATIVE_INFINITY;
            float max = fall.has("max") ? fall.get("max").getAsFloat() : Float.POSITIVE_INFINITY;
            test = test.and(entity -> entity.fallDistance >= min && entity.fallDistance <= max);
        }
        if (predicate.has("movement_affected_by")) {
            List<String> blocks = predicate.getAsJsonObject("movement_affected_by").getAsJsonObject("block")
                    .getAsJsonArray("blocks").asList().stream().map(JsonElement::getAsString).toList();
            test = test.and(entity -> blocks.contains(entity.level().getBlockState(
                    BlockPos.containing(entity.getX(), entity.getY() - 0.5000001, entity.getZ())).getBlock().id().toString()));
        }
        return test;
    }
}
