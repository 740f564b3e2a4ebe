package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.seaevents.SeaKingEvent;
import com.garrezo.inocruise.seaevents.WreckEvent;
import com.garrezo.inocruise.treasure.TreasureHunts;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The sea-side events and their content: a wreck in every ship house, flooded and stocked in its
 * role, and the two sea events holding their promises about water, guardian and footing.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SeaEventGameTests {

    private SeaEventGameTests() {
    }

    /** The empty template the tests run on. */
    private static final String FLOOR = "empty";

    /** Stops every running event of the type. */
    private static void clear(ServerLevel level, WorldEventType type) {
        // Events left running by an earlier run would otherwise be counted or guarded against
        // here.
        AkumaWorldEvents.running(level.m_7654_(), type).forEach(stale ->
                AkumaWorldEvents.stop(level.m_7654_(), stale.id()));
    }

    /** Fills the box's columns with water up to the sea level and air above it, on a stone floor. */
    private static void sea(ServerLevel level, BoundingBox box) {
        // Water goes up to and including this y, one below the sea level. Above it is air.
        int surface = level.m_5736_() - 1;
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                // The stone floor lies three below the box's bottom, with water starting two below
                // it.
                level.m_7731_(new BlockPos(x, box.m_162396_() - 3, z), Blocks.f_50069_.m_49966_(), 2);
                // The higher of the box's top and the world's surface, so anything standing above
                // the box in these columns is cleared as well.
                int top = Math.max(box.m_162400_(), level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z));
                for (int y = box.m_162396_() - 2; y <= top; y++) {
                    level.m_7731_(new BlockPos(x, y, z), y <= surface
                            ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /** Every grade of Devil Fruit box, which only a hidden chest may hold. */
    private static java.util.Set<net.minecraft.world.item.Item> boxes() {
        // Set.of rejects nulls and duplicates, so the three box ids must resolve to three
        // different items.
        return java.util.Set.of(
                ForgeRegistries.ITEMS.getValue(ShipCargo.WOODEN_BOX),
                ForgeRegistries.ITEMS.getValue(ShipCargo.IRON_BOX),
                ForgeRegistries.ITEMS.getValue(ShipCargo.GOLDEN_BOX));
    }

    /** Every house's wreck: a registered asset, in its ship's frame, flooded, and with chests. */
    @GameTest(m_177046_ = FLOOR)
    public static void everyHouseHasItsWreck(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        for (ShipHouse house : ShipHouse.values()) {
            StructureTemplate wreck = WreckEvent.template(level, house).orElse(null);
            StructureTemplate afloat = MerchantShip.template(level, house).orElse(null);
            // A wreck of zero width counts as missing. When wreck is null this assert throws
            // first, so the next line never reads a null wreck.
            helper.m_246336_(wreck != null && wreck.m_163801_().m_123341_() > 0, house + " has no wreck");
            // The wreck has the same size as its ship, so positions within the ship hold for it.
            helper.m_246336_(afloat != null && wreck.m_163801_().equals(afloat.m_163801_()),
                    house + "'s wreck is not in its ship's frame: " + wreck.m_163801_());
            // The hold is filled with water...
            int water = wreck.m_74603_(BlockPos.f_121853_, new StructurePlaceSettings(), Blocks.f_49990_).size();
            helper.m_246336_(water > 100, house + "'s wreck has " + water + " blocks of water in its hold, not flooded");
            // ...and the chests were kept.
            int chests = wreck.m_74603_(BlockPos.f_121853_, new StructurePlaceSettings(), Blocks.f_50087_).size();
            helper.m_246336_(chests >= 4, house + "'s wreck kept " + chests + " chests");
        }
        helper.m_177412_();
    }

    /**
     * A guarded wreck is worth fighting for: its salvage carries more than twice the torn maps of a
     * ship's cargo and no Devil Fruit boxes, an unguarded wreck holds less than half as much, and
     * the hidden chest holds a box 12 % of the time.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aGuardedWreckIsWorthTheFight(GameTestHelper helper) {
        // A fixed seed makes the counts, and so the pass or failure, the same on every run.
        RandomSource random = RandomSource.m_216335_(492L);
        java.util.List<Contract.Catalogue> trades = ShipCargo.trades(helper.m_177100_());
        java.util.Set<net.minecraft.world.item.Item> boxes = boxes();
        net.minecraft.world.item.Item rumour = CruiseItems.tornMap(TreasureHunts.Grade.RUMOR);
        int guardedMaps = 0;
        int cargoMaps = 0;
        int guardedItems = 0;
        int bareItems = 0;
        for (int i = 0; i < 4000; i++) {
            for (ItemStack stack : ShipCargo.salvage(random, trades)) {
                helper.m_246336_(!boxes.contains(stack.m_41720_()), "a box in a guarded wreck's ordinary salvage");
                if (stack.m_150930_(rumour)) guardedMaps++;
                guardedItems++;
            }
            // The wreck no monster guards is picked over.
            for (ItemStack stack : ShipCargo.bareSalvage(random, trades)) {
                helper.m_246336_(!boxes.contains(stack.m_41720_()), "a box aboard an unguarded wreck");
                bareItems++;
            }
            // A ship's cargo, to compare the torn maps with.
            for (ItemStack stack : ShipCargo.cargo(random, trades, false)) {
                if (stack.m_150930_(rumour)) cargoMaps++;
            }
        }
        // Over the 4000 rounds the guarded salvage needs more than twice the cargo's torn maps.
        // The bare salvage needs fewer than half the guarded salvage's items.
        helper.m_246336_(guardedMaps > 2 * cargoMaps,
                "a guarded wreck had " + guardedMaps + " torn maps, a ship's cargo " + cargoMaps);
        helper.m_246336_(bareItems * 2 < guardedItems,
                "an unguarded wreck held " + bareItems + " things, a guarded one " + guardedItems + ": not picked over");

        int found = 0;
        // At 12 % over 200000 rolls the standard error is sqrt(0.12 × 0.88 / 200000) ≈ 0.00073, so
        // the 0.01 margin is about 14 of them.
        int rolls = 200_000;
        for (int i = 0; i < rolls; i++) {
            if (ShipCargo.devilFruitBox(random, 2F).isPresent()) found++;
        }
        double share = found / (double) rolls;
        helper.m_246336_(Math.abs(share - 0.12) < 0.01,
                "a guarded wreck's hidden chest had a box " + share + " of the time, not 12 %");
        helper.m_177412_();
    }

    /**
     * The wreck event: it does not come down on chunks nobody has loaded, names its house, comes
     * down flooded with its salvage once its sea is there, is guarded by one Sea King who goes for
     * whoever is aboard but not for a player ashore, and on stopping restores the sea and takes
     * its guardian with it.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aWreckDriftsInAndSinks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Cleared before, so an earlier run cannot interfere, and in finally after, so a failed
        // assert leaves nothing running.
        clear(level, WreckEvent.INSTANCE);
        try {
            wreckDriftsInAndSinks(helper, level);
        } finally {
            // Stop whatever the asserts left running.
            clear(level, WreckEvent.INSTANCE);
        }
    }

    private static void wreckDriftsInAndSinks(GameTestHelper helper, ServerLevel level) {
        // Each run tests one house, picked by the level's own random.
        ShipHouse house = ShipHouse.values()[level.m_213780_().m_188503_(ShipHouse.values().length)];
        StructureTemplate template = WreckEvent.template(level, house).orElseThrow();
        BlockPos corner = MerchantShipGameTests.ocean(level, level.m_5736_() - 1 - 5, 3);
        helper.m_246336_(corner != null, "no ocean in the test world");
        Rotation rotation = Rotation.NONE;
        BoundingBox box = MerchantShip.box(template, rotation, corner);

        // Read before the start: the wreck may come down at once only if its chunks were already
        // loaded.
        boolean loadedBefore = level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_());
        WorldEvent event = AkumaWorldEvents.startAt(level, WreckEvent.INSTANCE, box.m_162394_(),
                WreckEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SHORE, corner, rotation), house, true))
                .orElse(null);
        helper.m_246336_(event != null, "the wreck did not start");
        helper.m_246336_(loadedBefore || !WreckEvent.isPlaced(event),
                "the wreck came down on chunks nobody had loaded");
        helper.m_246336_(WreckEvent.INSTANCE.startMessage(event).getString().contains(house.displayName().getString()),
                "the wreck's arrival does not name its house");

        // Lay its sea and tick it: now it comes down.
        sea(level, box.m_191961_(16));
        // The wreck comes down on a tick, not when it starts.
        WreckEvent.INSTANCE.tick(level, event);
        helper.m_246336_(WreckEvent.isPlaced(event),
                "the wreck did not come down on its loaded chunks: " + MerchantShipGameTests.whyNoSea(level, box));

        // Its chests and barrels hold salvage, and its hold is flooded.
        int loaded = 0;
        int flooded = 0;
        java.util.Set<net.minecraft.world.item.Item> boxes = boxes();
        for (BlockPos pos : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            if (ShipCargo.isCargo(level.m_7702_(pos))
                    && level.m_7702_(pos) instanceof net.minecraft.world.Container container
                    && !container.m_7983_()) {
                loaded++;
                // A Devil Fruit box may only be in the hidden chest.
                BlockPos hidden = MerchantShip.at(template, rotation, corner, ShipCargo.HIDDEN_CHEST);
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    helper.m_246336_(pos.equals(hidden)
                                    || !boxes.contains(container.m_8020_(slot).m_41720_()),
                            "a Devil Fruit box aboard a wreck, elsewhere than its hidden chest");
                }
            }
            // Water in the box's two lowest layers is not counted as flooding.
            if (level.m_8055_(pos).m_60713_(Blocks.f_49990_) && pos.m_123342_() > box.m_162396_() + 1) flooded++;
        }
        helper.m_246336_(loaded >= 6, "only " + loaded + " of the wreck's chests and barrels hold salvage");
        helper.m_246336_(flooded > 100, "the wreck's hold is not flooded");

        // One Sea King of the event guards the wreck.
        java.util.List<SeaKingEntity> kings = level.m_6443_(SeaKingEntity.class,
                AABB.m_82321_(box).m_82400_(24.0), king -> king.eventId() == event.id());
        // kings.get(0) below is only reached once exactly one is found.
        helper.m_246336_(kings.size() == 1, kings.size() + " Sea Kings guard the wreck");
        SeaKingEntity guardian = kings.get(0);
        // Asked at a vast distance, the guardian must still not leave.
        helper.m_246336_(!guardian.m_6785_(1e6), "the wreck's guardian leaves when nobody is near");

        // It goes for whoever is aboard the wreck, not for a player on dry land.
        ServerPlayer aboard = MerchantShipGameTests.player(helper);
        Vec3 deck = Vec3.m_82512_(box.m_162394_());
        // Three above the sea level, over the middle of the box.
        aboard.m_6034_(deck.f_82479_, level.m_5736_() + 3, deck.f_82481_);
        helper.m_246336_(guardian.onItsWater(aboard), "the guardian leaves alone whoever salvages the wreck");
        ServerPlayer ashore = MerchantShipGameTests.player(helper);
        helper.m_246336_(!guardian.onItsWater(ashore), "the guardian goes for a player on dry land");

        // Stopping the event takes the guardian and gives the sea back.
        helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id()), "the wreck could not be stopped");
        helper.m_246336_(guardian.m_213877_(), "the wreck's guardian stayed");
        int surface = level.m_5736_() - 1;
        for (BlockPos pos : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            // The same layout sea() laid: water at or below the surface, air above it.
            boolean back = pos.m_123342_() <= surface
                    ? level.m_8055_(pos).m_60713_(Blocks.f_49990_)
                    : level.m_8055_(pos).m_60795_();
            if (!back) {
                // The first block not given back fails the test.
                helper.m_177284_("the wreck left " + level.m_8055_(pos) + " at " + pos.m_123344_());
            }
        }
        helper.m_177412_();
    }

    /**
     * The Sea King event: it says which Sea King was sighted, surfaces in its loaded water, stays
     * with nobody near, leaves a player ashore alone, and goes with its event when stopped.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aSeaKingSurfacesAndDives(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        clear(level, SeaKingEvent.INSTANCE);
        seaKingSurfacesAndDives(helper, level);
    }

    private static void seaKingSurfacesAndDives(GameTestHelper helper, ServerLevel level) {
        BlockPos corner = MerchantShipGameTests.ocean(level, level.m_5736_() - 1 - 7, 6);
        helper.m_246336_(corner != null, "no ocean in the test world");
        // 20 blocks along x and z from the corner, two below the water's surface.
        BlockPos anchor = corner.m_7918_(20, 0, 20).m_175288_(level.m_5736_() - 3);
        WorldEvent event = AkumaWorldEvents.startAt(level, SeaKingEvent.INSTANCE, anchor,
                SeaKingEvent.write(new CompoundTag(), SeaSpots.Kind.SEA, anchor, SeaKingEntity.Variant.EXTRA_LARGE))
                .orElse(null);
        helper.m_246336_(event != null, "the Sea King did not start");
        helper.m_246336_(SeaKingEvent.INSTANCE.startMessage(event).getString().contains("Extra-Large Sea King"),
                "the sighting does not say which Sea King");

        // Lay water around the anchor and keep its chunks loaded while it surfaces.
        sea(level, new BoundingBox(anchor.m_123341_() - 16, level.m_5736_() - 1 - 7, anchor.m_123343_() - 16,
                anchor.m_123341_() + 16, level.m_5736_() + 4, anchor.m_123343_() + 16));
        // The ticket keeps the anchor's chunks loaded while it surfaces. The release below must
        // use the same type, position and distance.
        level.m_7726_().m_8387_(TicketType.f_9445_, new ChunkPos(anchor), 2, new ChunkPos(anchor));
        // Checked first after 20, then up to 8 more times 20 apart: 20 + 8 × 20 = 180, within the
        // test's 200.
        helper.m_177306_(20L, () -> afterSurfacing(helper, level, event, anchor, 8));
    }

    private static void afterSurfacing(GameTestHelper helper, ServerLevel level, WorldEvent event,
                                       BlockPos anchor, int tries) {
        SeaKingEvent.INSTANCE.tick(level, event);
        // Not yet up: try again later, until the tries run out. The asserts then report the
        // failure.
        if (!SeaKingEvent.surfaced(event) && tries > 0) {
            helper.m_177306_(20L, () -> afterSurfacing(helper, level, event, anchor, tries - 1));
            return;
        }
        try {
            helper.m_246336_(SeaKingEvent.surfaced(event), "the Sea King did not surface in its loaded water");
            java.util.List<SeaKingEntity> kings = level.m_6443_(SeaKingEntity.class,
                    new AABB(anchor).m_82400_(40.0), king -> king.eventId() == event.id());
            helper.m_246336_(kings.size() == 1 && kings.get(0).getVariant() == SeaKingEntity.Variant.EXTRA_LARGE,
                    "the event's Sea King is not up: " + kings.size());
            SeaKingEntity king = kings.get(0);

            // It stays with nobody near, and leaves a player on dry land alone.
            helper.m_246336_(!king.m_6785_(1e6), "the Sea King leaves when nobody is near");
            ServerPlayer ashore = MerchantShipGameTests.player(helper);
            helper.m_246336_(!king.onItsWater(ashore), "the Sea King goes for a player on dry land");

            // A Sea King of no event, as a hooked one is, goes for the player wherever he stands.
            SeaKingEntity hooked = CruiseEntities.SEA_KING.get().m_20615_(level);
            helper.m_246336_(hooked != null && hooked.onItsWater(ashore),
                    "a hooked Sea King no longer goes for its angler");

            // Stop the event: the Sea King goes with it.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id()), "the Sea King could not be stopped");
            helper.m_246336_(king.m_213877_(), "the Sea King stayed after its event");
        } finally {
            // Release the chunks and stop whatever the asserts left running.
            level.m_7726_().m_8438_(TicketType.f_9445_, new ChunkPos(anchor), 2, new ChunkPos(anchor));
            clear(level, SeaKingEvent.INSTANCE);
        }
        helper.m_177412_();
    }
}
