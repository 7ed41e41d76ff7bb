// Stand-in for DataFixerUpper's Codec: only what the mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

// Turns a value into plain data (numbers, strings, maps of them) and back.
public interface Codec<A> {
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);

    Object encode(A value);

    /**
     * Bad data throws here, unlike DataFixerUpper, whose codecs work through DynamicOps and report
     * failure as a DataResult.
     */
    A decode(Object data);

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> out) {
                out.put(name, codec.encode(value));
            }

            @Override
            public A decode(Map<String, Object> in) {
                if (!in.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + in);
                return codec.decode(in.get(name));
            }
        };
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public Object encode(N value) {
                return value;
            }

            @Override
            public N decode(Object data) {
                if (!(data instanceof Number n)) throw new IllegalArgumentException("Not a number: " + data);
                return convert.apply(n);
            }
        };
    }
}
