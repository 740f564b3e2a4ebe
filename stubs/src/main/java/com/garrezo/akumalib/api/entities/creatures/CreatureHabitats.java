// Replacement for akumalib's CreatureHabitats, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import com.garrezo.akumalib.api.common.BiomeNames;
import com.garrezo.akumalib.api.traps.TrapCatches;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;

/** "Where to find it": the wild biomes from CreatureSpawns and the trap biomes from TrapCatches. */
public class CreatureHabitats {
    private CreatureHabitats() {}

    public static List<Component> describe(MinecraftServer server, EntityType<?> type) {
        List<Component> out = new ArrayList<>();
        TreeSet<ResourceLocation> wild = new TreeSet<>();
        for (CreatureSpawns.Entry e : CreatureSpawns.INSTANCE.entries())
            if (e.entity() == type) wild.addAll(BiomeNames.resolve(server, e.biomeIds(), e.biomeTags()));
        boolean anyWild = CreatureSpawns.INSTANCE.entries().stream().anyMatch(e -> e.entity() == type);
        if (anyWild) { out.add(Component.m_237115_("akumalib.habitat.wild")); out.addAll(BiomeNames.lines(wild)); }
        TreeSet<ResourceLocation> trapped = new TreeSet<>();
        boolean anyTrap = false;
        for (TrapCatches.Entry e : TrapCatches.INSTANCE.entries())
            if (e.entity() == type) { anyTrap = true; trapped.addAll(BiomeNames.resolve(server, e.biomeIds(), e.biomeTags())); }
        if (anyTrap) { out.add(Component.m_237115_("akumalib.habitat.traps")); out.addAll(BiomeNames.lines(trapped)); }
        return out;
    }
}
