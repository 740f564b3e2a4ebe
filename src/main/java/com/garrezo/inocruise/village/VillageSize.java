package com.garrezo.inocruise.village;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * A village's size, drawn from the world seed and the chunk's own coordinates.
 */
public enum VillageSize {
    VILLAGE("village"),
    TOWN("town");

    /** Out of a hundred rolls, how many inland villages are drawn as towns. */
    public static final int DRAWN_INLAND = 32;
    /** Out of a hundred rolls, how many villages by the sea are drawn as towns. */
    public static final int DRAWN_BY_THE_SEA = 69;
    /** One village in this many is noble. */
    public static final int NOBLE_IN = 3;
    /** Its own salt, so the noble roll is apart from the size roll. */
    private static final long NOBLE_SALT = 0x6110b1e;

    public final String key;
    VillageSize(String key) { this.key = key; }

    /** A village's roll out of a hundred, with its own salt. */
    public static int roll(long seed, ChunkPos start) {
        long salt = 0x70574e5L;
        // Java binds + tighter than ^, so this is seed ^ (x * A + z * B) ^ salt. The same seed and
        // chunk always give the same roll, 0 to 99.
        return RandomSource.m_216335_(seed ^ start.f_45578_ * 341873128712L + start.f_45579_ * 132897987541L ^ salt).m_188503_(100);
    }

    /** The size that roll gives, depending on whether the village is by the sea. */
    public static VillageSize drawn(int roll, boolean onTheCoast) {
        int settled = onTheCoast ? VillageSize.DRAWN_BY_THE_SEA : VillageSize.DRAWN_INLAND;
        // Rolls 0 to 31 inland, and 0 to 68 by the sea, are towns.
        return roll < settled ? VillageSize.TOWN : VillageSize.VILLAGE;
    }

    /** Whether the village at this start is noble. */
    public static boolean noble(long seed, ChunkPos start) {
        // Same mix as roll but with its own salt. A 0 out of 3 makes one start in three noble.
        return RandomSource.m_216335_(seed ^ start.f_45578_ * 341873128712L + start.f_45579_ * 132897987541L ^ NOBLE_SALT).m_188503_(NOBLE_IN) == 0;
    }

    /** The size a chunk's village is drawn as. */
    public static VillageSize drawn(long seed, ChunkPos start, boolean onTheCoast) {
        return drawn(roll(seed, start), onTheCoast);
    }

    /**
     * Towns have 4 to 6 children, villages 2 to 3.
     */
    public int leastChildren() { return this == TOWN ? 4 : VillagePlan.LEAST_CHILDREN; }
    public int mostChildren() { return this == TOWN ? 6 : VillagePlan.MOST_CHILDREN; }

    public int mostWet() { return this == TOWN ? 2 : VillagePlan.MOST_WET; }

    /** The size for a key, or null if none has it. */
    @Nullable
    public static VillageSize of(String key) {
        // Exact, case-sensitive match on the key.
        for (VillageSize size : values()) if (size.key.equals(key)) return size;
        return null;
    }
}
