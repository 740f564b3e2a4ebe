/*
 * Tests finding and planning villages. The locate command runs through the server's dispatcher
 * while the server's queued tasks are run by hand in polling loops. VillagePlan.plan is fed
 * made-up ground from a Ground built out of two lambdas. VillageLook is checked for mapping
 * template ids back to looks and for falling back to PLAINS. KnownVillages is checked for lookups
 * by ground box, nearness and ports, for marking a village dead once, and for surviving a save and
 * load.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/**
 * Finding villages and planning them. Structure templates come back empty, so the plan's rules are reached
 * through the plan itself (VillagePlan.plan over a Ground).
 */
class VillageWorldTest {

    /** Ground of one height everywhere, water where told. */
    private static VillagePlan.Ground ground(java.util.function.IntBinaryOperator top, java.util.function.BiPredicate<Integer, Integer> water) {
        // Heights and water come from the lambdas. Sea level is fixed at 63, so a top of 61 lies
        // under the sea and 70 lies above it.
        return new VillagePlan.Ground() {
            public int top(int x, int z) { return top.applyAsInt(x, z); }
            public boolean water(int x, int z) { return water.test(x, z); }
            public int seaLevel() { return 63; }
        };
    }

    @Test
    void locateAnswersAndGivesItsSearchSlotBack() throws InterruptedException {
        var game = game();
        var told = List.of("commands.inocruise.locate.busy");
        // a search an earlier test started holds the slot until the server runs its answer, dropped here
        for (int i = 0; i < 400 && told.contains("commands.inocruise.locate.busy"); i++, Thread.sleep(25)) {
            game.server.runTasks();
            said();
            game.server.m_129892_().m_230957_(game.source(), "/cruise locate town desert");
            told = said();
        }
        assertTrue(told.contains("commands.inocruise.locate.village.searching"), told.toString());
        // Polls the same way until a key ending in .found or .none arrives. Either counts, because
        // the world need not hold any desert town.
        for (int i = 0; i < 400 && told.stream().noneMatch(k -> k.endsWith(".found") || k.endsWith(".none")); i++) {
            game.server.runTasks();
            Thread.sleep(25);
            told = said();
        }
        assertTrue(told.contains("commands.inocruise.locate.village.found") || told.contains("commands.inocruise.locate.village.none"), told.toString());
        // the search slot was given back: a second search is not refused as busy
        game.server.m_129892_().m_230957_(game.source(), "/cruise locate village");
        assertFalse(said().contains("commands.inocruise.locate.busy"));
    }

    @Test
    void aVillageIsPlannedOnFlatDryLandAroundItsMarketSquare() {
        // Flat dry ground at height 70 with seed 7 gives the INLAND frame with a market square.
        // The same ground and seed sized as a TOWN gives INLAND_TOWN and strictly more buildings.
        var plan = VillagePlan.plan(ground((x, z) -> 70, (x, z) -> false), 0, 0, RandomSource.m_216335_(7));
        assertNotNull(plan);
        assertSame(VillageLayouts.INLAND, plan.frame);
        assertTrue(plan.buildings.stream().anyMatch(b -> b.piece() == VillagePiece.MARKET_SQUARE));
        var town = VillagePlan.plan(ground((x, z) -> 70, (x, z) -> false), 0, 0, RandomSource.m_216335_(7), VillageSize.TOWN);
        assertNotNull(town);
        assertSame(VillageLayouts.INLAND_TOWN, town.frame);
        assertTrue(town.buildings.size() > plan.buildings.size());
    }

    @Test
    void aCoastFacesItsVillageToTheSea() {
        // Every cell with z > 24 is water at height 55, and the rest is land at 66. This puts the
        // sea on the +z side of the centre, and the frame must be COASTAL.
        var plan = VillagePlan.plan(ground((x, z) -> z > 24 ? 55 : 66, (x, z) -> z > 24), 0, 0, RandomSource.m_216335_(3));
        assertNotNull(plan);
        assertSame(VillageLayouts.COASTAL, plan.frame);
    }

    @Test
    void wetLowSteepOrCrowdedSitesGetNoPlan() {
        // One random source serves all four calls, and each must return null whatever it draws.
        // The cases are: water at the centre cell alone; a top of 61, below sea level 63; a top
        // rising one block per block of x away from the centre; and a last argument that answers
        // false for every spot.
        RandomSource random = RandomSource.m_216335_(5);
        assertNull(VillagePlan.plan(ground((x, z) -> 70, (x, z) -> x == 0 && z == 0), 0, 0, random), "a centre in water");
        assertNull(VillagePlan.plan(ground((x, z) -> 61, (x, z) -> false), 0, 0, random), "a centre below the sea");
        assertNull(VillagePlan.plan(ground((x, z) -> 64 + Math.abs(x), (x, z) -> false), 0, 0, random), "a steep hillside");
        assertNull(VillagePlan.plan(ground((x, z) -> 70, (x, z) -> false), 0, 0, random, VillageSize.VILLAGE, r -> false), "no room");
    }

