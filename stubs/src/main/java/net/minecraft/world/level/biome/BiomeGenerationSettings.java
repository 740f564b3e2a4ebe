// Stand-in for Minecraft's BiomeGenerationSettings: a biome's placed features by step (Forge's biome modifiers add to them as the server starts).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private volatile List<HolderSet<PlacedFeature>> features;
    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) { this.features = List.copyOf(features); }
    public List<HolderSet<PlacedFeature>> m_47818_() { return features; }
    public boolean m_186658_(PlacedFeature feature) {
        for (HolderSet<PlacedFeature> step : features) for (Holder<PlacedFeature> h : step) if (h.m_203334_() == feature) return true;
        return false;
    }

    /** Forge's addFeature: the placed feature joins the end of its step, once. */
    public synchronized void addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>(features);
        while (steps.size() <= step.ordinal()) steps.add(HolderSet.m_205809_());
        List<Holder<PlacedFeature>> in = new ArrayList<>(steps.get(step.ordinal()).m_203614_().toList());
        if (in.contains(feature)) return;
        in.add(feature);
        steps.set(step.ordinal(), new HolderSet.Named<>(null, List.copyOf(in)));
        features = List.copyOf(steps);
    }
}
