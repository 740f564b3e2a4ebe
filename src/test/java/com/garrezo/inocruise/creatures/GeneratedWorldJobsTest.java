// Jobs in the host's generated lands: a generated tree's log pays the Lumberjack, coal and redstone ore in the ground pay the Miner (and can give mysterious parts), a migration the clock starts settles among the trees.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.migration.MigrationEvent;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * Every test here reads the shared LEVEL as generated land, and each moves the shared PLAYER with
 * Creatures.stand before acting.
 */
class GeneratedWorldJobsTest {
    /** The middle of the nearest region of the biome, looked for from x 2000, z -300 (its regions are 320 blocks wide). */
    private static BlockPos land(String biome) {
        // Rings grow outward from the start cell, r from 0 to 39, so nearer regions are tried
        // before farther ones; the whole 79 by 79 cell square reaches up to 39 × 320 = 12480
        // blocks from the start.
        for (int r = 0; r < 40; r++) for (int cx = -r; cx <= r; cx++) for (int cz = -r; cz <= r; cz++) {
            // Worked example: floorDiv(2000, 320) = 6 gives 1920 and floorDiv(-300, 320) = -1
            // gives -320, so at r = 0 the probe is (1920 + 160, 64, -320 + 160) = (2080, 64,
            // -160).
            BlockPos at = new BlockPos(Math.floorDiv(2000, 320) * 320 + cx * 320 + 160, 64, Math.floorDiv(-300, 320) * 320 + cz * 320 + 160);
            // Only cells on the ring's edge are tested, so each cell is checked once, in the first
            // ring that reaches it.
            if ((Math.abs(cx) == r || Math.abs(cz) == r) && LEVEL.m_204166_(at).m_203373_(new ResourceLocation(biome))) return at;
        }
        // Reached only when none of the cells in all 40 rings lies in the biome; the error names
        // the biome.
        throw new AssertionError("no " + biome + " in the world");
    }

    /** The blocks within 24 of pos sideways, between the heights, that pass the test. */
    private static List<BlockPos> blocks(BlockPos pos, int minY, int maxY, Predicate<BlockPos> test) {
        // The box reaches 24 blocks each way from pos in x and z and runs from minY to maxY, so a
        // call with 64 and 64 looks at a single layer.
        return BlockPos.m_121990_(new BlockPos(pos.m_123341_() - 24, minY, pos.m_123343_() - 24), new BlockPos(pos.m_123341_() + 24, maxY, pos.m_123343_() + 24))
                .map(BlockPos::m_7949_).filter(test).toList();
    }

    /** The player breaks the ore with an iron pickaxe; whether the find dropped beside it. */
    private static boolean mine(BlockPos ore, Item find) {
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        PLAYER.f_8941_.m_9280_(ore);
        List<ItemEntity> drops = Creatures.loose(ore, 2);
        drops.forEach(Entity::m_146870_);
        // Returns whether any drop near the ore holds the find; the coal-and-redstone loop ignores
        // this and calls it only to break the ore.
        return drops.stream().anyMatch(drop -> drop.m_32055_().m_150930_(find));
    }

