// Stand-in for Minecraft's PlacementFilter: a placement modifier that keeps or drops the position.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class PlacementFilter extends PlacementModifier {
    @Override public final Stream<BlockPos> m_213676_(PlacementContext context, RandomSource random, BlockPos pos) { return m_213917_(context, random, pos) ? Stream.of(pos) : Stream.empty(); }
    protected abstract boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos);
}
