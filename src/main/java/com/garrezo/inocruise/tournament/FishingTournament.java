package com.garrezo.inocruise.tournament;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Pace;
import com.garrezo.inocruise.village.VillagePort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The rules of a fishing tournament, kept apart from the event plumbing.
 *
 * <h2>The catch</h2>
 * The fish of the day is drawn from {@link FishingTable}, filtered by the waters
 * around the pier, the depth and the Fisher's level.
 *
 * <h2>Bronze, Silver, Gold</h2>
 * Every fish type has its own size range, taken from its table entries. Each
 * tier's threshold is placed at a fraction of that range.
 *
 * <h2>The leaderboard</h2>
 * The entries live in the event's own {@code CompoundTag}, keyed by player, and
 * are read back sorted best-first.
 */
public final class FishingTournament
{
    /** Bronze: at or above this fraction of the catchable range. */
    public static final float BRONZE_FROM = 0.60f;

    /** Silver: the same. */
    public static final float SILVER_FROM = 0.75f;

    /** Gold: the same. */
    public static final float GOLD_FROM = 0.90f;

    /** The highest Fisher level the pool is filtered for. */
    public static final int HARDEST = 20;

    /** The deepest minimum depth a fish of the pool may ask for. */
    public static final int DEEPEST = 8;

    /** The title a Gold entry awards. */
    public static final ResourceLocation TITLE =
            new ResourceLocation("inocruise", "golden_hook");

    /** The CompoundTag key the mark is kept under, in an item's root tag. */
    public static final String MARK = "CruiseTournament";

    /**
     * EVENTS and ANGLER live in the mark on an item; CATCH and ENTRIES in the event data; the rest
     * inside each player's entry tag.
     */
    private static final String EVENTS = "Events"; // IntArray of event ids
    private static final String ANGLER = "Angler"; // who the fish was marked for
    private static final String CATCH = "Catch";
    private static final String ENTRIES = "Entries";
    private static final String NAME = "Name";
    private static final String SIZE = "Size";
    private static final String TIER = "Tier";
    private static final String AT = "At";

    /** The tiers an entry can reach, from none at all to Gold. */
    public enum Tier
    {
        /**
         * Tiers are saved by ordinal and compared by ordinal in winner(), so they must stay in
         * rising order with new ones added at the end. Otherwise saved entries are read back as
         * other tiers.
         */
        NONE(0.0D, 0.0D),
        BRONZE(3.0D, 3.0D),
        SILVER(6.0D, 6.0D),
        GOLD(10.0D, 10.0D);

        private final double belly;
        private final double xp;

        Tier(double belly, double xp)
        {
            this.belly = belly;
            this.xp = xp;
        }

        /** Multiplier on the fish's Belly worth paid for this tier. */
        public double belly()
        {
            return this.belly;
        }

        /** Multiplier on the fish's Fisher XP paid for this tier. */
        public double xp()
        {
            return this.xp;
        }

        public String key()
        {
            return this.name().toLowerCase(Locale.ROOT);
        }

        /**
         * Any ordinal outside the table, such as one from a damaged tag, reads as NONE.
         */
        public static Tier of(int ordinal)
        {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NONE;
        }
    }

    /** Why {@link #enter} refused, or how it went when it accepted. */
    public enum Result
    {
        /** Weight and tier booked, prizes handed out. */
        DONE,

        GONE,

        /** The held fish is not the catch of the day. */
        NOT_THE_CATCH,

        /** The catch of the day, but not marked for this event and this angler. */
        NOT_OF_THE_DAY,

        /** This Fisher already has an entry. */
        ENTERED
    }

    /**
     * A line of the leaderboard.
     *
     * @param player the Fisher, entries are keyed by player
     * @param name the Fisher's profile name, at entry
     * @param size the weight entered
     * @param tier the tier that weight reached
     * @param at the world's game time, breaks ties in the leaderboard
     */
    public record Entry(UUID player, String name, float size, Tier tier, long at)
    {
    }

    /**
     * What an entry earned on the spot.
     *
     * @param belly handed out on the spot, capped at the wallet's room
     * @param xp the Fisher XP booked for the catch
     * @param title whether the title was granted by this entry
     */
    public record Prize(long belly, long xp, boolean title)
    {
    }

    /**
     * The judge's answer.
     *
     * @param entry the Fisher's line, when there is one
     * @param prize what a signed catch earned, on the enter that signed it
     */
    public record Outcome(Result result, @Nullable Entry entry, @Nullable Prize prize)
    {
        /**
         * For refusals, which carry no entry and no prize.
         */
        static Outcome of(Result result)
        {
            return new Outcome(result, null, null);
        }
    }

    private FishingTournament()
    {
    }

