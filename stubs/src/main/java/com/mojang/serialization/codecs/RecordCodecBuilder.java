// Stand-in for DataFixerUpper: builds a map codec of a record, here from one field only.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** One part of a record O: how to decode an F and how O yields it. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> decoder;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> decoder, Function<O, F> getter) {
        this.decoder = decoder;
        this.getter = getter;
    }

    /** {@code mapCodec(i -> i.group(field.forGetter(O::f)).apply(i, O::new))}. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.decoder;
    }

    public static final class Instance<O> {
        private Instance() {
        }

        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }
    }

    public static final class P1<O, F1> {
        private final RecordCodecBuilder<O, F1> f1;

        private P1(RecordCodecBuilder<O, F1> f1) {
            this.f1 = f1;
        }

        /** The whole record: decodes the field and passes it to the constructor. */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<? super F1, ? extends O> constructor) {
            MapCodec<F1> field = f1.decoder;
            return new RecordCodecBuilder<>(object -> constructor.apply(field.decode(object)), Function.identity());
        }
    }
}
