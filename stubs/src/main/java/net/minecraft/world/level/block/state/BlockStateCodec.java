// Stand-in helper for BlockState's codec: a state written as {"Name": "namespace:block", "Properties": {"prop": "value", ...}}.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft's codec, an unknown block name is not reported as an error; the block becomes
 * whatever the registry lookup returns for it.
 */
final class BlockStateCodec {
    static final Codec<BlockState> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("Name", ops.createString(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()))));
            Map<String, T> properties = new LinkedHashMap<>();
            state.m_61148_().forEach((p, v) -> properties.put(p.m_61708_(), ops.createString(name(p, v))));
            if (!properties.isEmpty()) out.put("Properties", ops.createMap(properties));
            return DataResult.success(ops.createMap(out));
        }
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(in -> in.get("Name") == null ? DataResult.error("No key Name in " + in.keySet())
                    : ops.getStringValue(in.get("Name")).flatMap(name -> {
                        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(name));
                        Map<Property<?>, Comparable<?>> values = new HashMap<>(block.m_49966_().m_61148_());
                        Map<String, T> given = in.get("Properties") == null ? Map.of() : ops.getMapValues(in.get("Properties")).result().orElse(Map.of());
                        given.forEach((key, value) -> {
                            Property<?> p = block.m_49965_().m_61081_(key);
                            if (p != null) ops.getStringValue(value).result().flatMap(p::m_6215_).ifPresent(v -> values.put(p, v));
                        });
                        return DataResult.success(Pair.of(block.m_49965_().state(values), input));
                    }));
        }
    };
    private BlockStateCodec() {}

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
}