    @Test
    void aGeneratedTreesLogPaysTheLumberjack() {
        BlockPos forest = land("forest");
        Creatures.stand(2000);
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 10);
        // Only height 64 is searched, and the log must stand on an f_50440_ block; the first match
        // in stream order is taken.
        BlockPos log = blocks(forest, 64, 64, p -> LEVEL.m_8055_(p).m_60713_(Blocks.f_49999_) && LEVEL.m_8055_(p.m_7495_()).m_60713_(Blocks.f_50440_))
                .stream().findFirst().orElseThrow(() -> new AssertionError("no oak grows in the forest at " + forest));
        long before = Creatures.xp(CruiseProfessions.LUMBERJACK.get());
        PLAYER.f_8941_.m_9280_(log);
        assertTrue(Creatures.xp(CruiseProfessions.LUMBERJACK.get()) > before, "felling a generated oak paid the Lumberjack nothing");
    }

    @Test
    void coalAndRedstoneOreInTheGroundPayTheMinerAndRedstoneCanGiveMysteriousParts() {
        BlockPos plains = land("plains");
        Creatures.stand(2020);
        Creatures.level(CruiseProfessions.MINER.get(), 40);
        for (Block ore : new Block[] {Blocks.BY_NAME.get("coal_ore"), Blocks.BY_NAME.get("redstone_ore")}) {
            BlockPos at = blocks(plains, -64, 62, p -> LEVEL.m_8055_(p).m_60713_(ore)).stream().findFirst().orElseThrow(() -> new AssertionError("no " + ore + " under the plains"));
            long before = Creatures.xp(CruiseProfessions.MINER.get());
            // Here only the Miner XP is checked, so any find is not required.
            mine(at, CruiseItems.MYSTERIOUS_PARTS.get());
            assertTrue(Creatures.xp(CruiseProfessions.MINER.get()) > before, ore + " in the ground paid the Miner nothing");
        }
        List<BlockPos> redstone = blocks(plains, -64, 15, p -> LEVEL.m_8055_(p).m_60713_(Blocks.BY_NAME.get("redstone_ore")));
        // More than 100 redstone ores are demanded so that the search for mysterious parts below
        // has many breaks to try.
        assertTrue(redstone.size() > 100, "only " + redstone.size() + " redstone ores under the plains");
        // anyMatch stops at the first ore whose drops hold the parts, so how many ores get broken
        // depends on the draws, at most all of them.
        assertTrue(redstone.stream().anyMatch(p -> mine(p, CruiseItems.MYSTERIOUS_PARTS.get())), "no redstone ore gave mysterious parts");
    }

    @Test
    void aMigrationTheClockStartsSettlesAmongTheTreesOfASavannaAndAForest() {
        // The value read here is given back to m_8615_ in the outer finally, so the 6000 set for
        // the migration searches does not outlast this test.
        long was = LEVEL.m_46468_();
        LEVEL.m_8615_(6_000L);
        try {
            for (String biome : List.of("savanna", "forest")) {
                BlockPos land = land(biome);
                Creatures.stand(2040);
                // The player is put 300.5 blocks east of the region's middle at height 80, so
                // findPlace starts its search from there.
                PLAYER.m_6021_(land.m_123341_() + 300.5, 80, land.m_123343_() + 0.5);
                CompoundTag data = new CompoundTag();
                BlockPos at = null;
                // Up to 500 seeds are tried, each with its own RandomSource and a fresh
                // CompoundTag, so the data passed on comes only from the try that succeeded. A
                // place passes only if it lies in the biome and, from its own height up 4 blocks,
                // some block tagged f_13035_ is closer than 256 by m_123331_.
                for (long seed = 0; at == null && seed < 500; seed++) { // the clock's search from the player, until it lands in the biome among low leaves (the perches)
                    data = new CompoundTag();
                    at = MigrationEvent.INSTANCE.findPlace(LEVEL, PLAYER, RandomSource.m_216335_(seed), data)
                            .filter(p -> LEVEL.m_204166_(p).m_203373_(new ResourceLocation(biome))
                                    && !blocks(p, p.m_123342_(), p.m_123342_() + 4, q -> q.m_123331_(p) < 256 && LEVEL.m_8055_(q).m_204336_(BlockTags.f_13035_)).isEmpty())
                            .orElse(null);
                }
                // Fails only when none of the 500 seeds gave such a place.
                assertNotNull(at, "the clock found no place in the " + biome);
                WorldEvent event = AkumaWorldEvents.startAt(LEVEL, MigrationEvent.INSTANCE, at, data).orElseThrow();
                PLAYER.m_6021_(at.m_123341_() + 0.5, 80, at.m_123343_() + 0.5); // the player comes by, so the place's chunk loads and ticks
                try {
                    // 100 game ticks give the event time to settle its creatures.
                    for (int i = 0; i < 100; i++) GAME.tick();
                    assertFalse(MigrationEvent.creatures(LEVEL, event).isEmpty(), "no creature settled in the " + biome + " at " + at);
                } finally {
                    // Stopped in finally for each biome, so a failure in the savanna does not
                    // leave its event running into the forest round.
                    AkumaWorldEvents.stop(GAME.server, event.id());
                }
            }
        } finally {
            LEVEL.m_8615_(was);
        }
    }
}
