// Stand-in for Forge's CapabilityManager: one Capability per type name, marked registered by RegisterCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> PROVIDERS = new HashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> token) { return get(token.getType()); }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String name) { return (Capability<T>) PROVIDERS.computeIfAbsent(name.intern(), Capability::new); }

    static <T> void register(Class<T> type) {
        Capability<T> cap = get(type.getName());
        if (cap.registered) throw new IllegalStateException("Cannot register a capability implementation multiple times : " + type.getName());
        cap.registered = true;
    }
}
