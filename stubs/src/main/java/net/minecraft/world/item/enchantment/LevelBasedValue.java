// Stand-in for Minecraft 1.21.1: a number that depends on the enchantment level (constant, linear or lookup).
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;

public interface LevelBasedValue {
    Codec<LevelBasedValue> CODEC = Codec.of(LevelBasedValue::parse);

    float calculate(int level);

    static LevelBasedValue constant(float value) {
        return level -> value;
    }

    static LevelBasedValue perLevel(float base, float perLevelAfterFirst) {
        return level -> base + perLevelAfterFirst * (level - 1);
    }

    private static LevelBasedValue parse(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return constant(json.getAsFloat());
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        // Only constant, linear and lookup values are read, and a missing per_level_above_first
        // falls back to base; Minecraft also accepts clamped, fraction and levels_squared and
        // needs both linear fields.
        switch (type) {
            case "minecraft:linear", "linear" -> {
                float base = object.get("base").getAsFloat();
                return perLevel(base, object.has("per_level_above_first") ? object.get("per_level_above_first").getAsFloat() : base);
            }
            case "minecraft:lookup", "lookup" -> {
                List<Float> values = object.getAsJsonArray("values").asList().stream().map(JsonElement::getAsFloat).toList();
                LevelBasedValue fallback = parse(object.get("fallback"));
                return level -> level >= 1 && level <= values.size() ? values.get(level - 1) : fallback.calculate(level);
            }
            default -> throw new IllegalArgumentException("Unknown level based value type: " + type);
        }
    }
}
