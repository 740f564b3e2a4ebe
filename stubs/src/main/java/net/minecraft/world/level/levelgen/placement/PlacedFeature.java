// Stand-in for Minecraft's PlacedFeature: a configured feature and the modifiers that choose where it goes.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_, List<PlacementModifier> f_191776_) {
    /** place: the origin through each modifier in turn, then the feature at every position left; true if any placed. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(level, generator, this);
        Stream<BlockPos> at = Stream.of(origin);
        for (PlacementModifier modifier : f_191776_) at = at.flatMap(pos -> modifier.m_213676_(context, random, pos));
        boolean placed = false;
        for (BlockPos pos : (Iterable<BlockPos>) at.toList()::iterator) placed |= f_191775_.m_203334_().m_224953_(level, generator, random, pos);
        return placed;
    }
}
