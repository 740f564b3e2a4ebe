package com.garrezo.inocruise.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A shared cruise clock, saved with the overworld: the overworld's day time
 * plus an offset. When the day time goes back, the offset keeps the clock's
 * day from falling below the last one read.
 */
public final class CruiseClock extends SavedData {

    /** Ticks in a day. */
    public static final long DAY = 24_000L;

    private static final String NAME = "inocruise_clock";

    /** {@code dayTime() + offset} is the clock. */
    private long offset;

    /** The time {@link #read} last gave. */
    private long last;

    private CruiseClock() {}

    /**
     * The offset to use for a raw day time. While the clock has not gone back
     * from {@code last}, the offset stays; otherwise the time of day of
     * {@code raw} is kept and the day is raised to the day of {@code last}.
     */
    public static long offsetAfter(long offset, long last, long raw) {
        // While the clock holds or advances, the offset stays as it is.
        if (raw + offset >= last) return offset;
        // Worked example: last 50_000 (day 2), raw set back to 10_000, offset 0 gives 48_000, so
        // the time is 58_000, still day 2. The day never falls, but the time of day within it can.
        // floorMod keeps a negative raw in 0 to DAY.
        return Math.floorDiv(last, DAY) * DAY + Math.floorMod(raw, DAY) - raw;
    }

    private static CruiseClock of(ServerLevel overworld) {
        // Only ever called with the overworld, so every dimension shares one saved clock.
        return overworld.m_8895_().m_164861_(CruiseClock::load, CruiseClock::new, NAME);
    }

    public static CruiseClock of(MinecraftServer server) {
        return of(server.m_129783_());
    }

    /**
     * Reads the clock at the given raw day time; marks the data dirty only
     * when the offset or the last time changed.
     */
    private long read(long raw) {
        long offset = offsetAfter(this.offset, last, raw);
        long time = raw + offset;
        // last changes whenever the day time advances, so this normally marks the data dirty on
        // each read where time has moved.
        if (offset != this.offset || time != last) {
            this.offset = offset;
            last = time;
            m_77762_();
        }
        return time;
    }

    /**
     * The clock time for a level: on the server, the overworld's shared clock;
     * elsewhere the level's own day time.
     */
    public static long time(Level level) {
        if (level instanceof ServerLevel server) {
            ServerLevel overworld = server.m_7654_().m_129783_();
            // The overworld's day time is used whatever level is passed, so all dimensions agree.
            return of(overworld).read(overworld.m_46468_());
        }
        // Off the server no offset applies, so this may differ from the server clock.
        return level.m_46468_();
    }

    /** The clock's day for this level. */
    public static long day(Level level) {
        // floorDiv keeps negative times in the earlier day: -1 is day -1, not day 0.
        return Math.floorDiv(time(level), DAY);
    }

    /** The current offset. */
    public long offset() {
        return offset;
    }

    /** The last time read. */
    public long last() {
        return last;
    }

    /** Sets the offset and last time directly and marks the data dirty. */
    public void restore(long offset, long last) {
        // Taken as given. A later read still raises the day if raw plus offset falls below last.
        this.offset = offset;
        this.last = last;
        m_77762_();
    }

    public static CruiseClock load(CompoundTag tag) {
        CruiseClock clock = new CruiseClock();
        clock.offset = tag.m_128454_("Offset");
        clock.last = tag.m_128454_("Last");
        return clock;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("Offset", offset);
        tag.m_128356_("Last", last);
        return tag;
    }

    /** Reads the clock at the end of every server tick so it keeps up. */
    @Mod.EventBusSubscriber(modid = "inocruise")
    public static final class Keeper {

        private Keeper() {}

        @SubscribeEvent
        public static void keepsTime(TickEvent.ServerTickEvent event) {
            // Read once per tick, at the end phase only.
            if (event.phase == TickEvent.Phase.END) {
                // Reading every tick keeps last current, so a day time set back is caught within
                // one tick even if nothing else reads the clock.
                time(event.getServer().m_129783_());
            }
        }
    }
}
