// Stand-in for Minecraft's HeightmapPlacement: moves the position up or down to its column's height for a heightmap type.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

public class HeightmapPlacement extends PlacementModifier {
    public static final Codec<HeightmapPlacement> CODEC = Codec.STRING.fieldOf("heightmap").codec()
            .xmap(name -> new HeightmapPlacement(Heightmap.Types.valueOf(name)), p -> p.type.name());
    private final Heightmap.Types type;
    private HeightmapPlacement(Heightmap.Types type) { this.type = type; }
    @Override public Stream<BlockPos> m_213676_(PlacementContext context, RandomSource random, BlockPos pos) {
        int y = context.height(type, pos.m_123341_(), pos.m_123343_());
        return y > context.level().m_141937_() ? Stream.of(new BlockPos(pos.m_123341_(), y, pos.m_123343_())) : Stream.empty();
    }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.HEIGHTMAP; }
}
