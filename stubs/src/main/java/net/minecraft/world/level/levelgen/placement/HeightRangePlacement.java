// Stand-in for Minecraft's HeightRangePlacement: moves the position to a height drawn between two absolute anchors, evenly (uniform) or most often midway (trapezoid).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class HeightRangePlacement extends PlacementModifier {
    /** height: its type, and min_inclusive and max_inclusive as {"absolute": y}. */
    record Height(String type, int min, int max) {
        /**
         * Only absolute anchors are read, unlike Minecraft, which also takes above_bottom and
         * below_top.
         */
        private static final Codec<Integer> ANCHOR = Codec.INT.fieldOf("absolute").codec();
        static final Codec<Height> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Height::type),
                ANCHOR.fieldOf("min_inclusive").forGetter(Height::min),
                ANCHOR.fieldOf("max_inclusive").forGetter(Height::max)).apply(i, Height::new));
    }
    public static final Codec<HeightRangePlacement> CODEC = Height.CODEC.fieldOf("height").codec().xmap(HeightRangePlacement::new, p -> p.height);
    private final Height height;
    private HeightRangePlacement(Height height) { this.height = height; }
    @Override public Stream<BlockPos> m_213676_(PlacementContext context, RandomSource random, BlockPos pos) {
        int span = height.max() - height.min(), half = span / 2;
        // No plateau is read for trapezoid, which Minecraft supports.
        int y = height.type().endsWith("trapezoid") ? height.min() + random.m_188503_(half + 1) + random.m_188503_(span - half + 1) : height.min() + random.m_188503_(span + 1);
        return Stream.of(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
    }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.HEIGHT_RANGE; }
}
