// Stand-in for Forge's RegistryObject: a named entry that has its value once its registry's event has fired.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    @SuppressWarnings("unchecked")
    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
        this.key = ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registryKey, name);
    }

    /** The entry's value; before its registry's event has fired there is none, and this throws. */
    @Override
    public T get() {
        // While empty, each call looks the name up in its registry again, so a value is found
        // however it was registered; Forge's get only returns what the registry event last stored.
        if (value == null) updateReference();
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public boolean isPresent() {
        if (value == null) updateReference();
        return value != null;
    }

    public ResourceLocation getId() { return name; }

    public ResourceKey<T> getKey() { return key; }

    @SuppressWarnings("unchecked")
    public Optional<Holder<T>> getHolder() {
        if (!isPresent()) return Optional.empty();
        return ((ForgeRegistry<T>) RegistryManager.get(registryKey.m_135782_())).getHolder(value);
    }

    @SuppressWarnings("unchecked")
    void updateReference() {
        ForgeRegistry<?> registry = RegistryManager.get(registryKey.m_135782_());
        if (registry != null) value = (T) registry.getValue(name);
    }

    @Override public boolean equals(Object o) { return o instanceof RegistryObject<?> r && r.key.equals(key); }

    @Override public int hashCode() { return key.hashCode(); }

    @Override public String toString() { return "RegistryObject{" + name + "}"; }
}
