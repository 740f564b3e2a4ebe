// Stand-in for Minecraft's BiomeFilter: keeps the position only where the biome there lists the feature being placed.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class BiomeFilter extends PlacementFilter {
    private static final BiomeFilter INSTANCE = new BiomeFilter();
    public static final Codec<BiomeFilter> CODEC = Codec.unit(() -> INSTANCE);
    @Override protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        return context.level().m_204166_(pos).m_203334_().m_47536_().m_186658_(context.feature());
    }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.BIOME; }
}
