// Replacement for akumalib's AkumaProfessionRegistry, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** Every registered profession, in registration order. */
public class AkumaProfessionRegistry {
    private static final Map<ResourceLocation, Profession> BY_ID = new LinkedHashMap<>();
    private static final List<Supplier<? extends Profession>> PENDING = new ArrayList<>();

    private AkumaProfessionRegistry() {}

    /** Called by AkumaRegistry when a profession entry is built. */
    public static synchronized void add(Profession profession) { BY_ID.put(profession.getId(), profession); }

    /** Called by AkumaRegistry with each registered entry, so all() can resolve them once they exist. */
    public static synchronized void track(Supplier<? extends Profession> entry) { PENDING.add(entry); }

    private static synchronized void resolve() {
        if (PENDING.isEmpty()) return;
        for (Supplier<? extends Profession> s : List.copyOf(PENDING)) {
            try { Profession p = s.get(); if (p != null && p.getId() != null) BY_ID.putIfAbsent(p.getId(), p); PENDING.remove(s); }
            catch (RuntimeException notYet) { /* not registered yet */ }
        }
    }

    public static Collection<Profession> all() { resolve(); synchronized (AkumaProfessionRegistry.class) { return List.copyOf(BY_ID.values()); } }

    @Nullable
    public static Profession get(ResourceLocation id) { resolve(); synchronized (AkumaProfessionRegistry.class) { return BY_ID.get(id); } }
}
