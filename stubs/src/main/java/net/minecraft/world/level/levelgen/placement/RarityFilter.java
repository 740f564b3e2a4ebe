// Stand-in for Minecraft's RarityFilter: keeps the position one time in the given chance.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class RarityFilter extends PlacementFilter {
    /**
     * Any int decodes here, zero or negative too; the game's codec accepts only positive chances.
     */
    public static final Codec<RarityFilter> CODEC = Codec.INT.fieldOf("chance").codec().xmap(RarityFilter::new, f -> f.chance);
    private final int chance;
    private RarityFilter(int chance) { this.chance = chance; }
    public static RarityFilter onAverageOnceEvery(int chance) { return new RarityFilter(chance); }
    @Override protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) { return random.m_188501_() < 1.0F / chance; }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.RARITY_FILTER; }
}
