package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.CruiseVillageStructure;
import com.garrezo.inocruise.village.VillageSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Sites worked out ahead: the villages about a place are begun once off the
 * server's thread, kept once read, and asked for again without new work.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SitesAheadGameTests {

    private SitesAheadGameTests() {}

    /**
     * Every site not yet worked out is begun exactly once; once the worker is
     * idle, reading the sites gives the same answer twice, keeps each village
     * found, and begins nothing new.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 2400)
    public static void theSitesAboutAPlaceAreWorkedOutOnceAndKept(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        helper.m_246336_(CruiseConfig.SITES_AHEAD.get(), "sites are not worked out ahead by default");

        // Far from the origin, so that few of its sites are worked out yet; the check below needs
        // begun above zero.
        BlockPos from = new BlockPos(64500, 64, -64500);
        int reach = 1200;
        List<ChunkPos> sites = VillageSearch.candidates(level, from, reach);
        // Counted before ahead is called, since begun must equal the sites that were not worked
        // out at that moment.
        long unknown = sites.stream()
                .filter(chunk -> !CruiseVillageStructure.workedOut(level.m_7726_().m_214994_(), chunk))
                .count();

        int begun = VillageSearch.ahead(level, from, reach);
        helper.m_246336_(
                !sites.isEmpty() && begun == unknown && begun > 0,
                begun + " sites begun of " + sites.size() + " about the place, " + unknown + " of them not worked out");
        // asking again for the same place begins nothing: each site is begun once
        helper.m_246336_(VillageSearch.ahead(level, from, reach) == 0, "a site was begun twice");

        // A one-element array, because the lambda can only capture effectively final locals. It
        // lets the reading past the idle check run once however often the block is invoked.
        boolean[] read = {false};
        helper.m_177361_(() -> {
            // Checked before the flag, so no site is read while the worker still runs.
            helper.m_246336_(VillageSearch.aheadIdle(), "the worker is not done");
            helper.m_246336_(!read[0], "the sites were read once already and did not hold");
            read[0] = true;

            Map<ChunkPos, Optional<BlockPos>> first = new HashMap<>();

            // reading the worked-out sites must cost the server's thread little
            long took = System.nanoTime();
            for (ChunkPos chunk : sites) {
                first.put(chunk, VillageSearch.startsAt(level, chunk));
            }
            long ms = (System.nanoTime() - took) / 1_000_000;

            int villages = 0;
            for (ChunkPos chunk : sites) {
                Optional<BlockPos> again = VillageSearch.startsAt(level, chunk);
                helper.m_246336_(
                        first.get(chunk).equals(again),
                        "the site at " + chunk + " reads " + first.get(chunk) + " then " + again);
                if (again.isPresent()) {
                    villages++;
                    helper.m_246336_(
                            CruiseVillageStructure.workedOut(level.m_7726_().m_214994_(), chunk)
                                    && CruiseVillageStructure.sizeOf(level.m_7726_().m_214994_(), chunk) != null,
                            "the village at " + chunk + " was not kept");
                }
            }
            helper.m_246336_(
                    ms < 500L * Math.max(1, villages),
                    sites.size() + " sites worked out ahead, " + villages + " villages, took the server's thread "
                            + ms + " ms to ask");

            // and asking again is asking nothing: every site read is kept
            helper.m_246336_(VillageSearch.ahead(level, from, reach) == 0, "a site worked out was begun again");
        });
    }
}
