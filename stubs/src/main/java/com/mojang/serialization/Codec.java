// Stand-in for DataFixerUpper: a codec, reduced to decoding a gson JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

@FunctionalInterface
public interface Codec<A> {
    /** Decodes the value; a malformed value throws IllegalArgumentException with a readable message. */
    A parse(JsonElement json);

    /** Lets the stand-in game write a codec from a plain lambda. */
    static <A> Codec<A> of(Function<JsonElement, A> decoder) {
        return decoder::apply;
    }

    /** A map codec reading this codec's value from the named, required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(object -> {
            JsonElement value = object.get(name);
            if (value == null) {
                throw new IllegalArgumentException("Missing field \"" + name + "\" in " + object);
            }
            try {
                return parse(value);
            } catch (IllegalArgumentException exception) {
                throw new IllegalArgumentException("Field \"" + name + "\": " + exception.getMessage(), exception);
            }
        });
    }
}
