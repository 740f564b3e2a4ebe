// Stand-in for Minecraft's CountPlacement: the position as many times as the count says (a plain number).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class CountPlacement extends PlacementModifier {
    public static final Codec<CountPlacement> CODEC = Codec.INT.fieldOf("count").codec().xmap(CountPlacement::new, p -> p.count);
    private final int count;
    private CountPlacement(int count) { this.count = count; }
    @Override public Stream<BlockPos> m_213676_(PlacementContext context, RandomSource random, BlockPos pos) { return Stream.generate(() -> pos).limit(count); }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.COUNT; }
}
