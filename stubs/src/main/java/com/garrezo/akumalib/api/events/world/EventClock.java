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

    /** A random span of least..most units of unitTicks ticks each (an hour is 1000), in ticks. */
    public static long between(RandomSource random, int least, int most, int unitTicks) {
        long unit = unitTicks > 0 ? unitTicks : HOUR;
        return span(random, least * unit, Math.max(least, most) * unit);
    }

    private static long span(RandomSource random, long from, long to) {
        long range = to - from;
        if (range <= 0) return from;
        if (range < Integer.MAX_VALUE) return from + random.m_188503_((int) range + 1);
        return from + (long) (random.m_188500_() * range);
    }
}
