// Replacement for DataFixerUpper's MapCodec: a value read from and written to named fields of a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> into);

    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error("No key " + name + " in " + input.keySet()) : codec.parse(ops, value);
            }
            public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return codec.encodeStart(ops, input).map(t -> { into.put(name, t); return null; });
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            // The prefix is ignored here; DataFixerUpper builds the fields onto the prefix,
            // keeping its existing entries.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> into = new LinkedHashMap<>();
                DataResult<Void> r = self.encode(input, ops, into);
                return r.error().isPresent() ? DataResult.error(r.error().get()) : DataResult.success(ops.createMap(into));
            }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, input));
            }
        };
    }
}
