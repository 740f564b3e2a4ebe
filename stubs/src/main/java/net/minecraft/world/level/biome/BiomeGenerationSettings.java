// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features by step.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features;
    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) { this.features = List.copyOf(features); }
    public List<HolderSet<PlacedFeature>> m_47818_() { return features; }
    public boolean m_186658_(PlacedFeature feature) {
        for (HolderSet<PlacedFeature> step : features) for (Holder<PlacedFeature> h : step) if (h.m_203334_() == feature) return true;
        return false;
    }
}