    /**
     * The biomes just below sea level at the pier and at twelve points on each
     * of the port's sight circles.
     */
    public static Set<Holder<Biome>> waters(ServerLevel level, BlockPos pier)
    {
        // The linked set drops biomes seen at several points and keeps the sampling order.
        Set<Holder<Biome>> waters = new LinkedHashSet<>();
        // One block under sea level, the same height pool() checks entries against (seaLevel - 1).
        int y = level.m_5736_() - 1;
        waters.add(SteadyBiomes.at(level, new BlockPos(pier.m_123341_(), y, pier.m_123343_())));

        for (int sight : VillagePort.SIGHT)
        {
            for (int i = 0; i < 12; i++)
            {
                // Twelve points 30 degrees apart. With sight 32, i = 3 gives the offset (0, +32)
                // and i = 6 gives (-32, 0).
                double angle = i * Math.PI * 2D / 12;
                waters.add(SteadyBiomes.at(level, new BlockPos(
                        pier.m_123341_() + (int) Math.round(Math.cos(angle) * sight), y,
                        pier.m_123343_() + (int) Math.round(Math.sin(angle) * sight))));
            }
        }
        return waters;
    }

    /**
     * Every fish a Fisher of {@code fisherLevel} can hope to land off
     * {@code waters}.
     *
     * <p>Ordered by id, so the same waters, sea level and level always draw from
     * the same list. An item is only listed once, two table entries may share one.
     */
    public static List<Item> pool(Collection<Holder<Biome>> waters, int seaLevel, int fisherLevel)
    {
        // Clamped to 1..HARDEST, so a level of 0 or below counts as 1 and a level of 25 counts as
        // 20.
        int level = Math.min(HARDEST, Math.max(1, fisherLevel));
        List<Item> pool = new ArrayList<>();
        List<FishingEntry> entries = new ArrayList<>(FishingTable.INSTANCE.getEntries());

        // Sorting by id makes the pool order independent of the table's order, so one random index
        // always picks the same fish.
        entries.sort(Comparator.comparing(entry -> entry.id().toString()));

        for (FishingEntry entry : entries)
        {
            // Only plain fish items, no summons.
            if (entry.summons() != null || !(entry.item() instanceof FishItem))
            {
                continue;
            }
            // Without a size range there is no weight to rank.
            if (entry.maxSize() <= entry.minSize())
            {
                continue;
            }
            // Deep-only fish are left out whatever the Fisher's level.
            if (entry.minLevel() > level || entry.minDepth() > DEEPEST)
            {
                continue;
            }

            // The entry's own minimum depth, at least 1, so the check meets its depth requirement
            // and nothing deeper.
            int depth = Math.max(1, entry.minDepth());

            for (Holder<Biome> water : waters)
            {
                if (entry.matches(water, depth, seaLevel - 1))
                {
                    // Two entries may share an item; the first one listed keeps it.
                    if (!pool.contains(entry.item()))
                    {
                        pool.add(entry.item());
                    }
                    // One matching water is enough for the entry.
                    break;
                }
            }
        }
        return pool;
    }

    /**
     * Draws the catch of the day from the pool, writing it into the event data.
     *
     * @return {@code false} when the pool is empty
     */
    public static boolean drawCatch(List<Item> pool, RandomSource random, CompoundTag data)
    {
        // Data is left untouched here, so the caller can try another port.
        if (pool.isEmpty())
        {
            return false;
        }
        setCatch(data, pool.get(random.m_188503_(pool.size())));
        return true;
    }

    public static CompoundTag setCatch(CompoundTag data, Item item)
    {
        // Stored as the registry id text, so the catch survives saving and loading.
        data.m_128359_(CATCH, BuiltInRegistries.f_257033_.m_7981_(item).toString());
        return data;
    }

    /** The fish of the day, air when no valid catch is stored. */
    public static Item catchOf(WorldEvent event)
    {
        // Text that does not parse gives a null id, read as air.
        ResourceLocation id = ResourceLocation.m_135820_(event.data().m_128461_(CATCH));
        return id == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(id);
    }

    /**
     * The catchable weight range of a fish: smallest to largest across every
     * table entry that can land it.
     *
     * <p>{@code null} when no entry gives the fish a usable size range.
     */
    @Nullable
    public static float[] range(Item item)
    {
        // An entry with no positive maxSize is ignored. min starts at MAX_VALUE so the first
        // counted entry sets it.
        float min = Float.MAX_VALUE;
        float max = 0.0F;

        for (FishingEntry entry : FishPrice.entriesOf(item))
        {
            if (entry.maxSize() > 0.0F)
            {
                min = Math.min(min, entry.minSize());
                max = Math.max(max, entry.maxSize());
            }
        }
        // Entries of 20-40 and 30-60 give {20, 60}. Null when nothing was counted or max is not
        // above min.
        return max <= 0.0F || max <= min ? null : new float[] {min, max};
    }

