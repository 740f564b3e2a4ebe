package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/**
 * Finding villages and planning them. Structure templates come back empty and no structure set is loaded, so
 * generation itself is reached through the plan it rests on (VillagePlan.plan over a Ground), not through chunks.
 */
class VillageWorldTest {

    /** Ground of one height everywhere, water where told. */
    private static VillagePlan.Ground ground(java.util.function.IntBinaryOperator top, java.util.function.BiPredicate<Integer, Integer> water) {
        return new VillagePlan.Ground() {
            public int top(int x, int z) { return top.applyAsInt(x, z); }
            public boolean water(int x, int z) { return water.test(x, z); }
            public int seaLevel() { return 63; }
        };
    }

    @Test
    void locateAnswersThatNoVillageIsKnownWhereNoneIsPlaced() {
        var lines = game().type("/cruise locate town desert");
        assertTrue(lines.contains("commands.inocruise.locate.village.searching"), lines.toString());
        assertTrue(lines.contains("commands.inocruise.locate.village.none"), lines.toString());
        // the search slot was given back: a second search is not refused as busy
        assertFalse(game().type("/cruise locate village").contains("commands.inocruise.locate.busy"));
    }

    @Test
    void aVillageIsPlannedOnFlatDryLandAroundItsMarketSquare() {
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
        var plan = VillagePlan.plan(ground((x, z) -> z > 24 ? 55 : 66, (x, z) -> z > 24), 0, 0, RandomSource.m_216335_(3));
        assertNotNull(plan);
        assertSame(VillageLayouts.COASTAL, plan.frame);
    }

    @Test
    void wetLowSteepOrCrowdedSitesGetNoPlan() {
        RandomSource random = RandomSource.m_216335_(5);
        assertNull(VillagePlan.plan(ground((x, z) -> 70, (x, z) -> x == 0 && z == 0), 0, 0, random), "a centre in water");
        assertNull(VillagePlan.plan(ground((x, z) -> 61, (x, z) -> false), 0, 0, random), "a centre below the sea");
        assertNull(VillagePlan.plan(ground((x, z) -> 64 + Math.abs(x), (x, z) -> false), 0, 0, random), "a steep hillside");
        assertNull(VillagePlan.plan(ground((x, z) -> 70, (x, z) -> false), 0, 0, random, VillageSize.VILLAGE, r -> false), "no room");
    }

    @Test
    void aLookReadBackFromATemplateFallsBackToPlains() {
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
}
