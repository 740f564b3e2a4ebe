// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and the structure sets a generator places.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long seed;
    private final List<Holder<StructureSet>> sets;

    private ChunkGeneratorStructureState(RandomState randomState, long seed, List<Holder<StructureSet>> sets) { this.randomState = randomState; this.seed = seed; this.sets = sets; }

    /** createForNormal: every structure set the registry holds. */
    public static ChunkGeneratorStructureState m_255081_(RandomState randomState, long seed, BiomeSource biomes, HolderLookup<StructureSet> structureSets) {
        List<Holder<StructureSet>> sets = new ArrayList<>();
        // Biomes ignored, and non-Registry lookups give no sets; the game lists any lookup,
        // keeping sets with a biome in the source.
        if (structureSets instanceof net.minecraft.core.Registry<StructureSet> registry) registry.m_203611_().forEach(sets::add);
        return new ChunkGeneratorStructureState(randomState, seed, sets);
    }
    public List<Holder<StructureSet>> m_255252_() { return sets; }
    public long m_254887_() { return seed; }
    public RandomState m_255415_() { return randomState; }
}