    /**
     * The weight a fish has to reach for a tier, rounded to a tenth.
     */
    public static float threshold(Item item, Tier tier)
    {
        float[] range = range(item);
        // A fish without a range, or the NONE tier, needs no weight.
        if (range == null || tier == Tier.NONE)
        {
            return 0.0F;
        }

        float from = switch (tier)
        {
            case GOLD -> GOLD_FROM;
            case SILVER -> SILVER_FROM;
            default -> BRONZE_FROM;
        };
        // A range of 20-60 gives Bronze 44.0, Silver 50.0 and Gold 56.0. A range of 10.3-17.9
        // gives Bronze 14.86, rounded to 14.9.
        return Math.round((range[0] + (range[1] - range[0]) * from) * 10.0F) / 10.0F;
    }

    /** The highest tier a weight reaches for a fish, none when it misses Bronze. */
    public static Tier tier(Item item, float size)
    {
        // A non-positive weight never reaches a tier, even for a fish with a range.
        if (range(item) == null || size <= 0.0F)
        {
            return Tier.NONE;
        }
        // Checked from the highest tier down. Weights are compared with rounded thresholds, so
        // 55.96 against a Gold of 56.0 is Silver.
        if (size >= threshold(item, Tier.GOLD))
        {
            return Tier.GOLD;
        }
        if (size >= threshold(item, Tier.SILVER))
        {
            return Tier.SILVER;
        }
        if (size >= threshold(item, Tier.BRONZE))
        {
            return Tier.BRONZE;
        }
        return Tier.NONE;
    }

    /**
     * Marks a freshly caught fish with the running tournaments whose catch it is.
     *
     * <p>Any other fish is left untouched.
     */
    public static void mark(MinecraftServer server, ServerPlayer player, ItemStack fish)
    {
        List<Integer> ids = new ArrayList<>();

        for (WorldEvent event : AkumaWorldEvents.running(server, TournamentEvent.INSTANCE))
        {
            // Matched by item identity only; the size plays no part in marking.
            if (!fish.m_41619_() && catchOf(event) == fish.m_41720_())
            {
                ids.add(event.id());
            }
        }
        if (!ids.isEmpty())
        {
            // Only a fish wanted by at least one running tournament is stamped.
            mark(fish, ids, player.m_20148_());
        }
    }

    /**
     * Stamps a fish with the events it was caught for, and who caught it.
     * Several events may run at once: the ids are kept in one tag.
     */
    public static void mark(ItemStack fish, List<Integer> events, UUID angler)
    {
        // A new mark replaces any earlier one, event ids and angler included.
        CompoundTag mark = new CompoundTag();

        mark.m_128408_(EVENTS, events);
        mark.m_128362_(ANGLER, angler);
        fish.m_41784_().m_128365_(MARK, mark);
    }

    public static boolean isMarked(ItemStack stack)
    {
        // Checks only that the key exists, not what it holds.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(MARK);
    }

    /** Whether the fish is marked for this event and this angler, so one angler cannot enter another's catch. */
    public static boolean marked(ItemStack stack, int event, UUID angler)
    {
        if (!isMarked(stack))
        {
            return false;
        }
        // isMarked has already ensured the item has a tag.
        CompoundTag mark = stack.m_41783_().m_128469_(MARK);
        // A mark with no angler, or with another player's, fails even when the event id matches.
        if (!mark.m_128403_(ANGLER) || !mark.m_128342_(ANGLER).equals(angler))
        {
            return false;
        }
        for (int id : mark.m_128465_(EVENTS))
        {
            if (id == event)
            {
                return true;
            }
        }
        return false;
    }

    /** The Fisher's line of the leaderboard, when it has one. */
    @Nullable
    public static Entry entry(WorldEvent event, UUID player)
    {
        // A fresh event with no ENTRIES tag reads as an empty tag, so nobody has entered.
        CompoundTag entries = event.data().m_128469_(ENTRIES);
        return entries.m_128441_(player.toString())
                ? read(player, entries.m_128469_(player.toString()))
                : null;
    }

    private static Entry read(UUID player, CompoundTag entry)
    {
        return new Entry(player, entry.m_128461_(NAME), entry.m_128457_(SIZE),
                Tier.of(entry.m_128451_(TIER)), entry.m_128454_(AT));
    }

