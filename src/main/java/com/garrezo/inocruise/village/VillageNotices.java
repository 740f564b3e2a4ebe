package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Wanted notices on village boards.  A board names the leader of the
 * nearest opposed village with a bounty in Belly, paid to whoever kills
 * them unless the killer is of their own side.
 */
public final class VillageNotices extends SavedData {
    /** Days a notice stays up. */
    public static final int LASTS = 7;
    /** Days a board stays bare after a notice comes down. */
    public static final int PAUSE = 3;
    /** The Belly paid for the wanted one. */
    public static final long BOUNTY = 5000L;
    /** Farthest distance in blocks to a wanted village. */
    public static final int REACH = 3000;

    /**
     * The notices live in one level taken from the server, so calls from any level share them.
     */
    private static final String NAME = "inocruise_village_notices";

    /** What is posted where, and since when. */
    public record Notice(long target, int place, String name, long posted, long over) {
        /** Still standing on the board. */
        public boolean up() {
            // over is -1 while posted and becomes the take-down day once the notice is taken down.
            return over < 0L;
        }
    }

    private final Map<Long, Notice> notices = new HashMap<>();

    public static VillageNotices of(ServerLevel level) {
        // A single level from the server is always used, whichever level is passed.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(VillageNotices::load,
                VillageNotices::new, NAME);
    }

    /**
     * The notices, if any were ever made, without creating them.
     */
    @Nullable
    public static VillageNotices peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164858_(VillageNotices::load, NAME);
    }

    /** Whether a board posts the target: pirates and revolutionaries want marines, others want pirates. */
    public static boolean wants(VillageHalls.Presence board, VillageHalls.Presence target) {
        return board.pirates() || board.revolutionaries() ? target.marines() : target.pirates();
    }

    /** Roster place of a village's named leader, or -1. */
    static int leader(VillageKeepers keepers, long village) {
        List<VillageKeepers.Keeper> roster = keepers.roster(village);
        for (int place = 0; place < roster.size(); place++) {
            // This is the first leading keeper with an id and a non-empty name. Later leaders are
            // ignored.
            if (VillageKeepers.leads(roster.get(place).type())
                    && roster.get(place).id() != null
                    && !roster.get(place).name().isEmpty()) return place;
        }
        return -1;
    }

    /**
     * What this village's board carries on the given day, if anything:
     * the standing notice while its leader stands and its days last, else,
     * once the pause is over, a new one naming the nearest wanted leader.
     */
    @Nullable
    public Notice notice(ServerLevel level, long village, long day) {
        VillageKeepers keepers = VillageKeepers.peek(level);
        Notice now = notices.get(village);
        if (now != null && now.up()) {
            // Without keepers the roster is empty, so the standing notice comes down.
            List<VillageKeepers.Keeper> roster = keepers == null ? List.of() : keepers.roster(now.target());
            // The notice holds only while the same place still has an id and the same name.
            boolean stands = now.place() < roster.size()
                    && roster.get(now.place()).id() != null
                    && now.name().equals(roster.get(now.place()).name());
            // A notice posted on day 10 stands through day 16 and comes down on day 17.
            if (stands && day < now.posted() + LASTS) return now;
            now = new Notice(now.target(), now.place(), now.name(), now.posted(), day);
            notices.put(village, now);
            this.m_77762_();
        }
        // A notice over on day 17 leaves the board bare through day 19; a new one may go up on day
        // 20.
        if (now != null && day < now.over() + PAUSE) return null;
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        KnownVillages known = KnownVillages.peek(level);
        VillageHalls.Hall here = halls == null ? null : halls.get(village);
        KnownVillages.Village home = known == null ? null : known.get(village);
        if (keepers == null || here == null || home == null || home.dead()) return null;
        Notice best = null;
        // Squared distances are compared, so REACH 3000 means 9,000,000.
        double nearest = (double) REACH * REACH;
        for (VillageHalls.Hall hall : halls.all()) {
            KnownVillages.Village there = known.get(hall.village());
            if (hall.village() == village || there == null || there.dead()
                    || !wants(here.presence(), hall.presence())) continue;
            int place = leader(keepers, hall.village());
            double far = there.square().m_123331_(home.square());
            // With <=, a later hall at the same distance replaces an earlier one.
            if (place >= 0 && far <= nearest) {
                nearest = far;
                best = new Notice(hall.village(), place,
                        keepers.roster(hall.village()).get(place).name(), day, -1L);
            }
        }
        // When nothing is found, the taken-down notice stays, and the search runs again on each
        // call.
        if (best != null) {
            notices.put(village, best);
            this.m_77762_();
        }
        return best;
    }

    /** The reading of the board, if anything stands: name, village, place, price. */
    @Nullable
    public Component told(ServerLevel level, long village) {
        // Reading may itself take down or post a notice and flag the data for saving.
        Notice notice = notice(level, village, CruiseClock.day(level));
        VillageKeepers keepers = VillageKeepers.peek(level);
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = notice == null || known == null ? null : known.get(notice.target());
        if (there == null || keepers == null) return null;
        EntityType<?> kind = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation(keepers.roster(notice.target()).get(notice.place()).type()));
        BlockPos at = there.square();
        return Component.m_237110_("inocruise.board.wanted",
                Component.m_237110_("entity.inocruise.civilian.named", notice.name(),
                        kind == null ? Component.m_237119_() : kind.m_20676_()),
                VillageNames.name(level, notice.target()), at.m_123341_(), at.m_123343_(),
                AkumaAmounts.grouped(BOUNTY));
    }

    /** Ticks until the standing notice comes down, or 0 if none stands. */
    public long left(ServerLevel level, long village) {
        Notice notice = notices.get(village);
        return notice != null && notice.up()
                ? Math.max(0L, (notice.posted() + LASTS) * VillageNewcomers.DAY - CruiseClock.time(level))
                : 0L;
    }

    /**
     * A wanted leader fell: take down every notice naming them, and pay
     * the killer unless they are of the fallen one's side.
     */
    public void fell(ServerLevel level, long target, int place, String name,
                     @Nullable ServerPlayer killer) {
        long day = CruiseClock.day(level);
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall theirs = halls == null ? null : halls.get(target);
        // Entries are replaced while looping, so the loop runs over a copy.
        for (Map.Entry<Long, Notice> entry : new ArrayList<>(notices.entrySet())) {
            Notice notice = entry.getValue();
            if (!notice.up() || notice.target() != target || notice.place() != place
                    || !notice.name().equals(name)) continue;
            notices.put(entry.getKey(), new Notice(target, place, name, notice.posted(), day));
            this.m_77762_();
            // Each board naming the same leader pays on its own, so one kill can earn several
            // bounties.
            String group = killer == null ? null : VillageHolds.groupOf(killer);
            // A killer counts as the same side only when their group equals the target hall's
            // friends.
            boolean hisSide = theirs != null && group != null && group.equals(theirs.presence().friends());
            if (killer == null || hisSide) continue;
            // If payment fails the killer is thanked instead, but is still trusted.
            boolean paid = AkumaCurrency.give(killer, Currency.BELLY, BOUNTY);
            // Trust is granted in the village whose board posted the notice, not the fallen one's
            // village.
            VillageHolds.of(level).trusted(level, entry.getKey(), killer.m_20148_());
            killer.m_5661_(Component.m_237110_(
                    paid ? "inocruise.board.wanted.paid" : "inocruise.board.wanted.thanked",
                    VillageNames.name(level, entry.getKey()), AkumaAmounts.grouped(BOUNTY), name), false);
        }
    }

    /** The notice written on a village's board, if any. */
    @Nullable
    public Notice written(long village) {
        return notices.get(village);
    }

    /** Tear down a village's notice. */
    public void forget(long village) {
        if (this.notices.remove(village) != null) this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Notice> entry : this.notices.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128356_("Target", entry.getValue().target());
            one.m_128405_("Place", entry.getValue().place());
            one.m_128359_("Name", entry.getValue().name());
            one.m_128356_("Posted", entry.getValue().posted());
            one.m_128356_("Over", entry.getValue().over());
            list.add(one);
        }
        tag.m_128365_("Notices", list);
        return tag;
    }

    public static VillageNotices load(CompoundTag tag) {
        VillageNotices notices = new VillageNotices();
        ListTag list = tag.m_128437_("Notices", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            // Entries with the same village key overwrite each other; the last one read wins.
            notices.notices.put(one.m_128454_("Village"),
                    new Notice(one.m_128454_("Target"), one.m_128451_("Place"),
                            one.m_128461_("Name"), one.m_128454_("Posted"),
                            one.m_128454_("Over")));
        }
        return notices;
    }
}
