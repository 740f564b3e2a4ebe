// Replacement for akumalib's Whereabouts, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Ways, rough distances and where a rumour comes from. */
public class Whereabouts {
    private static final String[] WAYS = {"east", "south_east", "south", "south_west", "west", "north_west", "north", "north_east"};
    private static final String FROM = "akumalib:rumour_from";

    private Whereabouts() {}

    /** The compass way of an offset (negative z is north, positive x east). */
    public static String way(double dx, double dz) {
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        int i = (int) Math.floorMod(Math.round(angle / 45.0), 8);
        return WAYS[i];
    }

    public static Component wind(String way) { return Component.m_237115_("akumalib.wind." + way); }

    /** To the nearest fifty blocks, never under fifty. */
    public static int about(double distance) { return (int) Math.max(50, Math.round(distance / 50.0) * 50); }

    public static boolean within(ServerPlayer player, BlockPos pos, int distance) {
        double dx = player.m_20185_() - (pos.m_123341_() + 0.5), dz = player.m_20189_() - (pos.m_123343_() + 0.5);
        return dx * dx + dz * dz <= (double) distance * distance;
    }

    /** Records in the event that the village of that name, at that square, tells of it. */
    public static void rumourFrom(WorldEvent event, Component villageName, BlockPos square) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", villageName.getString());
        tag.m_128405_("X", square.m_123341_()); tag.m_128405_("Y", square.m_123342_()); tag.m_128405_("Z", square.m_123343_());
        event.data().m_128365_(FROM, tag);
    }

    @Nullable
    public static From rumourOf(WorldEvent event) {
        if (!event.data().m_128441_(FROM)) return null;
        CompoundTag tag = event.data().m_128469_(FROM);
        BlockPos square = new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
        double dx = event.pos().m_123341_() - square.m_123341_(), dz = event.pos().m_123343_() - square.m_123343_();
        return new From(about(Math.sqrt(dx * dx + dz * dz)), wind(way(dx, dz)), Component.m_237113_(tag.m_128461_("Name")), square);
    }

    /** How far and which way the event lies from the village that tells of it, and the village's name. */
    public record From(int far, Component wind, Component place, BlockPos square) {}
}
