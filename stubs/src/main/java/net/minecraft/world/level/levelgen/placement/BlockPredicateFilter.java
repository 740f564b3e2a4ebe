// Stand-in for Minecraft's BlockPredicateFilter: keeps the position where its block predicate holds (the game's "minecraft:matching_blocks": the block there is one of the named).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

public class BlockPredicateFilter extends PlacementFilter {
    /** {"predicate": {"type": "minecraft:matching_blocks", "blocks": an id or a list of ids}}. */
    public static final Codec<BlockPredicateFilter> CODEC = new Codec<>() {
        // Encoding always fails here, unlike Minecraft's filter codec.
        public <T> DataResult<T> encode(BlockPredicateFilter input, DynamicOps<T> ops, T prefix) { return DataResult.error("a block predicate filter is only read"); }
        public <T> DataResult<Pair<BlockPredicateFilter, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(filter -> filter.get("predicate") == null ? DataResult.error("no predicate") : ops.getMapValues(filter.get("predicate")))
                    .flatMap(predicate -> blocks(ops, predicate)).map(blocks -> Pair.of(new BlockPredicateFilter(blocks), input));
        }
    };
    private final List<Block> blocks;
    private BlockPredicateFilter(List<Block> blocks) { this.blocks = blocks; }

    private static <T> DataResult<List<Block>> blocks(DynamicOps<T> ops, Map<String, T> predicate) {
        T type = predicate.get("type"), named = predicate.get("blocks");
        // Only matching_blocks is read and its offset is ignored, while Minecraft reads every
        // predicate type and tests at the offset.
        if (type == null || !"minecraft:matching_blocks".equals(ops.getStringValue(type).result().orElse(null)) || named == null)
            return DataResult.error("no matching_blocks predicate in " + predicate.keySet());
        List<String> ids = ops.getStringValue(named).result().map(List::of)
                .orElseGet(() -> ops.getStream(named).result().orElse(java.util.stream.Stream.empty()).map(id -> ops.getStringValue(id).result().orElse("")).toList());
        return DataResult.success(ids.stream().map(id -> BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id))).toList());
    }

    @Override protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        return blocks.contains(context.level().m_8055_(pos).m_60734_());
    }
    @Override public PlacementModifierType<?> m_183327_() { return PlacementModifierType.BLOCK_PREDICATE_FILTER; }
}
