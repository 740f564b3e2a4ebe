// Jobs of a village in use: an open stall screen follows the days as they pass; a bucket refused in the village answers the refusal.
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.StallScreen;
import com.garrezo.inocruise.util.CruiseConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Time passing is driven by hand: the test moves the level's day time forward itself and then runs
 * one game tick.
 */
class VillageUseJobsTest {
    /**
     * The client object holds the screen currently open (f_91080_) and the local player
     * (f_91074_), whose open menu the stall test reads.
     */
    private static final Minecraft MC = Minecraft.m_91087_();
    /** A town of this test's own at (2552, 64, -296), so the shared villages' places stay as they were. */
    private static final long TOWN = village(new BlockPos(2552, 64, -296), VillageSize.TOWN, 12);

    @Test
    void anOpenStallScreenShowsADayGone() {
        var game = game();
        var clerk = civilian(TOWN, CivilianEntity.Look.CLERK);
        // The whole balance is taken away and then exactly 2000 is given, so the purchase starts
        // from a known purse whatever earlier tests left behind.
        AkumaCurrency.take(game.player, Currency.BELLY, AkumaCurrency.get(game.player, Currency.BELLY));
        AkumaCurrency.give(game.player, Currency.BELLY, 2000L);
        try {
            clerk.m_6096_(game.player, InteractionHand.MAIN_HAND);
            var screen = assertInstanceOf(StallScreen.class, MC.f_91080_);
            ((Button) screen.m_6702_().get(0)).m_5691_();
            var shown = assertInstanceOf(StallMenu.class, MC.f_91074_.f_36096_);
            assertEquals(7, shown.getDaysLeft());
            // 24000 ticks is one full day, so the count must drop from 7 to 6 after a single tick,
            // while the open screen stays the very same object.
            game.level.m_8615_(game.level.m_46468_() + 24000L);
            game.tick();
            assertSame(screen, MC.f_91080_);
            assertEquals(6, shown.getDaysLeft(), "the open stall screen still shows the days of yesterday");
        } finally {
            // This runs even when an assertion failed, so no stall menu stays open into the next
            // test.
            game.player.m_6915_();
        }
    }

    @Test
    void aBucketRefusedInTheVillageAnswersFail() {
        var game = game();
        // The block sits three blocks east and three south of the square. The player is placed one
        // block above it, at the centre of the block two to the north.
        BlockPos wall = square(TOWN).m_7918_(3, 0, 3);
        game.level.m_46597_(wall, Blocks.f_50069_.m_49966_());
        game.player.m_6021_(wall.m_123341_() + 0.5, wall.m_123342_() + 1, wall.m_123343_() - 1.5);
        // the game's water bucket, which the stand-in's items leave out
        ItemStack bucket = new ItemStack(new BucketItem(() -> Fluids.f_76193_, new Item.Properties()));
        game.player.m_21008_(InteractionHand.MAIN_HAND, bucket);
        // FORBID makes the village refuse the bucket. The finally block sets the rule back to MEND
        // and empties the inventory, so the refused bucket does not carry into other tests.
        CruiseConfig.VILLAGE_DAMAGE.set(VillageMending.Rule.FORBID);
        try {
            // The bucket is used on the block's top face through the player's server-side handler,
            // as a click would be. The result must be FAIL, and the forbidden-damage key must be
            // among the messages told.
            assertEquals(InteractionResult.FAIL, game.player.f_8941_.m_7179_(game.player, game.level, bucket, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(wall), Direction.UP, wall, false)), "the refused bucket's use did not answer the refusal");
            assertTrue(said().contains("inocruise.village.damage.forbidden"));
        } finally {
            CruiseConfig.VILLAGE_DAMAGE.set(VillageMending.Rule.MEND);
            game.player.m_150109_().m_6211_();
        }
    }
}
