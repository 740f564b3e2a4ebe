// Stand-in for Forge's ForgeRegistry: an IForgeRegistry kept in (and shared with) a vanilla Registry.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Registry<V> vanilla;
    private final List<ResourceLocation> order = new ArrayList<>();

    @SuppressWarnings("unchecked")
    ForgeRegistry(Registry<V> vanilla) {
        this.vanilla = vanilla;
        this.key = (ResourceKey<Registry<V>>) (ResourceKey<?>) vanilla.m_123023_();
    }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }

    @Override
    public void register(ResourceLocation id, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register a null value for " + id + " in " + getRegistryName());
        if (vanilla.m_7804_(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        if (vanilla.m_7981_(value) != null) throw new IllegalStateException("The object " + value + " has been registered twice, as " + vanilla.m_7981_(value) + " and " + id);
        Registry.m_122965_(vanilla, id, value);
        order.add(id);
    }

    @Override public boolean containsKey(ResourceLocation id) { return vanilla.m_7804_(id); }

    @Override public V getValue(ResourceLocation id) { return id == null ? null : vanilla.m_7745_(id); }

    @Override public ResourceLocation getKey(V value) { return vanilla.m_7981_(value); }

    @Override public Optional<ResourceKey<V>> getResourceKey(V value) { return vanilla.m_7854_(value); }

    @Override
    public Set<ResourceLocation> getKeys() {
        Set<ResourceLocation> keys = new LinkedHashSet<>();
        for (V v : vanilla) keys.add(vanilla.m_7981_(v));
        return Collections.unmodifiableSet(keys);
    }

    @Override
    public Collection<V> getValues() {
        List<V> values = new ArrayList<>();
        vanilla.forEach(values::add);
        return Collections.unmodifiableList(values);
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        for (V v : vanilla) entries.add(new AbstractMap.SimpleImmutableEntry<>(vanilla.m_7854_(v).orElseThrow(), v));
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public Optional<Holder<V>> getHolder(V value) { return vanilla.m_7854_(value).flatMap(vanilla::m_254902_).<Holder<V>>map(h -> h); }

    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public ITagManager<V> tags() {
        // Each getTag call makes a new ITag whose methods reread the vanilla tag every time, so
        // size, contains and each iteration walk the whole tag again; Forge keeps one tag object
        // per key.
        return tag -> new ITag<V>() {
            private List<V> values() {
                List<V> out = new ArrayList<>();
                for (Holder<V> h : vanilla.m_206058_(tag)) out.add(h.m_203334_());
                return out;
            }

            @Override public TagKey<V> getKey() { return tag; }

            @Override public boolean isEmpty() { return values().isEmpty(); }

            @Override public int size() { return values().size(); }

            @Override public boolean contains(V value) { return values().contains(value); }

            @Override
            public Optional<V> getRandomElement(RandomSource random) {
                List<V> all = values();
                return all.isEmpty() ? Optional.empty() : Optional.of(all.get(random.m_188503_(all.size())));
            }

            @Override public Iterator<V> iterator() { return values().iterator(); }
        };
    }

    @Override public String toString() { return "Registry[" + getRegistryName() + "]"; }
}
