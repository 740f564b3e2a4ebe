// Stand-in for mineminenomi's AbilityGroups: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.helpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** Named groups of abilities. */
public final class AbilityGroups {
    private static final Map<ResourceLocation, Set<RegistryObject<AbilityCore<?>>>> GROUPS = new LinkedHashMap<>();

    private AbilityGroups() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void addStandaloneGroup(ResourceLocation id, Set<RegistryObject<? extends AbilityCore<?>>> group) {
        Set<RegistryObject<AbilityCore<?>>> set = new LinkedHashSet<>();
        for (RegistryObject<? extends AbilityCore<?>> one : group) set.add((RegistryObject<AbilityCore<?>>) (Object) one);
        GROUPS.put(id, Collections.unmodifiableSet(set));
    }

    public static synchronized Set<RegistryObject<AbilityCore<?>>> getAbilities(ResourceLocation id) {
        return GROUPS.get(id);
    }

    public static synchronized Collection<ResourceLocation> getAllIds() {
        return Set.copyOf(GROUPS.keySet());
    }
}
