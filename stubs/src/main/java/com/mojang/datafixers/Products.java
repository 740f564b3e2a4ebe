// Replacement for DataFixerUpper's Products: the grouped fields of a record codec, applied to the record's constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only P1 to P6 exist here; DataFixerUpper's Products goes up to P16.
 */
public final class Products {
    private Products() {}

    @SuppressWarnings("unchecked")
    private static <T> T at(Object[] v, int i) { return (T) v[i]; }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        /**
         * The instance argument is ignored here; in DataFixerUpper, apply combines the fields
         * through it as an Applicative.
         */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, Function<T1, O> f) { return RecordCodecBuilder.of(List.of(t1), v -> f.apply(at(v, 0))); }
    }
    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, BiFunction<T1, T2, O> f) { return RecordCodecBuilder.of(List.of(t1, t2), v -> f.apply(at(v, 0), at(v, 1))); }
    }
    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, Function3<T1, T2, T3, O> f) {
            return RecordCodecBuilder.of(List.of(t1, t2, t3), v -> f.apply(at(v, 0), at(v, 1), at(v, 2)));
        }
    }
    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, Function4<T1, T2, T3, T4, O> f) {
            return RecordCodecBuilder.of(List.of(t1, t2, t3, t4), v -> f.apply(at(v, 0), at(v, 1), at(v, 2), at(v, 3)));
        }
    }
    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                                            RecordCodecBuilder<O, T5> t5) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, Function5<T1, T2, T3, T4, T5, O> f) {
            return RecordCodecBuilder.of(List.of(t1, t2, t3, t4, t5), v -> f.apply(at(v, 0), at(v, 1), at(v, 2), at(v, 3), at(v, 4)));
        }
    }
    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                                                RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> in, Function6<T1, T2, T3, T4, T5, T6, O> f) {
            return RecordCodecBuilder.of(List.of(t1, t2, t3, t4, t5, t6), v -> f.apply(at(v, 0), at(v, 1), at(v, 2), at(v, 3), at(v, 4), at(v, 5)));
        }
    }
}
