// Stand-in for mineminenomi's ProtectedAreasData: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Boxes of a level that abilities and events must leave alone (read from the save; none in a new world). */
public class ProtectedAreasData extends SavedData {
    private static final String NAME = "mineminenomi-protected-areas";
    private final List<int[]> areas = new ArrayList<>();

    public static ProtectedAreasData get(ServerLevel level) {
        return level.m_8895_().m_164861_(ProtectedAreasData::load, ProtectedAreasData::new, NAME);
    }

    public boolean isInsideRestrictedArea(int x, int y, int z) {
        for (int[] a : this.areas) {
            if (x >= a[0] && y >= a[1] && z >= a[2] && x <= a[3] && y <= a[4] && z <= a[5]) return true;
        }
        return false;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int[] a : this.areas) {
            CompoundTag one = new CompoundTag();
            one.m_128385_("Box", a);
            list.add(one);
        }
        tag.m_128365_("Areas", list);
        return tag;
    }

    public static ProtectedAreasData load(CompoundTag tag) {
        ProtectedAreasData data = new ProtectedAreasData();
        ListTag list = tag.m_128437_("Areas", 10);
        for (int i = 0; i < list.size(); i++) {
            int[] box = list.m_128728_(i).m_128465_("Box");
            if (box.length == 6) data.areas.add(box);
        }
        return data;
    }
}
