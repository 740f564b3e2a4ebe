// Stand-in for Minecraft's ServerAdvancementManager: only the members this mod calls; the loaded advancements by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    /**
     * Takes advancements ready-made; the game's manager loads them from data-pack JSON on reload.
     */
    public ServerAdvancementManager(Collection<Advancement> loaded) {
        for (Advancement advancement : loaded) advancements.put(advancement.m_138327_(), advancement);
    }

    /** getAllAdvancements */
    public Collection<Advancement> m_136028_() {
        return Collections.unmodifiableCollection(advancements.values());
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
