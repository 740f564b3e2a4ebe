// Stand-in for Minecraft's StateDefinition: a block's properties and its states (one object per combination).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Hands out one state object per combination of values, made on first request and then cached,
 * whereas Minecraft builds every state up front.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, ImmutableMap<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, ImmutableMap<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner; this.properties = properties; this.factory = factory;
        ImmutableMap.Builder<Property<?>, Comparable<?>> first = ImmutableMap.builder();
        for (Property<?> p : properties.values()) first.put(p, p.m_6908_().get(0));
        this.any = state(first.build());
    }

    public S m_61090_() { return any; }
    public Property<?> m_61081_(String name) { return properties.get(name); }
    /** The one state object for these values. */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            ImmutableMap.Builder<Property<?>, Comparable<?>> b = ImmutableMap.builder();
            for (Property<?> p : properties.values()) b.put(p, values.get(p));
            ImmutableMap<Property<?>, Comparable<?>> key = b.build();
            s = factory.apply(owner, key);
            states.put(key, s);
        }
        return s;
    }
    /** Every combination of values. */
    public List<S> m_61056_() {
        List<Map<Property<?>, Comparable<?>>> all = new ArrayList<>();
        all.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : all) for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> n = new LinkedHashMap<>(m); n.put(p, v); next.add(n); }
            all = next;
        }
        List<S> out = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> m : all) out.add(state(m));
        return out;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * Only duplicate names are rejected here; Minecraft also checks the name's characters and
         * that a property has at least two values.
         */
        public Builder<O, S> m_61104_(Property<?>... add) {
            for (Property<?> p : add) {
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException(owner + " has property: " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }
        public StateDefinition<O, S> m_61101_(BiFunction<O, ImmutableMap<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
