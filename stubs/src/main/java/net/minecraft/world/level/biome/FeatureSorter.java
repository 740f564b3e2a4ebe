// Stand-in for Minecraft's FeatureSorter: only the members this mod calls.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class FeatureSorter {
    /** The placed features of one generation step, in order, with each one's index. */
    public record StepFeatureData(List<PlacedFeature> f_220624_, ToIntFunction<PlacedFeature> f_220625_) {}
}
