// Stand-in for Minecraft's AttachedToLeavesDecorator: the game's minecraft:attached_to_leaves, a block set beside some of a tree's leaves where there is room, each clear of the others.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class AttachedToLeavesDecorator extends TreeDecorator {
    private static final Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encode(Float input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createNumeric(input)); }
        public <T> DataResult<Pair<Float, T>> decode(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(n -> Pair.of(n.floatValue(), input)); }
    };
    private static final Codec<Direction> DIRECTION = Codec.STRING.xmap(Direction::m_122402_, Direction::m_7912_);
    /** probability, exclusion_radius_xz, exclusion_radius_y, block_provider (a simple state provider), required_empty_blocks, directions. */
    public static final Codec<AttachedToLeavesDecorator> CODEC = RecordCodecBuilder.create(i -> i.group(
            FLOAT.fieldOf("probability").forGetter(d -> d.probability),
            Codec.INT.fieldOf("exclusion_radius_xz").forGetter(d -> d.exclusionXZ),
            Codec.INT.fieldOf("exclusion_radius_y").forGetter(d -> d.exclusionY),
            TreeConfiguration.PROVIDER.fieldOf("block_provider").forGetter(d -> d.block),
            Codec.INT.fieldOf("required_empty_blocks").forGetter(d -> d.requiredEmpty),
            DIRECTION.listOf().fieldOf("directions").forGetter(d -> d.directions)).apply(i, AttachedToLeavesDecorator::new));

    private final float probability;
    private final int exclusionXZ, exclusionY, requiredEmpty;
    private final BlockState block;
    private final List<Direction> directions;

    public AttachedToLeavesDecorator(float probability, int exclusionXZ, int exclusionY, BlockState block, int requiredEmpty, List<Direction> directions) {
        this.probability = probability;
        this.exclusionXZ = exclusionXZ;
        this.exclusionY = exclusionY;
        this.block = block;
        this.requiredEmpty = requiredEmpty;
        this.directions = List.copyOf(directions);
    }

    /** Each leaf in random order, by the probability: the block one step off it to a side of the list, where that many blocks that way are air and no block it set is within the exclusion radii. */
    @Override public void place(LevelAccessor level, RandomSource random, List<BlockPos> leaves) {
        List<BlockPos> order = new ArrayList<>(leaves), set = new ArrayList<>();
        for (int i = order.size() - 1; i > 0; i--) Collections.swap(order, i, random.m_188503_(i + 1));
        for (BlockPos leaf : order) {
            if (random.m_188501_() >= probability) continue;
            Direction side = directions.get(random.m_188503_(directions.size()));
            BlockPos at = leaf.m_121945_(side);
            if (set.stream().anyMatch(p -> Math.abs(p.m_123341_() - at.m_123341_()) <= exclusionXZ && Math.abs(p.m_123343_() - at.m_123343_()) <= exclusionXZ
                    && Math.abs(p.m_123342_() - at.m_123342_()) <= exclusionY)) continue;
            boolean room = true;
            for (int n = 0; n < requiredEmpty; n++) room &= level.m_8055_(at.m_5484_(side, n)).m_60795_();
            if (!room) continue;
            level.m_7731_(at, block, 3);
            set.add(at);
        }
    }
}
