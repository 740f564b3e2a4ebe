// Stand-in for Minecraft's TreeConfiguration: a tree's trunk and foliage blocks (simple state providers), its straight trunk's height, its blob of foliage and its decorators, read from the game's fields.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;

public record TreeConfiguration(BlockState trunk, BlockState foliage, Trunk trunkPlacer, Foliage foliagePlacer, List<TreeDecorator> decorators) implements FeatureConfiguration {
    /** trunk_placer: base_height plus up to height_rand_a plus up to height_rand_b. */
    public record Trunk(int baseHeight, int heightRandA, int heightRandB) {
        static final Codec<Trunk> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("base_height").forGetter(Trunk::baseHeight),
                Codec.INT.fieldOf("height_rand_a").forGetter(Trunk::heightRandA),
                Codec.INT.fieldOf("height_rand_b").forGetter(Trunk::heightRandB)).apply(i, Trunk::new));
    }
    /** foliage_placer: leaves radius blocks out, in height layers down from one over the trunk. */
    public record Foliage(int radius, int height) {
        static final Codec<Foliage> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("radius").forGetter(Foliage::radius),
                Codec.INT.fieldOf("height").forGetter(Foliage::height)).apply(i, Foliage::new));
    }
    /** A simple state provider: its "state". */
    public static final Codec<BlockState> PROVIDER = BlockState.f_61039_.fieldOf("state").codec();
    public static final Codec<TreeConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            PROVIDER.fieldOf("trunk_provider").forGetter(TreeConfiguration::trunk),
            PROVIDER.fieldOf("foliage_provider").forGetter(TreeConfiguration::foliage),
            Trunk.CODEC.fieldOf("trunk_placer").forGetter(TreeConfiguration::trunkPlacer),
            Foliage.CODEC.fieldOf("foliage_placer").forGetter(TreeConfiguration::foliagePlacer),
            TreeDecorator.CODEC.listOf().fieldOf("decorators").forGetter(TreeConfiguration::decorators)).apply(i, TreeConfiguration::new));
}
