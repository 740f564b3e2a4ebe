package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A sea search read ahead: the first asking hands the search to a worker and answers nothing, the
 * next one takes the worker's result without reading the generator again, and that result is the
 * same place the search finds when run at once. The timings and column counts are only logged.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SeaAheadGameTests {

    private SeaAheadGameTests() {
    }

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Every read ahead in this test goes through this one key, so reading, done and retryDelay
     * report this test's own worker. "another" is a key nobody asked with.
     */
    private static final String KEY = "sea-ahead-test";

    /** The size of the ship the search needs room for. */
    private static final Vec3i SHIP = new Vec3i(33, 20, 13);

    @GameTest(m_177046_ = "empty", m_177043_ = "sea_ahead", m_177042_ = 2400)
    public static void aSeaSearchReadsItsLandOnAWorkerFirst(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        helper.m_246336_(CruiseConfig.SEA_SEARCHES_AHEAD.get(), "the sea is not read ahead by default");
        final BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // The nearest ocean biome to the grid, searched at the sea level.
        Pair<BlockPos, Holder<Biome>> found = level.m_215069_(
                biome -> biome.m_203656_(BiomeTags.f_207603_) && !biome.m_203656_(BiomeTags.f_207602_),
                new BlockPos(here.m_123341_(), level.m_5736_() - 1, here.m_123343_()), 6000, 64, 64);
        if (found == null) {
            // A matter of the world, not of this code: say it, do not fail for it.
            LOGGER.info("[sea-ahead] no ocean within 6000 blocks of the grid: the sea read ahead is not tested on this world");
            helper.m_177412_();
            return;
        }
        BlockPos sea = new BlockPos(found.getFirst().m_123341_(), level.m_5736_(), found.getFirst().m_123343_());
        ServerPlayer player = ConcertGameTests.player(helper, sea);

        SeaSpots.Search search = (p, r, informer) ->
                SeaSpots.find(level, p, r, SHIP, 4, List.of(), informer);
        // Seeded with 645 and used for nothing before the first asking, so the first long it gives
        // is the seed rebuilt below for step 3.
        RandomSource random = RandomSource.m_216335_(645L);

        // 1. The first asking is answered with nothing, and the worker takes the search.
        long reads = SeaSpots.Heights.reads();
        long began = System.nanoTime();
        Optional<SeaSpots.Spot> first = SeaSpots.readAhead(KEY, level, player, random, search);
        long asked = (System.nanoTime() - began) / 1000L;
        // While the worker reads, this key's scheduler waits 40 instead of the 1200 asked for. A
        // key with no search keeps the 1200.
        helper.m_246336_(first.isEmpty() && SeaSpots.reading(KEY)
                && SeaSpots.retryDelay(KEY, 1200L) == 40L && SeaSpots.retryDelay("another", 1200L) == 1200L,
                "the first asking answered " + first + ", the scheduler waits " + SeaSpots.retryDelay(KEY, 1200L));

        // The seed the search is handed first, to run the same search at once later.
        long seed = RandomSource.m_216335_(645L).m_188505_();
        // The check below runs again until it passes, so step keeps each part from running twice.
        // The array lets the lambda change it.
        int[] step = {0};
        // WRONG is static, so a failure left from an earlier run would otherwise fail this one at
        // once.
        WRONG[0] = null;
        helper.m_177361_(() -> {
            helper.m_246336_(WRONG[0] == null, WRONG[0]);
            helper.m_246336_(SeaSpots.done(KEY), "the worker is not done (step " + step[0] + ")");
            if (step[0] == 0) {
                step[0] = 1;
                // Columns read since the first asking. The server's thread has read none in
                // between, so these are the worker's.
                long read = SeaSpots.Heights.reads() - reads;
                // 2. The second asking takes the worker's result.
                long more = SeaSpots.Heights.reads();
                long again = System.nanoTime();
                Optional<SeaSpots.Spot> second = SeaSpots.readAhead(KEY, level, player, random, search);
                long took = (System.nanoTime() - again) / 1000L;
                long rereads = SeaSpots.Heights.reads() - more;
                LOGGER.info("[sea-ahead] the sea {} blocks from the grid: the first asking took the server's thread {} us, the worker read {} columns; the second took {} us and read {} more, and found {}",
                        (int) Math.sqrt(sea.m_123331_(new BlockPos(here.m_123341_(), sea.m_123342_(), here.m_123343_()))),
                        asked, read, took, rereads, second.map(SeaSpots.Spot::kind).orElse(null));
                must(!SeaSpots.reading(KEY) && SeaSpots.retryDelay(KEY, 1200L) == 1200L,
                        "the second asking began the search again instead of going through it");
                must(rereads == 0L,
                        "the search on the server's thread read " + rereads + " columns off the generator after the worker");
                // 3. The same search on the thread that asks answers the same place: the
                // answer does not depend on which thread was asked.
                Optional<SeaSpots.Spot> atOnce = SeaSpots.find(level, sea, RandomSource.m_216335_(seed), SHIP, 4,
                        List.of(), false);
                must(second.equals(atOnce), "read ahead the search answers " + second + ", at once " + atOnce);
                // 4. The place found is open ocean, within reach of its player.
                if (second.isPresent()) {
                    BlockPos corner = second.get().corner();
                    // Measured at the sea's height, so only x and z count. The place must lie 60
                    // to 540 blocks from the player.
                    double far = Math.sqrt(new BlockPos(corner.m_123341_(), sea.m_123342_(), corner.m_123343_())
                            .m_123331_(sea));
                    must(SeaSpots.openOcean(level, corner.m_123341_(), corner.m_123343_())
                                    && far >= 60.0 && far <= 540.0,
                            "the place found is at " + corner.m_123344_() + ", " + (int) far + " blocks from its player");
                }
                // 5. Once the result is used, the next asking begins a new search.
                must(SeaSpots.readAhead(KEY, level, player, random, search).isEmpty()
                        && SeaSpots.reading(KEY), "a new search was not begun");
                // The check reruns until the new search is done, and only then does step 6 begin.
                helper.m_246336_(SeaSpots.done(KEY), "the worker is not done (step 1)");
            }
            if (step[0] == 1) {
                step[0] = 2;
                // 6. A player who has gone far is not answered with the sea of where he was.
                player.m_6034_(player.m_20185_() + 64.0 + 40.0, player.m_20186_(), player.m_20189_());
                must(SeaSpots.readAhead(KEY, level, player, random, search).isEmpty()
                        && SeaSpots.reading(KEY), "one who went far was answered with the sea of where he was");
                helper.m_246336_(SeaSpots.done(KEY), "the worker is not done (step 2)");
            }
            // Takes the result of step 6's search, so no search under this key outlives the test.
            SeaSpots.readAhead(KEY, level, player, random, search);
            must(!SeaSpots.reading(KEY), "a search of the test is left");
        });
    }

    /** The first failure of the test, kept so every later check fails with it. */
    private static final String[] WRONG = {null};

    /**
     * The first failure is kept: every later call throws it, even when its own check holds.
     */
    private static void must(boolean holds, String otherwise) {
        if (!holds && WRONG[0] == null) {
            WRONG[0] = otherwise;
        }
        if (WRONG[0] != null) {
            throw new GameTestAssertException(WRONG[0]);
        }
    }
}
