// Jobs of the client's side of the game: a bench's menu opens its screen over a synced copy, biome-tinted leaves follow the biome, the creature item models are dropped on a resource reload.
package com.garrezo.inocruise.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Drives a single-player game where client and server run together, and checks three client jobs.
 * Each test changes the shared world or player and undoes it in a finally block, because the same
 * world and player serve every test: the bench test clears the inventory, closes the menu and
 * clears the screen, and the leaf test resets the two chunks' biomes. The bench test acts only
 * through the server player and then reads the client's menu, so it checks that slot changes made
 * on the server reach the client's separate copy.
 */
class ClientCopyJobsTest {
    /**
     * One world and one player for every test here; each test works at its own far-off position so
     * its blocks do not meet another test's.
     */
    private static final Singleplayer GAME = Host.start(Path.of("target/run"));
    private static final Minecraft MC = Minecraft.m_91087_();

    @Test
    void theUpgradeBenchOpensItsScreenOverACopyThatShowsTheRodAndTheUpgrade() {
        BlockPos bench = new BlockPos(-1500, 70, -1500);
        GAME.level.m_46597_(bench, CruiseBlocks.UPGRADE_BENCH.get().m_49966_());
        GAME.player.m_6021_(-1499.5, 70, -1497.5);
        GAME.player.m_150109_().m_6211_();
        try {
            // Uses the bench with an empty hand aimed at the block's centre, as a player clicking
            // it would.
            GAME.player.f_8941_.m_7179_(GAME.player, GAME.level, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(bench), Direction.NORTH, bench, false));
            assertInstanceOf(UpgradeBenchScreen.class, MC.f_91080_, "the bench opened no screen");
            UpgradeBenchMenu shown = assertInstanceOf(UpgradeBenchMenu.class, MC.f_91074_.f_36096_);
            // The client's menu must be a different object, or the slot checks below would pass
            // without any syncing.
            assertNotSame(GAME.player.f_36096_, shown, "the client shows the server's own menu");
            GAME.player.m_150109_().m_6836_(1, new ItemStack(Items.f_42523_));
            GAME.player.m_150109_().m_6836_(2, new ItemStack(CruiseItems.FISHING_LINE_UPGRADE.get()));
            // Swap clicks move inventory slots 1 and 2 into the bench's tool and part slots, on
            // the server's menu only; the client copy sees them only through sync.
            GAME.player.f_36096_.m_150399_(UpgradeBenchMenu.TOOL_SLOT, 1, ClickType.SWAP, GAME.player);
            GAME.player.f_36096_.m_150399_(UpgradeBenchMenu.PART_SLOT, 2, ClickType.SWAP, GAME.player);
            assertTrue(shown.m_38853_(UpgradeBenchMenu.TOOL_SLOT).m_7993_().m_150930_(Items.f_42523_), "the screen shows no rod");
            assertTrue(shown.m_38853_(UpgradeBenchMenu.PART_SLOT).m_7993_().m_150930_(CruiseItems.FISHING_LINE_UPGRADE.get()), "the screen shows no upgrade");
            // Menu slot 2 is expected to hold the rod with the line upgrade on it, built from the
            // two inputs.
            assertTrue(RodUpgrade.LINE.isOn(shown.m_38853_(2).m_7993_()), "the screen shows no fitted rod");
        } finally {
            GAME.player.m_6915_();
            MC.m_91152_(null);
            GAME.player.m_150109_().m_6211_();
        }
    }

    @Test
    void aRedFruitLeafTakesTheFoliageColourOfItsBiome() {
        BlockState leaf = CruiseBlocks.RED_FRUIT_TREE.leaves().get().m_49966_();
        // Being 32 blocks apart on x puts the positions in chunks -100 and -102, so each chunk can
        // take its own biome.
        BlockPos warm = new BlockPos(-1600, 70, -1600), cold = new BlockPos(-1632, 70, -1600);
        GAME.level.setBiome(new ChunkPos(warm), Biomes.f_48202_);
        GAME.level.setBiome(new ChunkPos(cold), Biomes.f_186761_);
        try {
            var tint = GAME.blockColors.get(leaf.m_60734_());
            assertNotEquals(tint.m_92566_(leaf, MC.f_91073_, warm, 0), tint.m_92566_(leaf, MC.f_91073_, cold, 0),
                    "red fruit leaves are one green in plains and in snowy plains");
        } finally {
            // Both chunks go back to one shared biome so no later test meets a leftover snowy
            // chunk.
            GAME.level.setBiome(new ChunkPos(warm), Biomes.f_48174_);
            GAME.level.setBiome(new ChunkPos(cold), Biomes.f_48174_);
        }
    }

    @Test
    void aResourceReloadReachesTheCreatureItemRenderer() {
        assertTrue(MC.reloadListeners.contains(CreatureItemRenderer.get()), "the creature item models are never dropped on a reload");
    }
}
