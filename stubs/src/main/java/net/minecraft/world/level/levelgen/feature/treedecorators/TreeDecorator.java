// Stand-in for Minecraft's TreeDecorator: what a tree feature adds about the tree it placed, read from the tree's config by its type.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public abstract class TreeDecorator {
    /** A decorator by its "type": the game's minecraft:attached_to_leaves, the one this mod's trees name; only read, never written. */
    public static final Codec<TreeDecorator> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(TreeDecorator input, DynamicOps<T> ops, T prefix) { return DataResult.error("A tree decorator is only read"); }
        public <T> DataResult<Pair<TreeDecorator, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(map -> map.containsKey("type") ? ops.getStringValue(map.get("type")) : DataResult.<String>error("No key type in " + map.keySet()))
                    .flatMap(type -> new ResourceLocation(type).equals(new ResourceLocation("minecraft", "attached_to_leaves"))
                            ? AttachedToLeavesDecorator.CODEC.decode(ops, input).map(p -> Pair.<TreeDecorator, T>of(p.getFirst(), p.getSecond()))
                            : DataResult.error("Unknown tree decorator type " + type));
        }
    };

    /** Places its blocks about the tree's leaves, just placed. */
    public abstract void place(LevelAccessor level, RandomSource random, List<BlockPos> leaves);
}
