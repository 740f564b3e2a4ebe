package com.garrezo.inocruise.gametest;

import com.mojang.logging.LogUtils;

import java.util.concurrent.locks.LockSupport;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The world the game tests run in: its spawn, and the forced chunks it waits for.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class TestWorld {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Where the spawn of a game-test world is set. */
    private static final BlockPos CORNER = new BlockPos(0, 60, 0);

    /**
     * How long, in milliseconds, a tick waits for the forced chunks before the tests go on without them.
     */
    private static final long PATIENCE = 120_000L;

    private TestWorld() {
    }

    /** Sets the spawn of a game-test world at the grid's corner. */
    @SubscribeEvent
    public static void spawnAtTheGrid(LevelEvent.CreateSpawnPosition event) {
        // Only a server-side level of a game-test server gets the fixed spawn; every other world
        // keeps its own spawn search.
        if (event.getLevel() instanceof ServerLevel level && level.m_7654_() instanceof GameTestServer) {
            event.getSettings().m_7250_(CORNER, 0.0F);
            // Cancelling keeps the default spawn search from moving the spawn away from CORNER.
            event.setCanceled(true);
        }
    }

    /**
     * On a game-test server, waits at the start of a tick for the forced chunks of the overworld to be up,
     * at most {@link #PATIENCE} milliseconds. Does nothing on any other server.
     */
    @SubscribeEvent
    public static void upBeforeTheTests(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.getServer() instanceof GameTestServer)) {
            return;
        }
        ServerLevel level = event.getServer().m_129783_();
        // Only the chunks not up at the start of this tick are watched; when all are up, the tick
        // goes on at once.
        long[] behind = level.m_8902_().longStream().filter(chunk -> !up(level, chunk)).toArray();
        if (behind.length == 0) {
            return;
        }
        long start = Util.m_137550_();
        int left = behind.length;
        while (left > 0 && Util.m_137550_() - start < PATIENCE) {
            // The chunk source's pending work is run on this thread while it waits, and it sleeps
            // about one millisecond only when there is none to run.
            if (!level.m_7726_().m_8466_()) {
                LockSupport.parkNanos(1_000_000L);
            }
            // Every watched chunk is counted again on each pass, so one that drops back counts as
            // behind once more.
            left = 0;
            for (long chunk : behind) {
                if (!up(level, chunk)) {
                    ++left;
                }
            }
        }
        long waited = Util.m_137550_() - start;
        if (left > 0) {
            LOGGER.warn("[testworld] {} of the grid's {} forced chunks are still not up after {} ms: the tests go on without them",
                    left, level.m_8902_().size(), waited);
        } else if (waited >= 250L) {
            // Waits under 250 ms are not logged.
            LOGGER.info("[testworld] waited {} ms for {} chunks of the grid's country", waited, behind.length);
        }
    }

    /**
     * A chunk is checked at its corner block at height 0, chunk x and z times 16: chunk (2, -1) is
     * checked at (32, 0, -16).
     */
    private static boolean up(ServerLevel level, long chunk) {
        return level.m_143340_(new BlockPos(ChunkPos.m_45592_(chunk) << 4, 0, ChunkPos.m_45602_(chunk) << 4));
    }
}
