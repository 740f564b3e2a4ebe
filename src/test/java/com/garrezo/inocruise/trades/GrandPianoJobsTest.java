// Job of the grand piano: set down it stands whole (eight blocks), seats its player as his instrument, and goes whole when one block is broken; with no room it is not set down.
package com.garrezo.inocruise.trades;

import static com.garrezo.inocruise.trades.Crafts.LEVEL;
import static com.garrezo.inocruise.trades.Crafts.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.PianoSeat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The test places a piano through the same use-on-block path that the game mode takes, counts its
 * blocks in a box around the player and breaks one through the game mode.
 */
class GrandPianoJobsTest {
    /**
     * The held stack is used on the top face of pos, clicked at the block's centre.
     */
    private static void useOn(BlockPos pos) {
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * The box runs 3 blocks each way from at in x and z, and from the floor (y - 1) up to y + 2,
     * so it covers any piano set down from the player's spot.
     */
    private static long pianoBlocks(BlockPos at) {
        return BlockPos.m_121990_(at.m_7918_(-3, -1, -3), at.m_7918_(3, 2, 3)).filter(p -> LEVEL.m_8055_(p).m_60713_(CruiseBlocks.GRAND_PIANO.get())).count();
    }

    @Test
    void aPianoStandsWholeSeatsItsPlayerAndGoesWholeWhenOneBlockBreaks() {
        Crafts.GAME.tick();
        BlockPos at = Crafts.stand(1300, new ItemStack(CruiseBlocks.GRAND_PIANO.get()));
        // The click is on the floor block two north of the player, so the piano is set down at his
        // feet's height in the cleared space.
        useOn(at.m_7918_(0, -1, -2));
        assertEquals(8, pianoBlocks(at), "the piano did not stand whole");
        assertTrue(PLAYER.m_21205_().m_41619_(), "the piano set down was not used up");

        // The player is dismounted first, so the seat checked below can only come from using the
        // piano.
        PLAYER.m_8127_();
        // The block position is copied, because the position that betweenClosed gives can change
        // as the stream moves on.
        BlockPos part = BlockPos.m_121990_(at.m_7918_(-3, -1, -3), at.m_7918_(3, 2, 3))
                .filter(p -> LEVEL.m_8055_(p).m_60713_(CruiseBlocks.GRAND_PIANO.get())).findFirst().orElseThrow().m_7949_();
        useOn(part);
        assertTrue(PLAYER.m_20202_() instanceof PianoSeat, "using the piano did not seat the player");
        assertTrue(Music.instrument(PLAYER).m_150930_(CruiseBlocks.GRAND_PIANO.get().m_5456_()), "the piano sat at is not his instrument");
        PLAYER.m_8127_();

        // Breaking this one block through the game mode must take all eight blocks with it.
        PLAYER.f_8941_.m_9280_(part);
        assertEquals(0, pianoBlocks(at), "breaking one block left the rest of the piano");

        // Standing again clears the space the first piano left and puts a single piano back in
        // hand.
        Crafts.stand(1300, new ItemStack(CruiseBlocks.GRAND_PIANO.get()));
        // The rows at z - 3 and z - 1 are filled with stone at feet height, around the spot the
        // first piano was set down on.
        for (int dx = -3; dx <= 3; dx++) LEVEL.m_46597_(at.m_7918_(dx, 0, -3), Blocks.f_50069_.m_49966_());
        for (int dx = -3; dx <= 3; dx++) LEVEL.m_46597_(at.m_7918_(dx, 0, -1), Blocks.f_50069_.m_49966_());
        useOn(at.m_7918_(0, -1, -2));
        assertEquals(0, pianoBlocks(at), "a piano was set down with no room for it");
        // The refused placement must leave the stack at 1.
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "a piano with no room was used up");
    }
}
