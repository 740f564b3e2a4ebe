// Stand-in for Minecraft's RegistryAccess: only the members this mod calls; every registry made so far, plus empty data-driven ones.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess f_243945_ = new RegistryAccess();

    public RegistryAccess() { BuiltInRegistries.f_256975_.m_123023_(); } // the built-in registries exist before any lookup

    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return Registry.known(key); }
    @Override public <T> HolderLookup.RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) { return m_175515_(key); }
}
