// Replacement for akumalib's TitleData, written from this mod's calls.
package com.garrezo.akumalib.api.titles;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

/** A player's chosen title (kept even while not held) and the titles granted to him. */
public class TitleData {
    @Nullable private ResourceLocation worn;
    private final Set<ResourceLocation> granted = new LinkedHashSet<>();

    public TitleData() {}

    @Nullable public ResourceLocation getWorn() { return worn; }
    public void setWorn(@Nullable ResourceLocation id) { worn = id; }
    public Set<ResourceLocation> getGranted() { return granted; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (worn != null) tag.m_128359_("Worn", worn.toString());
        ListTag list = new ListTag();
        for (ResourceLocation id : granted) list.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("Granted", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        worn = tag.m_128441_("Worn") ? new ResourceLocation(tag.m_128461_("Worn")) : null;
        granted.clear();
        ListTag list = tag.m_128437_("Granted", 8);
        for (int i = 0; i < list.size(); i++) granted.add(new ResourceLocation(list.m_128778_(i)));
    }
}
