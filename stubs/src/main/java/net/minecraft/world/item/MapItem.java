// Stand-in for Minecraft's MapItem: only the members this mod calls; each level's maps are kept by id (no drawing).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    private static final Map<Level, Map<Integer, MapItemSavedData>> MAPS = new WeakHashMap<>();

    public MapItem(Properties p) { super(p); }

    /** a new filled map centred near x, z */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean tracking, boolean unlimited) {
        ItemStack stack = new ItemStack(Items.f_42573_);
        Map<Integer, MapItemSavedData> maps = MAPS.computeIfAbsent(level, l -> new HashMap<>());
        int id = maps.size();
        maps.put(id, MapItemSavedData.m_164780_(x, z, scale, tracking, unlimited, level.m_46472_()));
        stack.m_41784_().m_128405_("map", id);
        return stack;
    }
    @Nullable public static MapItemSavedData m_42853_(ItemStack stack, Level level) {
        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("map", 99)) return null;
        Map<Integer, MapItemSavedData> maps = MAPS.get(level);
        return maps == null ? null : maps.get(tag.m_128451_("map"));
    }
    /** plain: no biome preview is drawn */
    public static void m_42850_(ServerLevel level, ItemStack stack) {}
}
