// Replacement for akumalib's BiomeNames, written from this mod's calls.
package com.garrezo.akumalib.api.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Readable "where it lives" lines from biome ids and tags. */
public class BiomeNames {
    private BiomeNames() {}

    /** The biomes of this server that the ids and tags name, sorted by id. */
    public static Collection<ResourceLocation> resolve(MinecraftServer server, List<ResourceLocation> biomeIds, List<TagKey<Biome>> biomeTags) {
        TreeSet<ResourceLocation> out = new TreeSet<>();
        server.m_206579_().m_175515_(Registries.f_256952_).m_203611_().forEach(holder -> {
            ResourceLocation id = holder.m_205785_().m_135782_();
            if (biomeIds.contains(id) || biomeTags.stream().anyMatch(holder::m_203656_)) out.add(id);
        });
        return out;
    }

    public static List<Component> lines(MinecraftServer server, List<ResourceLocation> biomeIds, List<TagKey<Biome>> biomeTags) {
        return lines(resolve(server, biomeIds, biomeTags));
    }

    public static List<Component> lines(Collection<ResourceLocation> biomeIds) {
        List<Component> out = new ArrayList<>();
        for (ResourceLocation id : new TreeSet<>(biomeIds)) out.add(indent(name(id)));
        return out;
    }

    public static Component name(ResourceLocation biome) {
        return Component.m_237115_("biome." + biome.m_135827_() + "." + biome.m_135815_());
    }

    public static Component indent(Component line) { return Component.m_237113_("  ").m_7220_(line); }
}
