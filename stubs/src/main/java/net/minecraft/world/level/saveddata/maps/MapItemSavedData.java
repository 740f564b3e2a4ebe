// Stand-in for Minecraft's MapItemSavedData: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class MapItemSavedData extends net.minecraft.world.level.saveddata.SavedData {
    public final int f_77885_, f_77886_;
    public final byte f_77890_;
    public final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> f_77887_;
    private final boolean tracking, unlimited;

    private MapItemSavedData(int x, int z, byte scale, boolean tracking, boolean unlimited, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        this.f_77885_ = x; this.f_77886_ = z; this.f_77890_ = scale; this.tracking = tracking; this.unlimited = unlimited; this.f_77887_ = dimension;
    }
    /** createFresh: centred on the map grid cell holding x, z at this scale. */
    public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean tracking, boolean unlimited, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, tracking, unlimited, dimension);
    }
    /**
     * Saves only the centre, scale, dimension and tracking flags in this stub; Minecraft also
     * writes the pixel colours, lock flag, banners and frames.
     */
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("dimension", f_77887_.m_135782_().toString());
        tag.m_128405_("xCenter", f_77885_); tag.m_128405_("zCenter", f_77886_);
        tag.m_128344_("scale", f_77890_);
        tag.m_128379_("trackingPosition", tracking); tag.m_128379_("unlimitedTracking", unlimited);
        return tag;
    }
    /** addTargetDecoration: writes the marker into the map item's "Decorations" list. */
    public static void m_77925_(ItemStack map, BlockPos target, String id, MapDecoration.Type type) {
        CompoundTag tag = map.m_41784_();
        ListTag list = tag.m_128425_("Decorations", 9) ? tag.m_128437_("Decorations", 10) : new ListTag();
        CompoundTag marker = new CompoundTag();
        marker.m_128344_("type", type.m_77803_());
        marker.m_128359_("id", id);
        marker.m_128347_("x", target.m_123341_());
        marker.m_128347_("z", target.m_123343_());
        marker.m_128347_("rot", 180.0);
        list.add(marker);
        tag.m_128365_("Decorations", list);
    }
}
