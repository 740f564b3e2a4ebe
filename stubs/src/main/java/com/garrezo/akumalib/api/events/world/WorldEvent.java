// Replacement for akumalib's WorldEvent, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;

/** One running world event: its number, type, place, times and its own data. */
public class WorldEvent {
    private final int id;
    private final ResourceLocation type;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final long startTime;
    private long endTime;
    private final CompoundTag data;
    boolean warned;

    public WorldEvent(int id, ResourceLocation type, ResourceKey<Level> dimension, BlockPos pos, long startTime, long endTime, CompoundTag data) {
        this.id = id; this.type = type; this.dimension = dimension; this.pos = pos.m_7949_(); this.startTime = startTime; this.endTime = endTime; this.data = data;
    }

    public int id() { return id; }
    public CompoundTag data() { return data; }
    public BlockPos pos() { return pos; }
    public ResourceLocation type() { return type; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long startTime() { return startTime; }
    public long endTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long remaining(long now) { return endTime - now; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Id", id);
        tag.m_128359_("Type", type.toString());
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128405_("X", pos.m_123341_()); tag.m_128405_("Y", pos.m_123342_()); tag.m_128405_("Z", pos.m_123343_());
        tag.m_128356_("Start", startTime);
        tag.m_128356_("End", endTime);
        tag.m_128379_("Warned", warned);
        tag.m_128365_("Data", data);
        return tag;
    }

    public static WorldEvent load(CompoundTag tag) {
        WorldEvent e = new WorldEvent(tag.m_128451_("Id"), new ResourceLocation(tag.m_128461_("Type")),
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension"))),
                new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")),
                tag.m_128454_("Start"), tag.m_128454_("End"), tag.m_128469_("Data"));
        e.warned = tag.m_128471_("Warned");
        return e;
    }

    @Override public String toString() { return "WorldEvent[" + id + " " + type + " at " + pos + "]"; }
}
