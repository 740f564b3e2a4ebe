// Job of NoticeBoardBlock: using the board shows the village's orders, and turns away who may not read it.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.client.NoticeBoardScreen;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.VillagePlaces;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

class NoticeBoardJobsTest {
    private static final BlockPos AT = Jobs.spot(380);

    private static BlockPos board(BlockPos at) {
        Minecraft.m_91087_().m_91152_(null);
        Jobs.clear(at, 3);
        Jobs.stand(at, 90F);
        BlockPos pos = at.m_7918_(-2, 0, 0);
        LEVEL.m_46597_(pos, CruiseBlocks.NOTICE_BOARD.get().m_49966_());
        PLAYER.messages().clear();
        return pos;
    }

    private static boolean told(String key) {
        return PLAYER.messages().stream().anyMatch(c -> c.m_214077_() instanceof TranslatableContents t && t.m_237508_().equals(key));
    }

    @Test
    void usingTheBoardOfAVillageShowsItsOrdersAndNotToTheRefusedOrOnceTheVillageIsDead() {
        // a village of its own each run, in a place of its own: a saved ledger can outlive a run
        long village = 0x7E57A1_0000L + (System.nanoTime() & 0x3FF);
        // The low ten bits of the clock pick both the village id and the board's place, so a run
        // with bits n puts its board 64 + 32n blocks along z (n = 5 gives 224). Distinct ids
        // therefore sit 32 blocks apart, and the nearest possible one starts at z offset 64.
        BlockPos pos = board(AT.m_7918_(0, 0, 64 + 32 * (int) (village & 0x3FF)));
        KnownVillages known = KnownVillages.of(LEVEL);
        known.note(village, new VillagePlaces(pos.m_7918_(3, 0, 0), null, null, null, List.of()), 5);
        // The ground box reaches eight blocks each way around the board, four down and eight up,
        // so the board stands inside this village's ground; the no-village test has no such box.
        known.ground(village, BoundingBox.m_162375_(pos.m_7918_(-8, -4, -8), pos.m_7918_(8, 8, 8)));

        // With no refusal and a living village, use must answer CONSUME and open the board screen.
        assertEquals(InteractionResult.CONSUME, Jobs.use(pos));
        NoticeBoardScreen screen = assertInstanceOf(NoticeBoardScreen.class, Minecraft.m_91087_().f_91080_, "using the board showed no board");
        assertFalse(screen.rows().isEmpty(), "the village's board came with no orders");
        // Equal sizes tie the screen to this village's board as VillageOrders holds it at the
        // moment of use, not to some other board's orders.
        assertEquals(VillageOrders.of(LEVEL).board(LEVEL, village).orders().size(), screen.rows().size(),
                "the board shown has other rows than the village's orders");

        // The screen left open by the first use is closed here, so the refused check below sees
        // only what the second use opens.
        Minecraft.m_91087_().m_91152_(null);
        // The refusal runs until 24000 ticks past the current clock, so it is still in force for
        // the use that follows.
        VillageCrimes.of(LEVEL).refuse(village, PLAYER.m_20148_(), CruiseClock.time(LEVEL) + 24000);
        Jobs.use(pos);
        // The message list is not cleared between uses, so each check looks for a key that earlier
        // uses did not send.
        assertTrue(told("inocruise.board.closed"), "a refused player was not told the board is closed: " + PLAYER.messages());
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof NoticeBoardScreen, "a refused player was shown the board");

        // The refusal from above is still active when the village dies, so the use below must
        // report the village as abandoned even to a refused player.
        known.kill(village, LEVEL.m_46468_());
        Jobs.use(pos);
        assertTrue(told("inocruise.board.abandoned"), "the board of a dead village did not say it is abandoned: " + PLAYER.messages());
        // No screen was open after the refused use, so this check still shows that the dead
        // village's board opened nothing.
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof NoticeBoardScreen, "the board of a dead village was shown");
    }

    @Test
    void aBoardInNoVillageShowsNothing() {
        // An offset of 40 lies below the 56 reached by the lowest village ground the other test
        // can make (64 minus 8), so no saved village from any run covers this board.
        BlockPos pos = board(AT.m_7918_(0, 0, 40));
        Jobs.use(pos);
        assertTrue(told("inocruise.board.no_village"), "the player was not told the board stands in no village: " + PLAYER.messages());
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof NoticeBoardScreen, "a board in no village was shown");
    }
}
