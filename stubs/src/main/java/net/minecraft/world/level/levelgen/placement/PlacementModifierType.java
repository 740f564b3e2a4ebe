// Stand-in for Minecraft's PlacementModifierType: a kind of placement modifier, known by its codec; the vanilla kinds the data packs name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    Codec<P> m_191869_();

    PlacementModifierType<RarityFilter> RARITY_FILTER = () -> RarityFilter.CODEC;
    PlacementModifierType<InSquarePlacement> IN_SQUARE = () -> InSquarePlacement.CODEC;
    PlacementModifierType<HeightmapPlacement> HEIGHTMAP = () -> HeightmapPlacement.CODEC;
    PlacementModifierType<BiomeFilter> BIOME = () -> BiomeFilter.CODEC;
    PlacementModifierType<CountPlacement> COUNT = () -> CountPlacement.CODEC;
    PlacementModifierType<HeightRangePlacement> HEIGHT_RANGE = () -> HeightRangePlacement.CODEC;
    PlacementModifierType<BlockPredicateFilter> BLOCK_PREDICATE_FILTER = () -> BlockPredicateFilter.CODEC;
    /** The vanilla kinds by their ids' paths (namespace minecraft). */
    java.util.Map<String, PlacementModifierType<?>> VANILLA = java.util.Map.of("rarity_filter", RARITY_FILTER, "in_square", IN_SQUARE, "heightmap", HEIGHTMAP, "biome", BIOME,
            "count", COUNT, "height_range", HEIGHT_RANGE, "block_predicate_filter", BLOCK_PREDICATE_FILTER);
}