    @Test
    void aLookReadBackFromATemplateFallsBackToPlains() {
        // A look is read from the folder between "village/" and the piece name. A missing, unknown
        // or empty folder gives PLAINS, as do ids one past the end or below zero and an empty
        // list. The template for PLAINS has no folder, while SNOWY adds "snowy/".
        assertSame(VillageLook.DESERT, VillageLook.of(new ResourceLocation("inocruise", "village/desert/tavern")));
        assertSame(VillageLook.PLAINS, VillageLook.of(new ResourceLocation("inocruise", "village/tavern")));
        assertSame(VillageLook.PLAINS, VillageLook.of(new ResourceLocation("inocruise", "village/moon/tavern")));
        assertSame(VillageLook.PLAINS, VillageLook.of(new ResourceLocation("inocruise", "village//tavern")));
        assertSame(VillageLook.PLAINS, VillageLook.byId(VillageLook.values().length));
        assertSame(VillageLook.PLAINS, VillageLook.byId(-1));
        assertSame(VillageLook.PLAINS, VillageLook.of(List.of()));
        assertEquals(new ResourceLocation("inocruise", "village/tavern"), VillageLook.PLAINS.template(VillagePiece.TAVERN));
        assertEquals(new ResourceLocation("inocruise", "village/snowy/tavern"), VillageLook.SNOWY.template(VillagePiece.TAVERN));
    }
    @Test
    void theLedgerFindsVillagesByTheirGroundAndKeepsThemThroughASave() {
        var ledger = new KnownVillages();
        var square = new net.minecraft.core.BlockPos(100, 64, 100);
        // Village 7 is a town with its square at (100, 64, 100) and a second position 30 blocks
        // further along z. It can only be found by position once its ground box is set.
        ledger.note(7L, new VillagePlaces(square, null, square.m_7918_(0, 0, 30), null, List.of(), VillageSize.TOWN), 14);
        assertNull(ledger.at(square), "a village without ground is found");
        // The box spans x and z from 80 to 120 and y from 60 to 70. The square is found inside it,
        // and so is y = 70 + OVER, but not one block higher and not x = 121. over() still finds
        // the village at y = 300.
        ledger.ground(7L, new net.minecraft.world.level.levelgen.structure.BoundingBox(80, 60, 80, 120, 70, 120));
        ledger.note(8L, new VillagePlaces(new net.minecraft.core.BlockPos(-500, 64, 0), null, null, null, List.of()), 3);
        assertEquals(7L, ledger.at(square).id());
        assertNotNull(ledger.at(square.m_175288_(70 + KnownVillages.OVER)));
        assertNull(ledger.at(square.m_175288_(71 + KnownVillages.OVER)));
        assertNotNull(ledger.over(square.m_175288_(300)));
        assertNull(ledger.at(new net.minecraft.core.BlockPos(121, 64, 100)));
        // Village 8 lies about 608 blocks from the square, so both are within 1000 and 7 comes
        // first. Only 7 counts as a port.
        assertEquals(List.of(7L, 8L), ledger.near(square, 1000).stream().map(KnownVillages.Village::id).toList());
        assertEquals(List.of(7L), ledger.ports(square, 1000).stream().map(KnownVillages.Village::id).toList());
        // Only the first kill succeeds and sets the time, so the later time 900 is refused and 500
        // is kept.
        assertTrue(ledger.kill(8L, 500L));
        assertFalse(ledger.kill(8L, 900L));

        // The ledger is saved into a tag and loaded back. Village 7 comes back equal and still a
        // town, and 8 keeps its death time. Nearness now lists only 7, leaving out the killed
        // village 8.
        var back = KnownVillages.load(ledger.m_7176_(new net.minecraft.nbt.CompoundTag()));
        assertEquals(ledger.get(7L), back.get(7L));
        assertTrue(back.get(7L).town());
        assertEquals(500L, back.get(8L).deadSince());
        assertEquals(7L, back.at(square).id());
        assertEquals(List.of(7L), back.near(square, 1000).stream().map(KnownVillages.Village::id).toList());
    }
}