    /** The leaderboard, best first: heaviest catch, then earliest, then player. */
    public static List<Entry> entries(WorldEvent event)
    {
        CompoundTag entries = event.data().m_128469_(ENTRIES);
        List<Entry> board = new ArrayList<>();

        for (String key : entries.m_128431_())
        {
            try
            {
                // A key that is not a UUID is skipped rather than failing the whole board.
                board.add(read(UUID.fromString(key), entries.m_128469_(key)));
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
        // 42.0 at tick 100 ranks above 42.0 at tick 120. Equal size and time fall back to the
        // player id, so the order never depends on tag order.
        board.sort(Comparator.comparing(Entry::size).reversed()
                .thenComparing(Entry::at)
                .thenComparing(entry -> entry.player().toString()));
        return board;
    }

    /** Who holds the leaderboard right now, {@code null} when nobody entered. */
    @Nullable
    public static Entry leader(WorldEvent event)
    {
        List<Entry> board = entries(event);
        return board.isEmpty() ? null : board.get(0);
    }

    /**
     * The winner of the tournament: the leader, if they reached Silver at least.
     */
    @Nullable
    public static Entry winner(WorldEvent event)
    {
        Entry leader = leader(event);
        // Everyone enters the same fish, so the heaviest entry also holds the highest tier, and
        // checking the leader is enough. A Bronze leader means no winner.
        return leader != null && leader.tier().ordinal() >= Tier.SILVER.ordinal() ? leader : null;
    }

    /**
     * Books a weight under the player, replacing any line they had.
     *
     * <p>The tier is derived here, from the catch and the size.
     */
    public static Entry record(WorldEvent event, UUID player, String name, float size, long at)
    {
        // The tier follows the catch stored at booking time.
        Tier tier = tier(catchOf(event), size);
        CompoundTag entries = event.data().m_128469_(ENTRIES);
        CompoundTag entry = new CompoundTag();

        entry.m_128359_(NAME, name);
        entry.m_128350_(SIZE, size);
        entry.m_128405_(TIER, tier.ordinal());
        entry.m_128356_(AT, at);
        // Overwrites any line the player already had.
        entries.m_128365_(player.toString(), entry);
        // Put back in case the read above returned a new tag not yet attached to the data.
        event.data().m_128365_(ENTRIES, entries);
        return new Entry(player, name, size, tier, at);
    }

    /**
     * Enters the fish held in the main hand: books its weight and hands out
     * what the tier is worth.
     *
     * <p>Belly is the fish's worth times the tier's multiplier, capped at the
     * wallet's room; Fisher XP is scaled the same way, and Gold grants the title.
     */
    public static Outcome enter(ServerPlayer player, WorldEvent event)
    {
        // One entry per player per event. A second try is refused before the held item is even
        // looked at.
        if (entry(event, player.m_20148_()) != null)
        {
            return Outcome.of(Result.ENTERED);
        }
        Item wanted = catchOf(event);
        ItemStack fish = player.m_21205_();

        // Also refuses when the event has no valid catch, which reads as air.
        if (fish.m_41619_() || wanted == Items.f_41852_ || fish.m_41720_() != wanted)
        {
            return Outcome.of(Result.NOT_THE_CATCH);
        }
        // Only a fish marked for this event and this player passes, so a fish caught before the
        // event or by someone else cannot be entered.
        if (!marked(fish, event.id(), player.m_20148_()))
        {
            return Outcome.of(Result.NOT_OF_THE_DAY);
        }

        // Any positive size counts, but the entry is booked even when it misses Bronze.
        float size = FishItem.getSize(fish);
        // The world's game time is stored as the tie-breaker on the board.
        Entry entry = record(event, player.m_20148_(), player.m_36316_().getName(),
                size, player.m_9236_().m_46467_());
        Tier tier = entry.tier();

        // The fish's worth times the tier's multiplier, within the wallet's room.
        long base = AkumaCurrency.getRoom(player, Currency.BELLY);
        // A worth of 12 at Silver (x6) gives 72; with only 50 of room, 50 is paid. NONE multiplies
        // by 0 and pays nothing.
        long belly = Math.min(base, Math.round(FishPrice.worth(fish) * tier.belly()));

        if (belly > 0L)
        {
            AkumaCurrency.give(player, Currency.BELLY, belly);
        }

        // XP scales with the tier the same way.
        long xp = 0L;
        // Looked up by the wanted item; a null result means no XP.
        FishingEntry kind = FishingTable.INSTANCE.find(wanted);

        // A catch that misses Bronze earns no XP.
        if (tier != Tier.NONE && kind != null
                && AkumaProfessions.canPractice(player, CruiseProfessions.FISHER.get()))
        {
            // At least 1 XP once a tier is reached, whatever the pace returns.
            xp = Math.max(1L,
                    Pace.FISHER.paid(Math.round(kind.xpFor(size) * tier.xp())));
            AkumaProfessions.addXp(player, CruiseProfessions.FISHER.get(), xp);
        }

        // Gold also grants the title.
        boolean title = tier == Tier.GOLD && AkumaTitles.grant(player, TITLE);

        // A negative room gives a negative belly. It is never paid, because of the check above,
        // and is reported as 0.
        return new Outcome(Result.DONE, entry,
                new Prize(Math.max(0L, belly), xp, title));
    }
}
