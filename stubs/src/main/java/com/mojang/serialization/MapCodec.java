// Stand-in for DataFixerUpper: a codec of the fields of one JSON object, reduced to decoding.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    /** Decodes the value from the object's fields, or throws IllegalArgumentException. */
    A decode(JsonObject object);

    /** Lets the stand-in game write a map codec from a plain lambda. */
    static <A> MapCodec<A> of(Function<JsonObject, A> decoder) {
        return decoder::apply;
    }

    /** Reads no fields and always returns the same value. */
    static <A> MapCodec<A> unit(A value) {
        return object -> value;
    }

    /** A codec of a whole JSON value that must be an object. */
    default Codec<A> codec() {
        return json -> {
            if (json == null || !json.isJsonObject()) {
                throw new IllegalArgumentException("Not a JSON object: " + json);
            }
            return decode(json.getAsJsonObject());
        };
    }

    /** One field of a record codec: this codec plus how the record yields the value. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
