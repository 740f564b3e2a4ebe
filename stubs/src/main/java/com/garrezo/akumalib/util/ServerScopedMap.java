// Replacement for akumalib's ServerScopedMap, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A map emptied whenever a server stops, so nothing of one world leaks into the next. */
public class ServerScopedMap<K, V> {
    private static final List<WeakReference<ServerScopedMap<?, ?>>> ALL = new CopyOnWriteArrayList<>();
    private final Map<K, V> map = new HashMap<>();

    private ServerScopedMap() {}

    public static <K, V> ServerScopedMap<K, V> create() {
        ServerScopedMap<K, V> m = new ServerScopedMap<>();
        ALL.add(new WeakReference<>(m));
        return m;
    }

    public synchronized V computeIfAbsent(K key, Function<K, V> make) { return map.computeIfAbsent(key, make); }
    public synchronized V get(K key) { return map.get(key); }
    public synchronized V put(K key, V value) { return map.put(key, value); }
    public synchronized V remove(K key) { return map.remove(key); }
    public synchronized void clear() { map.clear(); }

    /** Run when a server stops. */
    public static void clearAll() {
        for (WeakReference<ServerScopedMap<?, ?>> ref : ALL) {
            ServerScopedMap<?, ?> m = ref.get();
            if (m == null) ALL.remove(ref); else m.clear();
        }
    }
}
