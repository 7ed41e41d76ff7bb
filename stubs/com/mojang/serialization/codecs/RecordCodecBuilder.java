// Stand-in for DataFixerUpper's RecordCodecBuilder: only what the mod calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

// One field of a record: how it is stored and how it is read off the record.
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        MapCodec<O> record = builder.apply(new Instance<>()).field;
        return new Codec<>() {
            @Override
            public Object encode(O value) {
                Map<String, Object> out = new LinkedHashMap<>();
                record.encode(value, out);
                return out;
            }

            @Override
            @SuppressWarnings("unchecked")
            public O decode(Object data) {
                // Anything but a map throws here instead of giving an error result.
                if (!(data instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + data);
                return record.decode((Map<String, Object>) map);
            }
        };
    }

    public static final class Instance<O> {
        /**
         * Only two fields can be grouped in this stub, unlike DataFixerUpper, whose Instance.group
         * takes up to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public void encode(O value, Map<String, Object> out) {
                    f1.field.encode(f1.getter.apply(value), out);
                    f2.field.encode(f2.getter.apply(value), out);
                }

                @Override
                public O decode(Map<String, Object> in) {
                    return constructor.apply(f1.field.decode(in), f2.field.decode(in));
                }
            }, Function.identity());
        }
    }
}
