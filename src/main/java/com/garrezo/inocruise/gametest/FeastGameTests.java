/*
 * Game tests that drive the village feast through its life: announced, hastened to its day, laid
 * out with merchants, a concert and a cooking contest, then stopped. Each test registers villages
 * or builds a square, starts a feast through AkumaWorldEvents, checks FeastEvent, Market,
 * CookingContest and VillageStalls against it, and stops every event and discards every entity it
 * made in a finally block. Checks go through helper.m_246336_, which throws on a false condition,
 * so a test reaches its closing success call only when every check held.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.network.NoticeBoardPackets;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.FeastEvent;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageStalls;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * Game tests for the village feast: its notice, its day, the merchants
 * and the concert it brings, and its contest.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FeastGameTests {

    /**
     * Name of the structure template every test is placed on; with class-name prefixing turned
     * off, the name is used as it stands.
     */
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests, so it is never instantiated.
     */
    private FeastGameTests() {}

    /**
     * Registers two villages by hand, announces a feast three days ahead and checks the countdown,
     * the notice board, prices, the effect and the language file both before and after the feast
     * is hastened to its day.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aFeastIsToldThreeDaysAheadAndHeldOnItsLastDay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // Both positions are made absolute so the village's ground box and its square sit inside
        // this test's own area.
        BlockPos ground = helper.m_177449_(new BlockPos(0, 1, 0));
        BlockPos square = helper.m_177449_(new BlockPos(2, 2, 2));
        // Any long works as the village id; packing the ground position and mixing in a constant
        // gives this test an id of its own.
        long village = ground.m_121878_() ^ 0x689L;
        KnownVillages known = KnownVillages.of(level);
        // The village is known only by its square; its other places are null and its list is
        // empty.
        known.note(village, new VillagePlaces(square, null, null, null, List.of()), 5);
        // The ground box runs from relative (0,1,0) to (4,4,4), so it contains the square at
        // (2,2,2) and the player placed there.
        known.ground(village, BoundingBox.m_162375_(ground, helper.m_177449_(new BlockPos(4, 4, 4))));

        // A feast comes every thirty days and runs four.
        helper.m_246336_(
                CruiseConfig.FEAST.get()
                        && CruiseConfig.FEAST_DAYS.get() == 30
                        && FeastEvent.INSTANCE.duration(level.m_213780_()) == 96000L
                        && FeastEvent.INSTANCE.nextStartDelay(level.m_213780_()) == 720000L,
                "a feast comes every " + FeastEvent.INSTANCE.nextStartDelay(level.m_213780_()) / 24000
                        + " days and runs "
                        + FeastEvent.INSTANCE.duration(level.m_213780_()) / 24000);

        // One player in the feast's village.
        ServerPlayer buyer = ConcertGameTests.player(helper, square);
        // Another village, with a player of its own standing in it.
        BlockPos other = square.m_7918_(60, 0, 0);
        // XOR with a non-zero constant always gives an id different from the first village's. This
        // square is 60 blocks east, and its box spans only two blocks either side of it, so the
        // two villages do not overlap.
        known.note(village ^ 0x55L, new VillagePlaces(other, null, null, null, List.of()), 5);
        known.ground(village ^ 0x55L, BoundingBox.m_162375_(other.m_7918_(-2, -1, -2), other.m_7918_(2, 2, 2)));
        // The assertion below proves this player is inside the second village, so later checks on
        // him test 'another village' and not 'no village'.
        ServerPlayer elsewhere = ConcertGameTests.player(helper, other);
        helper.m_246336_(
                KnownVillages.at(level, elsewhere.m_20183_()) != null
                        && KnownVillages.at(level, elsewhere.m_20183_()).id() == (village ^ 0x55L),
                "the other one stands in no village of his own");

        // A stall on the feast's square.
        var stall = CruiseEntities.FISHMONGER.get().m_20615_(level);
        // The half-block offsets put the fishmonger in the centre of the square's block, so the
        // feast on that square can see it.
        stall.m_6027_(square.m_123341_() + 0.5, square.m_123342_(), square.m_123343_() + 0.5);

        // Told now, held three days from now.
        Optional<WorldEvent> started = AkumaWorldEvents.startAt(level, FeastEvent.INSTANCE, square,
                FeastEvent.write(new CompoundTag(), village, square, Component.m_237113_("Clove Village")));
        // The finally block stops the feast and discards the stall even when a check throws, so
        // neither leaks into later tests.
        try {
            helper.m_246336_(started.isPresent(), "the feast could not be told");
            WorldEvent feast = started.get();

            // One day is 24000 ticks, so the feast told at start is held from start + 72000 to
            // start + 95999.
            long start = level.m_46467_();
            long day = 24000L;
            // Worked trace: at start there are 3 days to go; 24000 ticks later, 2; at 71999 still
            // 1 and not yet feasting; at 72000, 0 and feasting; at 95999, the last tick of the
            // fourth day, still feasting.
            helper.m_246336_(
                    !FeastEvent.feasting(feast, start)
                            && FeastEvent.daysTo(feast, start) == 3
                            && FeastEvent.daysTo(feast, start + day) == 2
                            && FeastEvent.daysTo(feast, start + 3 * day - 1) == 1
                            && FeastEvent.daysTo(feast, start + 3 * day) == 0
                            && !FeastEvent.feasting(feast, start + 3 * day - 1)
                            && FeastEvent.feasting(feast, start + 3 * day)
                            && FeastEvent.feasting(feast, start + 4 * day - 1),
                    "the days to a feast told now: " + FeastEvent.daysTo(feast, start)
                            + ", " + FeastEvent.daysTo(feast, start + day)
                            + ", " + FeastEvent.daysTo(feast, start + 3 * day));
            // Messages are compared by the end of the key TestSupport.key reads from them; the
            // rumour changes from 'soon' to 'today' at the feast's first tick, and the village's
            // name is filled into the text.
            helper.m_246336_(
                    TestSupport.key(FeastEvent.said(feast, start)).endsWith("feast.rumour.soon")
                            && FeastEvent.said(feast, start).getString().contains("Clove Village")
                            && TestSupport.key(FeastEvent.said(feast, start + 3 * day))
                            .endsWith("feast.rumour.today")
                            && TestSupport.key(FeastEvent.INSTANCE.startMessage(feast)).endsWith("feast.told"),
                    "what is said of a feast told now is " + TestSupport.key(FeastEvent.said(feast, start)));

            // The village's notice board tells of it before it is held.
            helper.m_246336_(
                    NoticeBoardPackets.news(level, square).stream().anyMatch(n ->
                            TestSupport.key(n.text()).endsWith("feast.rumour.soon")),
                    "the board of the village does not tell its feast");

            // Only told, it changes nothing in its village yet.
            helper.m_246336_(
                    FeastEvent.heldAt(level.m_7654_(), square)
                            && !FeastEvent.heldAt(level.m_7654_(), square.m_7918_(40, 0, 0))
                            && !FeastEvent.feastOn(level.m_7654_(), square)
                            && !FeastEvent.feastAt(buyer)
                            && Market.feastFactor(buyer) == 1
                            && Market.stallPrice(buyer, stall, 1000) == 1000,
                    "a feast only told already changes its village");
            // Cheering before the feast day must not give the Feast Day effect to anyone, not even
            // the player inside the village.
            FeastEvent.cheer(level, feast, List.of(buyer, elsewhere));
            helper.m_246336_(!buyer.m_21023_(CruiseEffects.FEAST_DAY.get()),
                    "a feast only told gives its effect");

            // Hastened to its day, it is known in its village and at its
            // stall, not in the other village.
            FeastEvent.hasten(feast);
            // Hastening moves the feast onto the current time, so even the original start tick now
            // counts as feasting. The stall counts because it stands on the square, while the
            // player in the other village does not.
            helper.m_246336_(
                    FeastEvent.feasting(feast, start)
                            && FeastEvent.feastOn(level.m_7654_(), square)
                            && FeastEvent.feastAt(buyer)
                            && !FeastEvent.feastAt(elsewhere)
                            && FeastEvent.feastAt(stall),
                    "the feast day is not known for one");
            // On the feast day goods sell dearer in the village, and a
            // stall's own goods go cheaper.
            helper.m_246336_(
                    Market.feastFactor(buyer) == 1.1
                            && Market.feastFactor(elsewhere) == 1
                            && Market.stallPrice(buyer, stall, 1000) == 900
                            && Market.stallPrice(buyer, buyer, 1000) == 1000,
                    "feast prices: sold at " + Market.feastFactor(buyer)
                            + ", a stall's 1 000 at " + Market.stallPrice(buyer, stall, 1000));
            // Guards against a round trip: buying from a stall at a merchant's price and selling
            // back at the feast's ×1.1 must stay below this bound.
            helper.m_246336_(
                    Market.merchantFactor(100) * 1.1 < 2.0655,
                    "on a feast day a Merchant buys off a stall and sells straight back at a gain");
            // The same cheer call as before the feast; only the feast day makes it give the
            // effect, and only to the player inside the village.
            FeastEvent.cheer(level, feast, List.of(buyer, elsewhere));
            // Cheering on the feast day also sets the Begun flag in the event's data.
            helper.m_246336_(
                    buyer.m_21023_(CruiseEffects.FEAST_DAY.get())
                            && !elsewhere.m_21023_(CruiseEffects.FEAST_DAY.get())
                            && started.get().data().m_128471_("Begun"),
                    "on the feast day the one in the village has its effect "
                            + buyer.m_21023_(CruiseEffects.FEAST_DAY.get())
                            + ", the one outside " + elsewhere.m_21023_(CruiseEffects.FEAST_DAY.get()));

            // A concert keeps away from a square that holds a feast.
            helper.m_246336_(
                    ConcertEvent.INSTANCE.findPlace(level, buyer, level.m_213780_(), new CompoundTag())
                            .map(at -> !at.m_123314_(square, 8))
                            .orElse(true),
                    "a concert comes to a square that holds a feast");

            // Every text of the feast is in the language file.
            var lang = TestSupport.lang();
            // Each key is looked up with the mod's prefix, for example inocruise.feast.told.
            for (String key : List.of("feast.told", "feast.begun", "feast.ending", "feast.ended",
                    "feast.rumour.soon", "feast.rumour.today")) {
                helper.m_246336_(lang.has("inocruise." + key), "no text for inocruise." + key);
            }
            // The effect has a name and a picture.
            helper.m_246336_(
                    lang.has("effect.inocruise.feast_day")
                            && FeastGameTests.class.getResource(
                            "/assets/inocruise/textures/mob_effect/feast_day.png") != null,
                    "the Feast Day effect has no name, or no picture");
        } finally {
            // Stopped by id through the server, the same way the tests look events up.
            started.ifPresent(event -> AkumaWorldEvents.stop(level.m_7654_(), event.id()));
            stall.m_146870_();
        }
        // Reached only when no check above has thrown.
        helper.m_177412_();
    }

    /**
     * On the feast day, laying out the feast must place five merchants of distinct types on
     * distinct cells, each selling something, start exactly one concert on the square, leave the
     * notice-board stand free, and end the concert when the feast ends.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void onItsDayAFeastBringsTheFiveMerchantsAndAConcert(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // More of a stall's goods multiplies every count on it.
        java.util.List<TradeEntry> stock = new java.util.ArrayList<>(java.util.List.of(
                new TradeEntry(new ItemStack(Items.f_42526_)).setCount(3),
                new TradeEntry(new ItemStack(Items.f_42527_)).setCount(5)));
        // Worked example: tripling counts 3 and 5 gives 9 and 15.
        CruiseMerchantEntity.more(stock, 3);
        helper.m_246336_(stock.get(0).getCount() == 9 && stock.get(1).getCount() == 15,
                "three times 3 and 5 of a kind is " + stock.get(0).getCount()
                        + " and " + stock.get(1).getCount());

        // A built village square, so the feast has real stands to lay merchants on.
        VillageBuildingPiece square = ConcertGameTests.square(helper, 1);
        BlockPos centre = ConcertGameTests.middle(square);

        // This id is different from the ids used in the other tests in this class, so their feasts
        // are never confused with this one.
        Optional<WorldEvent> started = AkumaWorldEvents.startAt(level, FeastEvent.INSTANCE, centre,
                FeastEvent.write(new CompoundTag(), 26770L, centre, Component.m_237113_("Clove Village")));
        // Inflating the block at the centre by 24 on every side gives a box 49 blocks across, wide
        // enough to catch every merchant and chef laid on the square.
        AABB around = new AABB(centre).m_82400_(24);
        try {
            helper.m_246336_(started.isPresent(), "the feast could not be told");
            WorldEvent feast = started.get();

            // Before its day, nothing is laid out for it.
            FeastEvent.INSTANCE.tick(level, feast);
            // A tick before the feast day must lay out nothing: no merchant in the box, no concert
            // linked to the feast, none on the square.
            helper.m_246336_(
                    level.m_45976_(CruiseMerchantEntity.class, around).isEmpty()
                            && FeastEvent.concert(level.m_7654_(), feast).isEmpty()
                            && !ConcertEvent.heldAt(level.m_7654_(), centre),
                    "a feast only told has its merchants or its concert already");

            // Hastened, today is the feast day.
            FeastEvent.hasten(feast);
            // Lays the feast out directly and returns how many merchants it placed; the two null
            // arguments are passed as they stand.
            int sold = FeastEvent.lay(level, feast, square, null, null);

            // Five merchants, each of its own kind and at its own place,
            // each with goods to sell.
            var sellers = level.m_45976_(CruiseMerchantEntity.class, around);
            // Sets collapse duplicates, so a size of 5 proves five distinct types and five
            // distinct cells.
            java.util.Set<net.minecraft.world.entity.EntityType<?>> kinds = new java.util.HashSet<>();
            java.util.Set<BlockPos> stands = new java.util.HashSet<>();
            for (CruiseMerchantEntity seller : sellers) {
                kinds.add(seller.m_6095_());
                stands.add(seller.m_20183_());
                int selling = 0;
                for (TradeEntry trade : seller.getTradingItems()) {
                    // Only limited, non-empty trades are checked; infinite or sold-out entries are
                    // neither counted nor required to be even.
                    if (trade.hasInfiniteStock() || trade.getCount() <= 0) continue;
                    selling++;
                    // On a feast day every limited count is even.
                    helper.m_246336_(trade.getCount() % 2 == 0,
                            seller.m_7755_().getString() + " has " + trade.getCount()
                                    + " of " + trade.getItemStack().m_41720_() + " on a feast day");
                }
                // Each merchant needs at least one limited trade with a positive count.
                helper.m_246336_(selling > 0,
                        seller.m_7755_().getString() + " has nothing to sell on a feast day");
            }
            // The returned count, the merchants found, their types and their cells must all equal
            // 5.
            helper.m_246336_(sold == 5 && sellers.size() == 5
                            && kinds.size() == 5 && stands.size() == 5,
                    "the feast brought " + sold + " merchants: " + sellers.size()
                            + " there, of " + kinds.size() + " kinds, at " + stands.size() + " places");

            // And a concert on the same square.
            Optional<WorldEvent> concert = FeastEvent.concert(level.m_7654_(), feast);
            // The feast must both record its concert and have a concert held at the square's
            // centre.
            helper.m_246336_(concert.isPresent()
                            && ConcertEvent.heldAt(level.m_7654_(), centre),
                    "the feast brought no concert");

            // And not twice, on a second tick.
            FeastEvent.INSTANCE.tick(level, feast);
            // A second tick must not lay out again: still five merchants, and exactly one running
            // concert within 8 blocks of the centre.
            helper.m_246336_(
                    level.m_45976_(CruiseMerchantEntity.class, around).size() == 5
                            && AkumaWorldEvents.running(level.m_7654_(), ConcertEvent.INSTANCE)
                            .stream().filter(c -> c.pos().m_123314_(centre, 8)).count() == 1,
                    "the feast was laid out twice");

            // The place by the notice board is left free.
            VillageStalls.Stand post = VillageStalls.byTheBoard(square);
            // The stand by the notice board must be standable and must not be any merchant's cell.
            helper.m_246336_(VillageStalls.free(level, post.at()) && !stands.contains(post.at()),
                    "the place by the notice board is taken, or cannot be stood on: " + post.at());

            // Ending the feast ends its concert.
            FeastEvent.INSTANCE.end(level, feast);
            // After end, the feast no longer has a concert and none is held at the centre.
            helper.m_246336_(FeastEvent.concert(level.m_7654_(), feast).isEmpty()
                            && !ConcertEvent.heldAt(level.m_7654_(), centre),
                    "the concert outlives its feast");
        } finally {
            // The concert is found through the feast and stopped before the feast itself, then the
            // feast is stopped.
            started.ifPresent(event -> {
                FeastEvent.concert(level.m_7654_(), event).ifPresent(concert ->
                        AkumaWorldEvents.stop(level.m_7654_(), concert.id()));
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
            });
            // Discards whatever merchants and chefs the layout left inside the box.
            level.m_45976_(CruiseMerchantEntity.class, around).forEach(Entity::m_146870_);
            level.m_45976_(HeadChefEntity.class, around).forEach(Entity::m_146870_);
        }
        // Reached only when every check passed.
        helper.m_177412_();
    }

    /**
     * An inland feast brings one head chef to its square who runs a cooking contest with a bar
     * from 20 to 50, refuses an empty hand, and never shares a cell with another chef. A feast at
     * a port brings no chef and, without a pier, no tournament.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theFeastsContestIsTheCooksInlandAndTheFishersAtAPort(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        VillageBuildingPiece square = ConcertGameTests.square(helper, 1);
        BlockPos centre = ConcertGameTests.middle(square);
        AABB around = new AABB(centre).m_82400_(24);

        // One feast inland, one far off at a port.
        Optional<WorldEvent> inland = AkumaWorldEvents.startAt(level, FeastEvent.INSTANCE, centre,
                FeastEvent.write(new CompoundTag(), 26771L, centre, Component.m_237113_("Clove Village")));
        // The second feast is 300 blocks east, with its own id and village name, far outside the
        // box around the first square.
        Optional<WorldEvent> coastal = AkumaWorldEvents.startAt(level, FeastEvent.INSTANCE,
                centre.m_7918_(300, 0, 0),
                FeastEvent.write(new CompoundTag(), 26772L, centre.m_7918_(300, 0, 0),
                        Component.m_237113_("Salt Village")));
        // The cook holds nothing, which is what the not-a-dish check below relies on.
        ServerPlayer cook = ConcertGameTests.player(helper, centre);
        try {
            helper.m_246336_(inland.isPresent() && coastal.isPresent(), "the feasts could not be told");
            WorldEvent feast = inland.get();

            // Before its day, a feast holds no contest.
            helper.m_246336_(
                    !FeastEvent.holdsContest(feast) && FeastEvent.tournament(level.m_7654_(), feast).isEmpty(),
                    "a feast only told holds its contest");

            // The contest is checked only after hastening; before the feast day, holdsContest is
            // false and there is no tournament.
            FeastEvent.hasten(feast);
            // A null port piece means the feast is inland.
            FeastEvent.contest(level, feast, square, null);

            // Inland, one head chef holds the contest on the square.
            var chefs = level.m_45976_(HeadChefEntity.class, around);
            helper.m_246336_(
                    chefs.size() == 1
                            && chefs.get(0).eventId() == feast.id()
                            && FeastEvent.holdsContest(feast)
                            && FeastEvent.tournament(level.m_7654_(), feast).isEmpty(),
                    "an inland feast has " + chefs.size() + " chefs on its square");
            // The chef's own dish sets a bar between 20 and 50.
            int bar = CookingContest.bar(feast);
            // The chef's own dish must be real, not air, and its score must be in the range 20 to
            // 50.
            helper.m_246336_(bar >= 20 && bar <= 50
                            && CookingContest.barDish(feast) != Items.f_41852_,
                    "the chef's dish of the day scores " + bar);
            // The chef stands on the square, off the place by the board.
            BlockPos at = chefs.get(0).m_20183_();
            // The chef must stand inside the square's bounding box but off the stand reserved by
            // the notice board.
            helper.m_246336_(square.m_73547_().m_71051_(at)
                            && !at.equals(VillageStalls.byTheBoard(square).at()),
                    "the chef stands at " + at);

            // An empty hand is not a dish and enters nothing.
            CookingContest.Outcome turned = CookingContest.enter(cook, feast);
            // An empty hand returns NOT_A_DISH and adds no entry.
            helper.m_246336_(
                    turned.result() == CookingContest.Result.NOT_A_DISH
                            && CookingContest.entries(feast) == 0,
                    "an empty hand at the chef's: " + turned.result());

            // Laid out again, no two chefs stand on one cell.
            FeastEvent.contest(level, feast, square, null);
            // Comparing the number of distinct cells with the number of chefs shows that a second
            // layout did not stack two chefs on one cell.
            helper.m_246336_(level.m_45976_(HeadChefEntity.class, around).stream()
                            .map(Entity::m_20183_).distinct().count()
                            == level.m_45976_(HeadChefEntity.class, around).size(),
                    "two chefs stand on one cell");

            // At a port there is no chef, and no tournament without a pier.
            WorldEvent fair = coastal.get();
            FeastEvent.hasten(fair);
            // A port piece built 300 blocks east with no rotation, given to the contest as its
            // port.
            VillageBuildingPiece market = new VillageBuildingPiece(level.m_215082_(),
                    VillagePiece.PORT, centre.m_7918_(300, 0, 0), Rotation.NONE);
            // The chef count is taken before the call, so the check can show that the port feast
            // added no chef.
            int before = level.m_45976_(HeadChefEntity.class, around).size();
            // The same square is passed but the port piece is given, so the feast counts as at a
            // port and must not hold the cooking contest.
            FeastEvent.contest(level, fair, square, market);
            helper.m_246336_(
                    !FeastEvent.holdsContest(fair)
                            && level.m_45976_(HeadChefEntity.class, around).size() == before
                            && FeastEvent.tournament(level.m_7654_(), fair).isEmpty(),
                    "a feast at a port brought a chef, or a tournament with no pier");

            // Once the feast is stopped, its chef knows it is over.
            AkumaWorldEvents.stop(level.m_7654_(), feast.id());
            // After the inland feast is stopped, the chef found earlier must report that his event
            // id has ended.
            helper.m_246336_(AkumaWorldEvents.hasEnded(chefs.get(0), feast.id()),
                    "the chef's feast is over and he does not know it");
        } finally {
            // Both feasts are stopped and every chef in the box is discarded, even if a check
            // threw.
            inland.ifPresent(event -> AkumaWorldEvents.stop(level.m_7654_(), event.id()));
            coastal.ifPresent(event -> AkumaWorldEvents.stop(level.m_7654_(), event.id()));
            level.m_45976_(HeadChefEntity.class, around).forEach(Entity::m_146870_);
        }
        // Reached only when every check passed.
        helper.m_177412_();
    }
}
