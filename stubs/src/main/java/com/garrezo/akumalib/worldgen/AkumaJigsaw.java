// Replacement for akumalib's AkumaJigsaw, written from this mod's calls.
package com.garrezo.akumalib.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/** Templates added to existing jigsaw pools (such as mineminenomi's sky-island pools), put in when a server starts. */
public class AkumaJigsaw {
    public record Addition(ResourceLocation template, int weight) {}
    private static final Map<ResourceLocation, List<Addition>> ADDED = new LinkedHashMap<>();
    /** Pools already given their additions. */
    private static final Set<StructureTemplatePool> DONE = Collections.newSetFromMap(new WeakHashMap<>());

    private AkumaJigsaw() {}

    public static synchronized void addTemplate(ResourceLocation pool, ResourceLocation template, int weight) {
        ADDED.computeIfAbsent(pool, k -> new ArrayList<>()).add(new Addition(template, Math.max(1, weight)));
    }

    public static synchronized List<Addition> additions(ResourceLocation pool) { return List.copyOf(ADDED.getOrDefault(pool, List.of())); }

    /** Puts the additions into the server's pools (once per pool). */
    public static synchronized void apply(MinecraftServer server) {
        ADDED.forEach((id, additions) -> {
            StructureTemplatePool pool = server.m_206579_().m_175515_(Registries.f_256948_).m_7745_(id);
            if (pool == null || !DONE.add(pool)) return;
            for (Addition a : additions)
                pool.addTemplate(StructurePoolElement.m_210526_(a.template().toString()).apply(StructureTemplatePool.Projection.RIGID), a.weight());
        });
    }
}
