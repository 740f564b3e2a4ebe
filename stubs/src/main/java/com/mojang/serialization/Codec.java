// Replacement for DataFixerUpper's Codec: encodes a value to a format through DynamicOps and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }
    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) { return self.encode(from.apply(input), ops, prefix); }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond())); }
        };
    }
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            // Here the prefix is ignored and the first failing element ends the encode;
            // DataFixerUpper appends the list to the prefix and keeps adding past a failed
            // element.
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) { DataResult<T> r = self.encodeStart(ops, a); if (r.error().isPresent()) return DataResult.error(r.error().get()); out.add(r.result().orElse(ops.empty())); }
                return DataResult.success(ops.createList(out.stream()));
            }
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) s::iterator) { DataResult<A> r = self.parse(ops, t); if (r.error().isPresent()) return DataResult.error(r.error().get()); out.add(r.result().get()); }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        };
    }


    private static <A> Codec<A> primitive(Function<Number, A> fromNumber, Function<A, Number> toNumber) {
        return new Codec<>() {
            // The prefix is ignored here; DataFixerUpper's primitive codecs merge the value into
            // it.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createNumeric(toNumber.apply(input))); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(n -> Pair.of(fromNumber.apply(n), input)); }
        };
    }
    Codec<Integer> INT = primitive(Number::intValue, i -> i);
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createString(input)); }
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) { return ops.getStringValue(input).map(s -> Pair.of(s, input)); }
    };

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Integer input, DynamicOps<T> ops, T prefix) {
                return input >= min && input <= max ? INT.encode(input, ops, prefix) : DataResult.error("Value " + input + " outside of range [" + min + ":" + max + "]");
            }
            public <T> DataResult<Pair<Integer, T>> decode(DynamicOps<T> ops, T input) {
                return INT.decode(ops, input).flatMap(p -> p.getFirst() >= min && p.getFirst() <= max ? DataResult.success(p)
                    : DataResult.error("Value " + p.getFirst() + " outside of range [" + min + ":" + max + "]"));
            }
        };
    }
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            // The prefix is ignored here too; DataFixerUpper merges the empty map into it.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createMap(Map.of())); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return DataResult.success(Pair.of(value.get(), input)); }
        };
    }
}
