// Replacement for akumalib's EventClock, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import net.minecraft.util.RandomSource;

/** Game time: a day is 24000 ticks, an hour 1000. */
public class EventClock {
    public static final long DAY = 24000L, HOUR = 1000L;

    private EventClock() {}

    /** A random delay of least..most days, in ticks (both ends included). */
    public static long days(RandomSource random, int least, int most) {
        return span(random, least * DAY, Math.max(least, most) * DAY);
    }

    public static long hours(int hours) { return hours * HOUR; }

    /** A random span of least..most hours, in ticks, rounded down to a multiple of step ticks (when step > 0). */
    public static long between(RandomSource random, int leastHours, int mostHours, int step) {
        long t = span(random, leastHours * HOUR, Math.max(leastHours, mostHours) * HOUR);
        return step > 0 ? Math.max(leastHours * HOUR, t - t % step) : t;
    }

    private static long span(RandomSource random, long from, long to) {
        long range = to - from;
        if (range <= 0) return from;
        if (range < Integer.MAX_VALUE) return from + random.m_188503_((int) range + 1);
        return from + (long) (random.m_188500_() * range);
    }
}
