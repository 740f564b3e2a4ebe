// Stand-in for Minecraft's Registry: only the members this mod calls; a real id <-> value map, tags read from data/.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A concrete id-to-value map numbered in insertion order, with values found by identity and tags
 * read lazily from classpath JSON, unlike the game's interface with tags bound at data load.
 * Entries come from registration at any time, with no freezing, or on each read from a supplied
 * vanilla map or a one-time fill.
 */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new java.util.concurrent.ConcurrentHashMap<>(); // read by the mod's worker threads too
    private final List<T> byNumber = new ArrayList<>();

    private java.util.function.Supplier<? extends Map<ResourceLocation, ? extends T>> vanilla;
    private java.util.function.BooleanSupplier once;
    private int taken;
    private boolean booting;

    // Every registry made, by key: the registry access finds the one Forge or BuiltInRegistries made.
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new java.util.concurrent.ConcurrentHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; ALL.putIfAbsent(key, this); }
    @SuppressWarnings("unchecked")
    static <E> Registry<E> known(ResourceKey<? extends Registry<? extends E>> key) {
        synchronized (ALL) {
            Registry<?> r = ALL.get(key);
            // An unknown key yields a new empty registry instead of the game's missing-registry
            // error.
            return (Registry<E>) (r != null ? r : new Registry<>((ResourceKey<Registry<E>>) key));
        }
    }
    // Vanilla entries, taken in on reads whenever the supplied map (null until ready) has grown.
    public Registry(ResourceKey<? extends Registry<T>> key, java.util.function.Supplier<? extends Map<ResourceLocation, ? extends T>> vanilla) {
        this(key);
        this.vanilla = vanilla;
    }
    // Or a one-time fill, retried on reads until it reports done.
    public Registry(ResourceKey<? extends Registry<T>> key, java.util.function.BooleanSupplier once) {
        this(key);
        this.once = once;
    }
    private synchronized void boot() {
        if (booting) return;
        if (once != null) {
            booting = true;
            try { if (once.getAsBoolean()) once = null; } finally { booting = false; }
        }
        if (vanilla == null) return;
        Map<ResourceLocation, ? extends T> m = vanilla.get();
        if (m == null || m.size() == taken) return;
        booting = true;
        try {
            for (Map.Entry<ResourceLocation, ? extends T> e : m.entrySet())
                if (!byId.containsKey(e.getKey()) && !byValue.containsKey(e.getValue())) m_122965_(this, e.getKey(), e.getValue());
            taken = m.size();
        } finally { booting = false; }
    }

    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        Holder.Reference<V> ref = new Holder.Reference<>(registry, ResourceKey.m_135785_(registry.key, id), value);
        registry.byId.put(id, ref);
        if (registry.byValue.put(value, ref) == null) registry.byNumber.add(value);
        // Every registration drops the cached tag lists, which are then read again from files.
        registry.tags.clear();
        return value;
    }

    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public ResourceKey<? extends Registry<? extends T>> m_254879_() { return key; }
    public T m_7745_(ResourceLocation id) { boot(); Holder.Reference<T> r = byId.get(id); if (r == null && defaultId != null) r = byId.get(defaultId); return r == null ? null : r.m_203334_(); }
    private ResourceLocation defaultId;
    /** A defaulted registry (blocks, items): an unknown id reads as this entry, as in the game. */
    public Registry<T> defaulted(ResourceLocation id) { defaultId = id; return this; }
    public T m_6246_(ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }
    /**
     * An unknown value gives null even in a defaulted registry, where the game gives the default
     * id; lookup by number below likewise gives null, not the default.
     */
    public ResourceLocation m_7981_(T value) { boot(); Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.m_205785_().m_135782_(); }
    public Optional<ResourceKey<T>> m_7854_(T value) { boot(); return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_); }
    public int m_7447_(T value) { boot(); return byNumber.indexOf(value); }
    public T m_7942_(int id) { boot(); return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }
    public boolean m_7804_(ResourceLocation id) { boot(); return byId.containsKey(id); }
    @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { boot(); return Optional.ofNullable(byId.get(k.m_135782_())); }
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) { return m_255043_(k); }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return m_254902_(k); }
    public T m_123013_(ResourceKey<T> k) { T v = m_6246_(k); if (v == null) throw new IllegalStateException("Missing key in " + key + ": " + k); return v; }
    public Optional<T> m_123009_(ResourceKey<T> k) { return Optional.ofNullable(m_6246_(k)); }
    public java.util.stream.Stream<Holder.Reference<T>> m_203611_() { boot(); return byId.values().stream(); }
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() { boot();
        Map<ResourceKey<T>, T> all = new LinkedHashMap<>();
        byId.values().forEach(r -> all.put(r.m_205785_(), r.m_203334_()));
        return all.entrySet();
    }
    public HolderGetter<T> m_255303_() { return this; }
    @Override public Iterator<T> iterator() { boot(); return byId.values().stream().map(Holder.Reference::m_203334_).iterator(); }

    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        List<Holder<T>> known = tags.get(tag);
        if (known != null) return known;
        synchronized (this) { boot(); return tags.computeIfAbsent(tag, t -> List.copyOf(load(t.f_203868_(), new HashSet<>()))); }
    }
    @Override public Optional<HolderSet.Named<T>> m_254901_(TagKey<T> tag) { return m_203431_(tag); }
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> in = (List<Holder<T>>) m_206058_(tag);
        return in.isEmpty() && !exists(tag.f_203868_()) ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, in));
    }

    // data/<ns>/tags/<registry folder>/<path>.json from the classpath; "#tag" entries nest, unknown ids are skipped.
    private String file(ResourceLocation tag) {
        String reg = key.m_135782_().m_135815_();
        String folder = switch (reg) { case "block", "item", "entity_type", "fluid", "game_event" -> reg + "s"; default -> reg; };
        return "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
    }
    private boolean exists(ResourceLocation tag) { return Registry.class.getClassLoader().getResource(file(tag)) != null || Registry.class.getClassLoader().getResource("vanilla/" + file(tag)) != null; }
    private List<Holder<T>> load(ResourceLocation tag, Set<ResourceLocation> seen) {
        List<Holder<T>> out = new ArrayList<>();
        if (!seen.add(tag)) return out;
        try { // the game's own packs' file (Minecraft's and Forge's, under vanilla/) and every mod's file of the tag add to it, as the game merges tags across packs
            List<java.net.URL> urls = new ArrayList<>(java.util.Collections.list(Registry.class.getClassLoader().getResources("vanilla/" + file(tag))));
            urls.addAll(java.util.Collections.list(Registry.class.getClassLoader().getResources(file(tag))));
            for (java.net.URL url : urls) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        // Unregistered ids are dropped regardless of any required flag, while the
                        // game rejects such a tag.
                        if (id.startsWith("#")) { for (Holder<T> h : load(new ResourceLocation(id.substring(1)), seen)) if (!out.contains(h)) out.add(h); }
                        else { Holder.Reference<T> r = byId.get(new ResourceLocation(id)); if (r != null && !out.contains(r)) out.add(r); }
                    }
                }
            }
        } catch (java.io.IOException ex) { throw new java.io.UncheckedIOException(ex); }
        return out;
    }
}
