/*
 * Game tests that drive the fishing tournament world event through its rules, the marking of
 * catches, the judging and prizes, and the judge and trophy at a village port. The helpers fisher,
 * tournament and sized build what most tests share: a player with a set Fisher level, a started
 * tournament event for one catch, and a fish stack of a given size. The first test only reads the
 * configuration, pools and medal sizes and starts no event. The other three each start one or more
 * tournaments and stop them in a finally block, so a failed assertion does not leave an event
 * running for the next test. The port test also builds a village piece and clears its site again
 * at the end.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.FishTrophyEntity;
import com.garrezo.inocruise.tournament.FishTrophyItem;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageVisitorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Game tests of the Fisher's tournament: its rules, the marking of catches landed during it, their
 * measuring and prizes, and the judge on a port's quay with the trophy.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TournamentGameTests {

    /** The structure template the tests run on. */
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests and helpers, so no instance is ever made.
     */
    private TournamentGameTests() {
    }

    /** A test player set to the given Fisher level. */
    private static ServerPlayer fisher(GameTestHelper helper, int level) {
        // The player is placed at the absolute position of the structure's relative block (2, 2,
        // 2), the same spot several tests use as their centre.
        var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        // Fisher is chosen only when the player's profession mode is not SOLO; the level is then
        // set on the Fisher profession in either case.
        if (com.garrezo.akumalib.api.professions.AkumaProfessions.getMode(player) != com.garrezo.akumalib.api.professions.ProfessionMode.SOLO)
            com.garrezo.akumalib.api.professions.AkumaProfessions.choose(player, CruiseProfessions.FISHER.get());
        com.garrezo.akumalib.api.professions.AkumaProfessions.setLevel(player, CruiseProfessions.FISHER.get(), level);
        return player;
    }

    /** A tournament started at a pier for one catch. */
    private static com.garrezo.akumalib.api.events.world.WorldEvent tournament(ServerLevel level, BlockPos pier, Item of) {
        // The catch is written into a fresh compound tag, and TournamentEvent.write adds 0L, the
        // pier and null to it before the event is started there. An empty result from startAt
        // makes orElseThrow throw, so a test fails at once if the event cannot start.
        var data = FishingTournament.setCatch(new net.minecraft.nbt.CompoundTag(), of);
        return com.garrezo.akumalib.api.events.world.AkumaWorldEvents
                .startAt(level, com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE, pier,
                        com.garrezo.inocruise.tournament.TournamentEvent.write(data, 0L, pier, null))
                .orElseThrow();
    }

    /** A catch of the given size. */
    private static ItemStack sized(Item fish, float cm) {
        // A fresh stack holds one fish, and its size in centimetres is written onto it with
        // FishItem.setSize.
        var stack = new ItemStack(fish);
        FishItem.setSize(stack, cm);
        return stack;
    }

    /**
     * The tournament's rules: a world event; held every six to nine days for a day; the catches its
     * waters may ask for by Fisher level, each with bronze, silver and gold sizes in order; and some
     * catches never asked for at a village.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theTournamentsRules(GameTestHelper helper) {
        // Every check below is an assertion on the server level; a failed one ends the test with
        // its message.
        var level = helper.m_177100_();
        helper.m_246336_(AkumaWorldEvents.type(com.garrezo.inocruise.tournament.TournamentEvent.ID).isPresent(),
                "the tournament is no world event");
        // The configured values must be exactly on, 6 and 9 days, and 24 hours, so a changed
        // default fails here rather than in the delay checks.
        helper.m_246336_(CruiseConfig.TOURNAMENT.get() && CruiseConfig.TOURNAMENT_LEAST_DAYS.get() == 6
                        && CruiseConfig.TOURNAMENT_MOST_DAYS.get() == 9 && CruiseConfig.TOURNAMENT_STAY_HOURS.get() == 24,
                "the tournament is not held every 6 to 9 days for a day");
        // Fifty random delays must each fall between 144 000 and 216 000 ticks, that is 6 and 9
        // days of 24 000 ticks.
        for (int i = 0; i < 50; i++) {
            var delay = com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(delay >= 24_000L * 6 && delay <= 24_000L * 9, "the next tournament is in " + delay + " ticks");
        }
        // The duration must be exactly one day of 24 000 ticks, whatever the random source gives.
        helper.m_246336_(com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.duration(level.f_46441_) == 24_000L,
                "it lasts " + com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.duration(level.f_46441_));
        helper.m_246336_(com.garrezo.akumalib.api.titles.AkumaTitles.get(
                        com.garrezo.inocruise.tournament.FishingTournament.TITLE) != null,
                "the Golden Hook is no title");

        // Biome holders are looked up in the level's registry and grouped into the sea, river and
        // land sets that pool takes as its waters.
        var biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        var sea = java.util.Set.<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>>of(biomes.m_246971_(Biomes.f_48174_), biomes.m_246971_(Biomes.f_48217_));
        var river = java.util.Set.<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>>of(biomes.m_246971_(Biomes.f_48208_));
        var land = java.util.Set.<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>>of(biomes.m_246971_(Biomes.f_48202_));
        // sea0 is read from the level once and passed unchanged to every pool call.
        int sea0 = level.m_5736_();

        // Pools are drawn for Fisher levels 1 and 20 to compare what a beginner and a seasoned
        // Fisher may be asked for.
        var beginner = com.garrezo.inocruise.tournament.FishingTournament.pool(sea, sea0, 1);
        var seasoned = com.garrezo.inocruise.tournament.FishingTournament.pool(sea, sea0, 20);
        // A level of 0 must give the same pool as level 1, the killifish must be in it, and the
        // saury must not be.
        helper.m_246336_(beginner.contains(CruiseItems.FORKEDTAIL_KILLIFISH.get())
                        && !beginner.contains(CruiseItems.GLISTENING_SAURY.get())
                        && com.garrezo.inocruise.tournament.FishingTournament.pool(sea, sea0, 0).equals(beginner),
                "a beginner's sea tournament may ask for " + beginner);
        // The level 20 pool must keep every beginner catch and add at least one, the saury and the
        // adventure fish among them.
        helper.m_246336_(seasoned.containsAll(beginner)
                        && seasoned.contains(CruiseItems.GLISTENING_SAURY.get())
                        && seasoned.contains(CruiseItems.ADVENTURE_FISH.get())
                        && seasoned.size() > beginner.size(),
                "a Fisher of 20's sea tournament may ask for " + seasoned);
        // Level 50 must give exactly the level 20 pool, so the sea pool stops growing by level 20.
        helper.m_246336_(com.garrezo.inocruise.tournament.FishingTournament.pool(sea, sea0, 50).equals(seasoned),
                "a Fisher of 50 is asked for more than one of 20: "
                        + com.garrezo.inocruise.tournament.FishingTournament.pool(sea, sea0, 50));

        // The crayfish must be in the river pool at level 20 but not at level 5, so river pools
        // grow with level as well.
        var riverside = com.garrezo.inocruise.tournament.FishingTournament.pool(river, sea0, 20);
        helper.m_246336_(riverside.contains(CruiseItems.FIST_CRAYFISH.get())
                        && riverside.contains(CruiseItems.AUTUMN_LEAVES_SALMON.get())
                        && !com.garrezo.inocruise.tournament.FishingTournament.pool(river, sea0, 5)
                            .contains(CruiseItems.FIST_CRAYFISH.get()),
                "a river tournament may ask for " + riverside);

        // A pool repeats a catch when its set is smaller than its list: five entries with one
        // repeat give a set of four.
        for (var pool : java.util.List.of(beginner, seasoned, riverside)) {
            helper.m_246336_(new java.util.HashSet<>(pool).size() == pool.size(), "a catch is twice in " + pool);
            for (var item : pool) {
                // Each pooled catch needs a price entry reachable by a level 20 Fisher at depth 8
                // or less, with no summons and not from lava.
                var odds = FishPrice.entriesOf(item);
                // range gives the catch's smallest and largest size; a null or an empty span fails
                // the check.
                float[] bounds = com.garrezo.inocruise.tournament.FishingTournament.range(item);
                helper.m_246336_(item instanceof FishItem && bounds != null && bounds[1] > bounds[0]
                                && odds.stream().anyMatch(e -> e.minLevel() <= 20 && e.minDepth() <= 8
                                        && e.summons() == null && !e.lava()),
                        item + " is no catch for a tournament");

                // Each medal starts at a size within the catch's range, bronze below silver below gold.
                float bronze = com.garrezo.inocruise.tournament.FishingTournament.threshold(item, com.garrezo.inocruise.tournament.FishingTournament.Tier.BRONZE);
                float silver = com.garrezo.inocruise.tournament.FishingTournament.threshold(item, com.garrezo.inocruise.tournament.FishingTournament.Tier.SILVER);
                float gold = com.garrezo.inocruise.tournament.FishingTournament.threshold(item, com.garrezo.inocruise.tournament.FishingTournament.Tier.GOLD);
                // Each threshold is inclusive: a fish exactly at gold takes gold and 0.1 cm less
                // drops one medal. A fish at the top of the range takes gold, and 0 cm takes none.
                helper.m_246336_(bounds[0] < bronze && bronze < silver && silver < gold && gold < bounds[1]
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, gold) == com.garrezo.inocruise.tournament.FishingTournament.Tier.GOLD
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, gold - 0.1f) == com.garrezo.inocruise.tournament.FishingTournament.Tier.SILVER
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, silver - 0.1f) == com.garrezo.inocruise.tournament.FishingTournament.Tier.BRONZE
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, bronze - 0.1f) == com.garrezo.inocruise.tournament.FishingTournament.Tier.NONE
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, bounds[1]) == com.garrezo.inocruise.tournament.FishingTournament.Tier.GOLD
                                && com.garrezo.inocruise.tournament.FishingTournament.tier(item, 0.0f) == com.garrezo.inocruise.tournament.FishingTournament.Tier.NONE,
                        item + " takes bronze at " + bronze + ", silver at " + silver + ", gold at " + gold
                                + " of " + bounds[0] + " to " + bounds[1]);
            }
        }
        // Each of these five catches must stay out of both the seasoned sea pool and the river
        // pool.
        for (var never : java.util.List.of(CruiseItems.SEA_KING_SCALE.get(), CruiseItems.LAVA_FLOUNDER.get(),
                CruiseItems.SKY_FISH.get(), CruiseItems.SHARK.get(), CruiseItems.GOLDEN_WHALE.get()))
            helper.m_246336_(!seasoned.contains(never) && !riverside.contains(never),
                    never + " is asked for at a village's tournament");
        // The saury's thresholds are compared exactly as floats, so they must be stored as 37, 40
        // and 43 with no rounding.
        helper.m_246336_(com.garrezo.inocruise.tournament.FishingTournament.threshold(CruiseItems.GLISTENING_SAURY.get(), com.garrezo.inocruise.tournament.FishingTournament.Tier.BRONZE) == 37.0f
                        && com.garrezo.inocruise.tournament.FishingTournament.threshold(CruiseItems.GLISTENING_SAURY.get(), com.garrezo.inocruise.tournament.FishingTournament.Tier.SILVER) == 40.0f
                        && com.garrezo.inocruise.tournament.FishingTournament.threshold(CruiseItems.GLISTENING_SAURY.get(), com.garrezo.inocruise.tournament.FishingTournament.Tier.GOLD) == 43.0f,
                "the Glistening Saury's medals do not start at 37, 40 and 43 cm");

        // Waters with no catch for a tournament draw none and leave the data untouched.
        var stand = new net.minecraft.nbt.CompoundTag();
        // The land pool must be empty, drawCatch must return false for it, and the tag must still
        // be empty afterwards.
        helper.m_246336_(com.garrezo.inocruise.tournament.FishingTournament.pool(land, sea0, 20).isEmpty()
                        && !com.garrezo.inocruise.tournament.FishingTournament.drawCatch(
                                com.garrezo.inocruise.tournament.FishingTournament.pool(land, sea0, 20), level.f_46441_, stand)
                        && stand.m_128456_(),
                "a tournament on a pond in the plains asks for "
                        + com.garrezo.inocruise.tournament.FishingTournament.pool(land, sea0, 20));

        // Over many draws every catch of the waters comes up as the catch of the day.
        var drawn = new java.util.HashSet<net.minecraft.world.item.Item>();
        // Each of 200 draws gets its own tag; the Catch string is read as a resource location and
        // looked up in the item registry.
        for (int i = 0; i < 200; i++) {
            var tag = new net.minecraft.nbt.CompoundTag();
            helper.m_246336_(com.garrezo.inocruise.tournament.FishingTournament.drawCatch(seasoned, level.f_46441_, tag),
                    "nothing was drawn from " + seasoned);
            drawn.add(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(
                    new net.minecraft.resources.ResourceLocation(tag.m_128461_("Catch"))));
        }
        // The drawn set must equal the pool, so the check relies on 200 random draws reaching
        // every catch.
        helper.m_246336_(drawn.equals(new java.util.HashSet<>(seasoned)),
                "over 200 tournaments the catch of the day was only " + drawn);
        // Reached only when every assertion above held.
        helper.m_177412_();
    }

    /**
     * A catch of the day landed during a tournament is marked with it and its angler; landed before
     * it, or of another kind, it is not. The hook is cast into lava.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aCatchLandedDuringATournamentIsMarked(GameTestHelper helper) {
        // The timeout of 200 ticks is given to this test because it may cast up to 600 times.
        var level = helper.m_177100_();
        // A pool of lava for the hook.
        for (int x = 1; x <= 3; x++)
            for (int z = 1; z <= 3; z++) {
                // A 3 by 3 block at heights 1 and 2 is filled so the hook's block and the one
                // below it are both lava.
                helper.m_177245_(new BlockPos(x, 1, z), Blocks.f_49991_);
                helper.m_177245_(new BlockPos(x, 2, z), Blocks.f_49991_);
            }

        var pos = helper.m_177449_(new BlockPos(2, 2, 2));
        // Level 50 is used so that level limits on the catches do not block the Lava Flounder.
        var player = fisher(helper, 50);
        // A Sea King Fishing Rod in hand.
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()));
        // The hook is created for the player with 0, 0 as its last two arguments. It is set at the
        // centre of the lava block, 0.9 above its base, with no velocity, then added to the level.
        var hook = new net.minecraft.world.entity.projectile.FishingHook(player, level, 0, 0);
        hook.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5);
        hook.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        level.m_7967_(hook);

        var catchOfTheDay = CruiseItems.LAVA_FLOUNDER.get();
        // Dropped items are gathered from a box 6 blocks around the hook's block.
        var around = new net.minecraft.world.phys.AABB(pos).m_82400_(6.0);

        var beforeTournament = new java.util.ArrayList<ItemStack>();
        var duringTournament = new java.util.ArrayList<ItemStack>();
        // Stays null until the second pass starts a tournament, so the finally block stops an
        // event only if one was started.
        com.garrezo.akumalib.api.events.world.WorldEvent tournament = null;
        try {
            // The hook's block must be in lava, or the casts below would not be lava catches.
            helper.m_246336_(level.m_6425_(hook.m_20183_()).m_205070_(net.minecraft.tags.FluidTags.f_13132_),
                    "the hook is not in the lava");

            // First with no tournament, then during one: cast until a Lava Flounder is landed,
            // gathering every catch that comes up.
            for (int pass = 0; pass < 2; pass++) {
                // The tournament starts only before the second pass, so the first pass collects
                // catches with no event running.
                if (pass == 1)
                    tournament = tournament(level, pos, catchOfTheDay);
                // Each pass fills its own list, keeping catches from before and during the
                // tournament apart.
                var into = pass == 0 ? beforeTournament : duringTournament;
                // Up to 300 casts per pass, ending early once a Lava Flounder is in the list. Each
                // cast posts an ItemFishedEvent with one stack and rod damage 1, and only the item
                // entities found in the box afterwards are counted.
                for (int cast = 0; cast < 300 && into.stream().noneMatch(c -> c.m_150930_(catchOfTheDay)); cast++) {
                    MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemFishedEvent(
                            java.util.List.of(new ItemStack(Items.f_42526_)), 1, hook));
                    for (var item : level.m_45976_(ItemEntity.class, around)) {
                        // A copy of each stack is kept and the entity is discarded, so the next
                        // scan does not count it twice.
                        into.add(item.m_32055_().m_41777_());
                        item.m_146870_();
                    }
                }
            }
            // Non-null here because the second pass always runs and starts the tournament.
            final int tournamentId = tournament.id();

            // Without a tournament a flounder must still come up, and no catch may carry a mark.
            helper.m_246336_(beforeTournament.stream().anyMatch(c -> c.m_150930_(catchOfTheDay))
                            && beforeTournament.stream().noneMatch(FishingTournament::isMarked),
                    "with no tournament the catches were " + beforeTournament.stream()
                            .map(c -> c + (FishingTournament.isMarked(c) ? " marked" : "")).toList());

            // Every flounder from the second pass must be marked for this event id and this
            // angler. The same check with id + 1000 or a random UUID must fail, so the mark is
            // tied to both.
            var active = duringTournament.stream().filter(c -> c.m_150930_(catchOfTheDay)).toList();
            helper.m_246336_(!active.isEmpty()
                            && active.stream().allMatch(c -> FishingTournament.marked(c, tournamentId, player.m_20148_())
                                    && !FishingTournament.marked(c, tournamentId + 1000, player.m_20148_())
                                    && !FishingTournament.marked(c, tournamentId, java.util.UUID.randomUUID())),
                    "the Lava Flounders landed during their tournament are not all marked with it and their angler: "
                            + active.size());
            // Catches of other kinds landed during the event must stay unmarked.
            helper.m_246336_(duringTournament.stream().filter(c -> !c.m_150930_(catchOfTheDay)).noneMatch(FishingTournament::isMarked),
                    "a catch that is not the catch of the day was marked");
        } finally {
            // The hook, dropped items and experience orbs in the box are removed, and the
            // tournament is stopped even if an assertion failed.
            hook.m_146870_();
            level.m_6443_(net.minecraft.world.entity.Entity.class, around,
                    e -> e instanceof ItemEntity || e instanceof net.minecraft.world.entity.ExperienceOrb)
                    .forEach(net.minecraft.world.entity.Entity::m_146870_);
            if (tournament != null)
                com.garrezo.akumalib.api.events.world.AkumaWorldEvents.stop(level.m_7654_(), tournament.id());
        }
        helper.m_177412_();
    }

    /**
     * Only a catch of the day marked for its own angler is measured, once per player, and paid by
     * its medal: Belly, Fisher XP and, for gold, the Golden Hook title; the catch stays in hand.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aCatchIsMeasuredOnceAndPaidByItsMedal(GameTestHelper helper) {
        var level = helper.m_177100_();
        var catchOfTheDay = CruiseItems.GLISTENING_SAURY.get();
        // The catch's fishing table entry is kept for its XP formula, used to work out the gold
        // prize.
        var kind = FishingTable.INSTANCE.find(catchOfTheDay);
        var pos = helper.m_177449_(new BlockPos(2, 2, 2));
        // The tournament is started at the test's centre block and is not placed at any port.
        var tournament = tournament(level, pos, catchOfTheDay);
        try {
            // The event must ask for the saury, not be placed, be held at its start position and
            // last exactly 24 000 ticks.
            helper.m_246336_(FishingTournament.catchOf(tournament) == catchOfTheDay
                            && !com.garrezo.inocruise.tournament.TournamentEvent.isPlaced(tournament)
                            && com.garrezo.inocruise.tournament.TournamentEvent.heldAt(level.m_7654_(), pos)
                            && tournament.endTime() - tournament.startTime() == 24_000L,
                    "the tournament asks for " + FishingTournament.catchOf(tournament)
                            + " and lasts " + (tournament.endTime() - tournament.startTime()));
            // The start message and rumour are joined and must name the x and z of the position
            // and the catch's name.
            var announced = com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.startMessage(tournament).getString()
                    + com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.rumour(tournament).getString();
            helper.m_246336_(announced.contains(String.valueOf(pos.m_123341_()))
                            && announced.contains(String.valueOf(pos.m_123343_()))
                            && announced.contains(catchOfTheDay.m_41466_().getString()),
                    "its news do not say where it is and what it asks for: " + announced);
            // With no entries both leader and winner are null and the end message says nobody won.
            helper.m_246336_(FishingTournament.leader(tournament) == null && FishingTournament.winner(tournament) == null
                            && com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.endMessage(tournament)
                                    .getString().contains("Nobody"),
                    "a tournament with no catch has a winner");

            // A level 30 Fisher enters all the catches below, from failed attempts to the gold
            // win.
            var master = fisher(helper, 30);
            final int id = tournament.id();
            // Only the catch of the day is measured: an unmarked catch, one marked for another
            // angler and a catch of another kind are declined; an empty hand is no catch.
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, sized(catchOfTheDay, 44.0f));
            // A 44 cm saury with no mark is turned away as NOT_OF_THE_DAY, even though its size
            // would take gold.
            helper.m_246336_(FishingTournament.enter(master, tournament).result() == FishingTournament.Result.NOT_OF_THE_DAY,
                    "a saury landed before the tournament was measured");
            var others = sized(catchOfTheDay, 44.0f);
            // A mark for this event id but a random angler is turned away with the same result.
            FishingTournament.mark(others, java.util.List.of(id), java.util.UUID.randomUUID());
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, others);
            helper.m_246336_(FishingTournament.enter(master, tournament).result() == FishingTournament.Result.NOT_OF_THE_DAY,
                    "another angler's saury was measured");
            // A killifish marked correctly for this angler is turned away as NOT_THE_CATCH, the
            // result for the wrong kind of fish.
            var killifish = sized(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 9.0f);
            FishingTournament.mark(killifish, java.util.List.of(id), master.m_20148_());
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, killifish);
            helper.m_246336_(FishingTournament.enter(master, tournament).result() == FishingTournament.Result.NOT_THE_CATCH,
                    "a killifish was measured at a tournament for the saury");
            // An empty hand gives NOT_THE_CATCH as well. None of the four attempts may leave an
            // entry in the standings.
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            helper.m_246336_(FishingTournament.enter(master, tournament).result() == FishingTournament.Result.NOT_THE_CATCH
                            && FishingTournament.entries(tournament).isEmpty(),
                    "an empty hand was measured");

            // A catch marked now belongs to this tournament and its angler.
            var golden = sized(catchOfTheDay, 43.5f);
            // This mark overload takes the server and the player rather than an id list; the check
            // after it shows it marks for this running event.
            FishingTournament.mark(server(level), master, golden);
            helper.m_246336_(FishingTournament.marked(golden, id, master.m_20148_()),
                    "a saury landed now is not marked for the tournament");
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, golden);
            // The catch's worth is read before entering, so the Belly prize can be compared with
            // ten times it.
            long worth = FishPrice.worth(golden);

            // XP is read before entering, so the gain can be measured.
            long levelledBefore = com.garrezo.akumalib.api.professions.AkumaProfessions.getXp(master, CruiseProfessions.FISHER.get());
            helper.m_246336_(worth > 0 && !com.garrezo.akumalib.api.titles.AkumaTitles.held(master).contains(FishingTournament.TITLE),
                    "the saury is worth " + worth);
            // 43.5 cm is at or above the gold threshold of 43, so the entry must be DONE, GOLD and
            // keep its exact size.
            var win = FishingTournament.enter(master, tournament);
            helper.m_246336_(win.result() == FishingTournament.Result.DONE
                            && win.entry().tier() == FishingTournament.Tier.GOLD && win.entry().size() == 43.5f,
                    "a saury of 43.5 cm took " + win);
            // Gold pays ten times the worth, checked both in the prize record and in the player's
            // Belly balance.
            helper.m_246336_(win.prize().belly() == worth * 10
                            && AkumaCurrency.get(master, Currency.BELLY) == worth * 10,
                    "the gold paid " + win.prize().belly() + " Belly for a catch worth " + worth);
            // Expected XP is xpFor(43.5) times 10, rounded, then passed through Pace.FISHER.paid
            // and raised to at least 1. For example, an xpFor of 2.35 gives round(23.5) = 24
            // before paid.
            long expectedXp = Math.max(1L, com.garrezo.inocruise.util.Pace.FISHER.paid(Math.round(kind.xpFor(43.5f) * 10L)));
            helper.m_246336_(win.prize().xp() == expectedXp
                            && com.garrezo.akumalib.api.professions.AkumaProfessions.getXp(master, CruiseProfessions.FISHER.get()) - levelledBefore == expectedXp,
                    "the gold paid " + win.prize().xp() + " XP, not " + expectedXp);
            // Only gold grants the Golden Hook title, checked on both the prize and the player's
            // titles.
            helper.m_246336_(win.prize().title() && com.garrezo.akumalib.api.titles.AkumaTitles.held(master).contains(FishingTournament.TITLE),
                    "the gold gave no title");
            // The same stack must still be in hand with a count of 1, since entering measures a
            // catch without taking it.
            helper.m_246336_(master.m_21205_() == golden && golden.m_41613_() == 1,
                    "the judge kept the catch");

            // A player's second catch is not measured: his first entry stands.
            var bigger = sized(catchOfTheDay, 45.0f);
            FishingTournament.mark(server(level), master, bigger);
            master.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, bigger);
            // A bigger 45 cm fish from the same player gives ENTERED, and the stored entry keeps
            // 43.5.
            helper.m_246336_(FishingTournament.enter(master, tournament).result() == FishingTournament.Result.ENTERED
                            && FishingTournament.entry(tournament, master.m_20148_()).size() == 43.5f,
                    "a second catch was measured for the same player");

            // Three more anglers: silver, bronze and no medal, each paid by its medal.
            float[][] sizes = {{40.2f, 6L}, {37.0f, 3L}, {30.0f, 0L}};
            var tiers = new com.garrezo.inocruise.tournament.FishingTournament.Tier[]
                    {com.garrezo.inocruise.tournament.FishingTournament.Tier.SILVER,
                            com.garrezo.inocruise.tournament.FishingTournament.Tier.BRONZE,
                            com.garrezo.inocruise.tournament.FishingTournament.Tier.NONE};
            for (int i = 0; i < sizes.length; i++) {
                // Each round makes a new level 12 player, so every entry belongs to a different
                // angler.
                var other = fisher(helper, 12);
                var fish = sized(catchOfTheDay, sizes[i][0]);
                FishingTournament.mark(server(level), other, fish);
                other.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, fish);
                long levelled = com.garrezo.akumalib.api.professions.AkumaProfessions.getXp(other, CruiseProfessions.FISHER.get());
                var outcome = FishingTournament.enter(other, tournament);
                // Belly must be worth times the multiplier. XP must be positive exactly when a
                // medal was won, and with no medal the Fisher XP must not change.
                helper.m_246336_(outcome.result() == FishingTournament.Result.DONE
                                && outcome.entry().tier() == tiers[i]
                                && outcome.prize().belly() == FishPrice.worth(fish) * (long) sizes[i][1]
                                && !outcome.prize().title()
                                && (sizes[i][1] > 0) == (outcome.prize().xp() > 0)
                                && (sizes[i][1] > 0
                                        || com.garrezo.akumalib.api.professions.AkumaProfessions.getXp(other, CruiseProfessions.FISHER.get()) == levelled)
                                && !com.garrezo.akumalib.api.titles.AkumaTitles.held(other).contains(FishingTournament.TITLE),
                        "a saury of " + sizes[i][0] + " cm took " + outcome);
            }

            // Four entries are expected, with the 43.5 cm entry first and the no-medal entry last,
            // and the master as both leader and winner.
            var standings = FishingTournament.entries(tournament);
            helper.m_246336_(standings.size() == 4
                            && standings.get(0).player().equals(master.m_20148_())
                            && standings.get(3).tier() == FishingTournament.Tier.NONE
                            && FishingTournament.leader(tournament).player().equals(master.m_20148_())
                            && FishingTournament.winner(tournament).player().equals(master.m_20148_()),
                    "the catches measured are " + standings);
            // The end message must quote the winning size of 43.5.
            var ended = com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE.endMessage(tournament).getString();
            helper.m_246336_(ended.contains("43.5"),
                    "the end's news do not tell the winning catch: " + ended);
        } finally {
            // The first tournament is stopped before the tie-break check starts a fresh one.
            AkumaWorldEvents.stop(level.m_7654_(), tournament.id());
        }

        // A bronze takes no trophy, and of two catches as big the one landed earlier wins.
        WorldEvent judged = tournament(level, pos, catchOfTheDay);
        try {
            // 38.0 and 39.9 cm are both bronze, below silver's 40, so "two" leads but there is no
            // winner.
            FishingTournament.record(judged, java.util.UUID.randomUUID(), "one", 38.0f, 1L);
            FishingTournament.record(judged, java.util.UUID.randomUUID(), "two", 39.9f, 2L);
            helper.m_246336_(FishingTournament.leader(judged).name().equals("two") && FishingTournament.winner(judged) == null,
                    "a bronze took the trophy: " + FishingTournament.winner(judged));
            var early = java.util.UUID.randomUUID();
            // Both 41.0 cm entries are silver. "early" has 4L against 9L and must win although it
            // was recorded second.
            FishingTournament.record(judged, java.util.UUID.randomUUID(), "late", 41.0f, 9L);
            FishingTournament.record(judged, early, "early", 41.0f, 4L);
            helper.m_246336_(FishingTournament.winner(judged).player().equals(early),
                    "of two catches as big the later one leads");
        } finally {
            // Stopped in finally so the event does not outlive the test.
            AkumaWorldEvents.stop(level.m_7654_(), judged.id());
        }
        helper.m_177412_();
    }

    private static net.minecraft.server.MinecraftServer server(ServerLevel level) {
        // Returns the level's server, as the mark overload needs it.
        return level.m_7654_();
    }

    /** A village port piece built in the test world, chunk by chunk. */
    private static VillageBuildingPiece port(ServerLevel level, BlockPos at) {
        // The port piece is created with the level's random source and no rotation, and its
        // bounding box is read before the site is cleared.
        var piece = new VillageBuildingPiece(level.m_215082_(), VillagePiece.PORT, at, Rotation.NONE);
        var box = piece.m_73547_();
        clear(level, piece);
        // Chunk coordinates come from shifting block x and z right by 4. For example, a box from x
        // 100 to 130 spans chunks 6 to 8, giving three columns.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++)
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                var chunkPos = new net.minecraft.world.level.ChunkPos(cx, cz);
                // Each call places only the part inside one chunk's box, running from 2 blocks
                // below the piece to a top height read from the level, so the whole piece is built
                // chunk by chunk.
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                        new BoundingBox(chunkPos.m_45604_(), box.m_162396_() - 2, chunkPos.m_45605_(),
                                chunkPos.m_45608_(), level.m_151558_(), chunkPos.m_45609_()),
                        chunkPos, at);
            }
        return piece;
    }

    /** Removes every entity but players around a piece and turns its site, and below it, to air. */
    private static void clear(ServerLevel level, VillageBuildingPiece piece) {
        // Every entity but a player in the piece's box, grown by 4 and stretched 8 blocks down, is
        // discarded.
        var box = piece.m_73547_();
        level.m_6443_(net.minecraft.world.entity.Entity.class,
                        net.minecraft.world.phys.AABB.m_82321_(box).m_82400_(4.0).m_82363_(0.0, -8.0, 0.0),
                        e -> !(e instanceof ServerPlayer))
                .forEach(net.minecraft.world.entity.Entity::m_146870_);
        // Blocks from 1 outside the box in x and z, and from 50 below to 4 above it, are set to
        // air.
        for (var p : BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_() - 50, box.m_162398_() - 1,
                box.m_162399_() + 1, box.m_162400_() + 4, box.m_162401_() + 1))
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50);
    }

    /**
     * The judge on a port's quay measures catches brought to his side; at the tournament's end he
     * leaves and the winner's trophy waits for him, and hung on a wall the trophy shows the catch.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "tournament_judge", m_177042_ = 200)
    public static void theJudgeOnTheQuayAndTheTrophy(GameTestHelper helper) {
        // The timeout of 200 ticks is given to this test.
        var level = helper.m_177100_();
        // A village port piece, built on a cleared site.
        var port = port(level, helper.m_177449_(new BlockPos(0, 150, 0)));
        var catchOfTheDay = CruiseItems.GLISTENING_SAURY.get();
        // The pier is a position in the port's own coordinates, one above its ground, where the
        // tournament is started.
        var pier = port.at(6, VillagePiece.PORT.ground + 1, 12);
        WorldEvent tournament = tournament(level, pier, catchOfTheDay);
        try {
            // A started tournament has no judge until place is called for a port.
            helper.m_246336_(!com.garrezo.inocruise.tournament.TournamentEvent.isPlaced(tournament),
                    "the judge set up at a port of no village");

            // Placed at the port, one judge stands at his spot on the quay, on solid ground, facing
            // north, and can neither be hurt nor despawn.
            helper.m_246336_(com.garrezo.inocruise.tournament.TournamentEvent.place(level, tournament, port)
                            && com.garrezo.inocruise.tournament.TournamentEvent.isPlaced(tournament),
                    "the judge found no room on the quay");
            // Judges are counted in the port's box grown by 4, and exactly one must be found.
            var judges = level.m_45976_(com.garrezo.inocruise.tournament.TournamentJudgeEntity.class,
                    net.minecraft.world.phys.AABB.m_82321_(port.m_73547_()).m_82400_(4.0));
            helper.m_246336_(judges.size() == 1, judges.size() + " judges came");
            var judge = judges.get(0);
            // The judge's spot is fixed in port coordinates. He must stand there with it as his
            // place, face north by his yaw, refuse despawning at 500 blocks, take no harm from the
            // keeper, be alive and hold the expected item. The block under him must have a sturdy
            // top face.
            var seaSpot = port.at(17, VillagePiece.PORT.ground + 1, 5);
            var keeper = fisher(helper, 30);
            helper.m_246336_(judge.eventId() == tournament.id()
                            && judge.m_20183_().equals(seaSpot) && seaSpot.equals(judge.place())
                            && Direction.m_122364_(judge.m_146908_()) == Direction.NORTH
                            && !judge.m_6785_(500.0)
                            && !judge.m_6469_(level.m_269111_().m_269075_(keeper), 50.0f)
                            && judge.m_6084_() && judge.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42523_)
                            && level.m_8055_(seaSpot.m_7495_()).m_60783_(level, seaSpot.m_7495_(), Direction.UP),
                    "the judge is at " + judge.m_20183_() + " (his place " + judge.place()
                            + ", the quay's " + seaSpot + "), looking " + Direction.m_122364_(judge.m_146908_())
                            + ", in his hand " + judge.m_6844_(EquipmentSlot.MAINHAND));

            // A second tournament at the port places a second judge, not on the same spot.
            var second = tournament(level, pier.m_6630_(40), catchOfTheDay);
            helper.m_246336_(com.garrezo.inocruise.tournament.TournamentEvent.place(level, second, port)
                            && level.m_45976_(VillageVisitorEntity.class,
                                    new net.minecraft.world.phys.AABB(seaSpot)).size() == 1
                            && level.m_45976_(com.garrezo.inocruise.tournament.TournamentJudgeEntity.class,
                                    net.minecraft.world.phys.AABB.m_82321_(port.m_73547_()).m_82400_(4.0)).size() == 2,
                    "two judges stand on the same spot");
            // The second event is stopped at once, leaving only the first judge for the checks
            // below.
            AkumaWorldEvents.stop(level.m_7654_(), second.id());

            // A silver saury brought to the judge.
            var fish = sized(catchOfTheDay, 41.3f);
            // The fish is marked for the running events, so it counts as the keeper's catch of the
            // day.
            FishingTournament.mark(level.m_7654_(), keeper, fish);
            keeper.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, fish);

            // Thirty blocks away the judge cannot be reached.
            keeper.m_6034_(seaSpot.m_123341_() + 0.5, seaSpot.m_123342_(), seaSpot.m_123343_() + 30.5);
            helper.m_246336_(com.garrezo.inocruise.network.TournamentPackets
                            .enter(keeper, judge.m_19879_()).result()
                            == com.garrezo.inocruise.tournament.FishingTournament.Result.GONE
                            && FishingTournament.entries(tournament).isEmpty(),
                    "a catch was measured thirty blocks from the judge");
            // Moved to just north of the spot, beside the judge.
            keeper.m_6034_(seaSpot.m_123341_() + 0.5, seaSpot.m_123342_(), seaSpot.m_123343_() - 0.5);

            var outcome = com.garrezo.inocruise.network.TournamentPackets
                    .enter(keeper, judge.m_19879_());
            // 41.3 cm lies between silver's 40 and gold's 43, so the entry is silver and, alone,
            // it also makes the keeper the winner.
            helper.m_246336_(outcome.result() == com.garrezo.inocruise.tournament.FishingTournament.Result.DONE
                            && outcome.entry().tier() == com.garrezo.inocruise.tournament.FishingTournament.Tier.SILVER
                            && FishingTournament.winner(tournament).player().equals(keeper.m_20148_()),
                    "at the judge's side a saury of 41.3 cm took " + outcome);

            // No trophy before the end; once the tournament ends the judge leaves and one trophy
            // is kept for the winner.
            var trophies = com.garrezo.inocruise.tournament.TournamentTrophies.of(level.m_7654_());
            helper.m_246336_(trophies.waiting(keeper.m_20148_()) == 0,
                    "a trophy waits for him before the end");
            // Stopping the event must remove the judge and queue exactly one trophy for the
            // winner.
            AkumaWorldEvents.stop(level.m_7654_(), tournament.id());
            helper.m_246336_(judge.m_213877_(), "the judge stayed after his tournament");
            helper.m_246336_(trophies.waiting(keeper.m_20148_()) == 1,
                    trophies.waiting(keeper.m_20148_()) + " trophies are kept for the winner");

            // A dead winner is handed no trophy; it waits and is handed over once he lives.
            keeper.m_21153_(0.0f);
            helper.m_246336_(com.garrezo.inocruise.tournament.TournamentTrophies.handOver(keeper) == 0
                            && trophies.waiting(keeper.m_20148_()) == 1,
                    "the trophy was handed to a winner who lay dead");
            keeper.m_21153_(keeper.m_21233_());

            // A second handOver right after the first must give 0, so a trophy is handed over only
            // once.
            helper.m_246336_(com.garrezo.inocruise.tournament.TournamentTrophies.handOver(keeper) == 1
                            && trophies.waiting(keeper.m_20148_()) == 0
                            && com.garrezo.inocruise.tournament.TournamentTrophies.handOver(keeper) == 0,
                    "the trophy was not handed over once");
            var taken = net.minecraft.world.item.ItemStack.f_41583_;
            // The main inventory is searched, and the last trophy stack found is the one kept.
            for (var piled : keeper.m_150109_().f_35974_)
                if (piled.m_41720_() instanceof FishTrophyItem)
                    taken = piled;
            // The trophy's fish and tooltip lines are read. The joined text must give the size,
            // the keeper's name and the catch's name, and the fish must keep its 41.3 cm.
            var kept = FishTrophyItem.fish(taken);
            var told = new java.util.ArrayList<net.minecraft.network.chat.Component>();
            FishTrophyItem.lines(FishTrophyItem.data(taken), told);
            var words = told.stream().map(net.minecraft.network.chat.Component::getString).toList().toString();
            helper.m_246336_(!taken.m_41619_() && kept.m_150930_(catchOfTheDay)
                            && FishItem.getSize(kept) == 41.3f
                            && words.contains("41.3")
                            && words.contains(keeper.m_36316_().getName())
                            && words.contains(catchOfTheDay.m_41466_().getString()),
                    "the trophy carries " + kept + " and says " + words);

            // A bare plaque carries no catch and tells a single line.
            var told2 = new java.util.ArrayList<net.minecraft.network.chat.Component>();
            // A plaque item straight from the block carries no fish and gives exactly one tooltip
            // line.
            FishTrophyItem.lines(FishTrophyItem.data(new net.minecraft.world.item.ItemStack(
                    com.garrezo.inocruise.init.CruiseBlocks.FISH_TROPHY.get())), told2);
            helper.m_246336_(FishTrophyItem.fish(new net.minecraft.world.item.ItemStack(
                                    com.garrezo.inocruise.init.CruiseBlocks.FISH_TROPHY.get())).m_41619_()
                            && told2.size() == 1,
                    "a bare plaque carries a catch");

            // The plaque hangs only against a wall; placed from the trophy it carries its catch,
            // broken it drops the trophy again, and without the wall it falls.
            var wall = helper.m_177449_(new BlockPos(2, 2, 3));
            level.m_7731_(wall, Blocks.f_50705_.m_49966_(), 3);
            var onTheAir = wall.m_122012_();
            var hung = ((FishTrophyBlock) com.garrezo.inocruise.init.CruiseBlocks.FISH_TROPHY.get())
                    .m_49966_().m_61124_(FishTrophyBlock.FACING, Direction.NORTH);
            // The north-facing plaque must survive against the wall but not one block higher,
            // where nothing stands behind it.
            helper.m_246336_(hung.m_60710_(level, onTheAir) && !hung.m_60710_(level, onTheAir.m_7494_()),
                    "a plaque hangs on nothing, or not on a wall");
            level.m_7731_(onTheAir, hung, 3);
            // The trophy's data is copied from the stack into the placed block's entity, which
            // must then carry the same fish, size and angler and a day of at least 1.
            BlockItem.m_40582_(level, keeper, onTheAir, taken);
            helper.m_246336_(level.m_7702_(onTheAir) instanceof FishTrophyEntity plaque && (plaque.fish().m_150930_(catchOfTheDay)
                            && FishItem.getSize(plaque.fish()) == 41.3f
                            && plaque.angler().equals(keeper.m_36316_().getName())
                            && plaque.day() >= 1L),
                    "the plaque on the wall does not carry the trophy's catch");
            // The drops worked out for the block with its entity must be exactly one stack,
            // holding the same fish and Angler tag as the trophy.
            var pulled = net.minecraft.world.level.block.Block.m_49869_(level.m_8055_(onTheAir), level,
                    onTheAir, level.m_7702_(onTheAir));
            helper.m_246336_(pulled.size() == 1 && ItemStack.m_150942_(FishTrophyItem.fish(pulled.get(0)), kept)
                            && FishTrophyItem.data(pulled.get(0)).m_128461_("Angler")
                                    .equals(keeper.m_36316_().getName()),
                    "taken off the wall the trophy is " + pulled);

            // Once the wall is set to air, the plaque must be gone, turned to air as well.
            level.m_7731_(wall, Blocks.f_50016_.m_49966_(), 3);
            helper.m_246336_(level.m_8055_(onTheAir).m_60795_(),
                    "the plaque stays up with no wall behind it");
        } finally {
            // The ids of all running tournaments are collected into a list first and then each is
            // stopped, so no judge or event is left behind.
            AkumaWorldEvents.running(level.m_7654_(), com.garrezo.inocruise.tournament.TournamentEvent.INSTANCE)
                    .stream().map(WorldEvent::id).toList().forEach(i -> AkumaWorldEvents.stop(level.m_7654_(), i));
            // The port's site is cleared again and dropped items near the test's centre are
            // removed.
            clear(level, port);
            level.m_45976_(ItemEntity.class,
                            new net.minecraft.world.phys.AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82400_(4.0))
                    .forEach(net.minecraft.world.entity.Entity::m_146870_);
        }
        // Reached only when every assertion above held.
        helper.m_177412_();
    }
}
