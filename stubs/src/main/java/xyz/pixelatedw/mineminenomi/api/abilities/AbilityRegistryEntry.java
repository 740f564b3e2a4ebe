// Stand-in for mineminenomi's AbilityRegistryEntry: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.resources.ResourceLocation;

/** Builds a registry value from its id and display name. */
@FunctionalInterface
public interface AbilityRegistryEntry<T> {
    T create(ResourceLocation id, String name);
}
