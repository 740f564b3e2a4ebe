// Stand-in helper for BlockState's codec: a state written as "namespace:block[prop=value,...]".
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

final class BlockStateCodec {
    static final Codec<BlockState> CODEC = Codec.STRING.xmap(BlockStateCodec::parse, BlockStateCodec::write);
    private BlockStateCodec() {}

    static String write(BlockState state) {
        StringBuilder b = new StringBuilder(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.m_61148_().isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }
    static BlockState parse(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.m_49966_();
        if (open < 0) return state;
        Map<Property<?>, Comparable<?>> values = new HashMap<>(state.m_61148_());
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> p = block.m_49965_().m_61081_(kv[0]);
            if (p != null && kv.length == 2) p.m_6215_(kv[1]).ifPresent(v -> values.put(p, v));
        }
        return block.m_49965_().state(values);
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
}
