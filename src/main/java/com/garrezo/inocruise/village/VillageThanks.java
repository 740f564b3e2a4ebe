package com.garrezo.inocruise.village;

import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Which players each village is thankful to, and until what time; a thankful village gives them a discount.
 * Kept as an end time rather than a counter.
 */
public class VillageThanks extends SavedData {

    /** The most a thankful village takes off its prices. */
    public static final double DISCOUNT = 0.20;

    /** How many days a village stays thankful. */
    public static final int DAYS = 3;
    /**
     * One day in ticks; DAYS days is 72000 ticks.
     */
    public static final long DAY = 24000L;

    /** Kept off the discount bound. */
    private static final double MARGIN = 0.01;

    /**
     * The saved data name; data kept under another name would not be found.
     */
    private static final String NAME = "inocruise_village_thanks";

    /** Village -> the players it is thankful to, each with the time the thanks run out. */
    private final Map<Long, Map<UUID, Long>> thanked = new HashMap<>();

    public static VillageThanks of(ServerLevel level) {
        // Loads the saved thanks, or starts empty when there are none.
        return level.m_8895_().m_164861_(VillageThanks::load, VillageThanks::new, NAME);
    }

    /** Makes the village thankful to the player until the given time, unless it already is for longer. */
    public void thank(long village, UUID player, long until) {
        // max keeps a shorter thank from cutting a longer one short. The data is marked so it gets
        // saved.
        thanked.computeIfAbsent(village, k -> new HashMap<>()).merge(player, until, Math::max);
        m_77762_();
    }

    /** When this village stops being thankful to this player; 0 if it never was. */
    public long thankedUntil(long village, UUID player) {
        Map<UUID, Long> through = thanked.get(village);
        // 0 both for an unknown village and for a player the village never thanked.
        return through == null ? 0L : through.getOrDefault(player, 0L);
    }

    /** Whether this village is still thankful to the player at the given time. */
    public boolean thanks(long village, UUID player, long gameTime) {
        // Strictly greater: at the exact end time the village is no longer thankful.
        return thankedUntil(village, player) > gameTime;
    }

    /** Whether the village at this position, if any, is thankful to the player now. */
    public static boolean thanks(ServerLevel level, BlockPos at, Player who) {
        Long village = VillageCrimes.village(level, at);
        // No village at the position means no thanks.
        return village != null && of(level).thanks(village, who.m_20148_(), CruiseClock.time(level));
    }

    /** The discount for this player, from their market price factor. */
    public static double discountFor(Player who) {
        return discountFor(Market.priceFactor(who));
    }

    /** The discount for a price factor: falls as the factor rises, clamped between none and {@link #DISCOUNT}. */
    public static double discountFor(double priceFactor) {
        // The bound falls as the factor rises. A factor of 1.0 gives about 0.32, clamped to 0.20;
        // 1.35 gives about 0.09. From about 1.485 it is clamped to 0.
        double bound = 1.0 - 1.8 * priceFactor / 2.6999999955296516 - MARGIN;
        return Math.max(0.0, Math.min(DISCOUNT, bound));
    }

    /**
     * One entry per village, each with its players and their end times.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag villages = new ListTag();
        thanked.forEach((village, players) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Village", village);
            ListTag list = new ListTag();
            players.forEach((player, until) -> {
                CompoundTag one = new CompoundTag();
                one.m_128362_("Player", player);
                one.m_128356_("Until", until);
                list.add(one);
            });
            entry.m_128365_("Players", list);
            villages.add(entry);
        });
        tag.m_128365_("Villages", villages);
        return tag;
    }

    public static VillageThanks load(CompoundTag tag) {
        VillageThanks thanks = new VillageThanks();
        // 10 is the compound tag type
        ListTag villages = tag.m_128437_("Villages", 10);
        for (int i = 0; i < villages.size(); i++) {
            CompoundTag entry = villages.m_128728_(i);
            Map<UUID, Long> players = new HashMap<>();
            ListTag list = entry.m_128437_("Players", 10);
            for (int k = 0; k < list.size(); k++) {
                CompoundTag one = list.m_128728_(k);
                // Entries without a player id are skipped.
                if (one.m_128403_("Player")) players.put(one.m_128342_("Player"), one.m_128454_("Until"));
            }
            // A village whose list is empty is still put back, with no players.
            thanks.thanked.put(entry.m_128454_("Village"), players);
        }
        return thanks;
    }
}
