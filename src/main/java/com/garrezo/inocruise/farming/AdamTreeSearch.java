package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.mixins.ChunkGeneratorAccessor;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;

/**
 * Finds Adam trees by replaying the placed feature's own random rolls for each chunk
 * around a position, nearest first, without generating anything.
 * <p>
 * The likely places are worked out off the server thread, a circle at a time, and each
 * one is then confirmed by loading its chunk and reading the column for an Adam log.
 */
public final class AdamTreeSearch
{
    /** A chunk and the column in it where the feature would try to place. */
    public record Attempt(ChunkPos chunk, int x, int z) { }

    /**
     * Where a tree was found, if anywhere, and how many places were checked.
     */
    public record Found(@Nullable BlockPos pos, int looked) { }

    /**
     * Only static members; never instantiated.
     */
    private AdamTreeSearch() { }

    /**
     * When this key is absent from the level's registries, every search finds nothing instead of
     * failing.
     */
    public static final ResourceKey<PlacedFeature> PLACED = ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("inocruise", "adam_tree"));

    /** Blocks that count as the Adam tree's trunk. */
    private static final TagKey<Block> ADAM_LOGS = BlockTags.create(
            new ResourceLocation("inocruise", "adam_logs"));

    /** Upper bound on how many places {@link #attempts} gathers. */
    public static final int MOST_ATTEMPTS = 16384;

    /** Block height at which the biome is sampled for a candidate. */
    private static final int OVER_THE_LAND = 256;

    @Nullable
    private static PlacedFeature placed(ServerLevel level)
    {
        // Null when the key is not registered in this level. Both callers treat that as nothing to
        // find.
        return level.m_9598_().m_175515_(Registries.f_256988_).m_6246_(PLACED);
    }

    /**
     * The generation step and the feature's index within that step, as {step, index}. The first
     * step that lists the feature wins. Null when the generator never places it. For example, the
     * third feature of step 9 gives {9, 2}.
     */
    @Nullable
    private static int[] turn(ChunkGenerator generator, PlacedFeature placed)
    {
        // The cast needs the accessor mixin applied to every ChunkGenerator; without it this
        // throws.
        List<FeatureSorter.StepFeatureData> steps = ((ChunkGeneratorAccessor) generator).inocruise$featuresPerStep().get();
        for (int step = 0; step < steps.size(); step++)
        {
            // Matched with equals against the registry's own instance.
            int index = steps.get(step).f_220624_().indexOf(placed);
            if (index >= 0)
            {
                return new int[]{step, index};
            }
        }
        return null;
    }

    /**
     * The places within reach where the feature would try to place, walked outwards from
     * {@code from} a ring of chunks at a time and sorted nearest first. Needs no chunk.
     */
    public static List<Attempt> attempts(ServerLevel level, BlockPos from, int reach)
    {
        return attempts(level, from, reach, -1);
    }

    /** As above, leaving out places within {@code within} of {@code from}; -1 leaves out none. */
    private static List<Attempt> attempts(ServerLevel level, BlockPos from, int reach, int within)
    {
        List<Attempt> found = new ArrayList<>();
        PlacedFeature placed = placed(level);
        ChunkGenerator generator = level.m_7726_().m_8481_();
        int[] turn = placed == null ? null : turn(generator, placed);
        if (turn == null)
        {
            // An unknown feature, or one this generator never places, gives an empty list.
            return found;
        }

        long seed = level.m_7328_();
        int minY = level.m_141937_();
        // The 0 seed is never rolled. attempt re-seeds this random for each chunk before using it.
        WorldgenRandom dice = new WorldgenRandom(new XoroshiroRandomSource(0L));
        ChunkPos middle = new ChunkPos(from);
        // Rounding down and then adding one ring covers the partly reached chunk and the start's
        // offset inside its chunk. Reach 100 gives rings 0 to 7; reach 0 still searches ring 0.
        int chunks = reach / 16 + 1;

        // The cap is checked only as each ring starts, so a ring once begun is always walked to
        // the end.
        for (int ring = 0; ring <= chunks && found.size() < MOST_ATTEMPTS; ring++)
        {
            // Each ring's boundary, in chunks, so adjacent rings do not ask the same place
            // twice. Ring 0 is the starting chunk.
            for (int along = -ring; along <= ring; along++)
            {
                attempt(found, placed, turn, dice, seed, minY, middle.f_45578_ + along, middle.f_45579_ - ring, from, reach);
                // Ring 0 is a single chunk, so without this check the start chunk would be
                // replayed twice.
                if (ring > 0)
                {
                    attempt(found, placed, turn, dice, seed, minY, middle.f_45578_ + along, middle.f_45579_ + ring, from, reach);
                }
            }
            // The sides leave out the corners, which the rows already took. Ring 1 gives 3 + 3
            // chunks from the rows and 2 from the sides, which is 8, and every ring gives 8 ×
            // ring.
            for (int along = 1 - ring; along <= ring - 1; along++)
            {
                attempt(found, placed, turn, dice, seed, minY, middle.f_45578_ - ring, middle.f_45579_ + along, from, reach);
                attempt(found, placed, turn, dice, seed, minY, middle.f_45578_ + ring, middle.f_45579_ + along, from, reach);
            }
            if (within >= 0)
            {
                found.removeIf(attempt -> flat(new BlockPos(attempt.x(), 0, attempt.z()), from) <= (double) within * within);
            }
        }

        // Rings are square and go in chunk order, so this sort is what puts the results nearest
        // first. Ties keep their ring order because the sort is stable.
        found.sort(Comparator.comparingDouble(attempt -> flat(new BlockPos(attempt.x(), 0, attempt.z()), from)));
        return found;
    }

    private static void attempt(List<Attempt> found, PlacedFeature placed, int[] turn, WorldgenRandom dice,
                                long seed, int minY, int cx, int cz, BlockPos from, int reach)
    {
        ChunkPos chunk = new ChunkPos(cx, cz);
        // The world seed and the chunk's corner seed the decoration roll. The feature's index and
        // step then seed the feature's own rolls, in that argument order. Swapping them replays
        // other rolls.
        long decoration = dice.m_64690_(seed, chunk.m_45604_(), chunk.m_45605_());
        dice.m_190064_(decoration, turn[1], turn[0]);

        // The chunk's corner at the bottom of the world, where placement starts from.
        BlockPos at = new BlockPos(chunk.m_45604_(), minY, chunk.m_45605_());
        // Rules are replayed in their listed order, the same order placement applies them.
        for (PlacementModifier rule : placed.f_191776_())
        {
            // Only the leading rarity and in-square rules are replayed; they need no level.
            if (rule instanceof RarityFilter || rule instanceof InSquarePlacement)
            {
                // A null level is passed, which is why only these two rules are replayed here. A
                // rule that yields no position means this chunk places nothing. Only the first
                // position is kept.
                at = rule.m_213676_(null, dice, at).findFirst().orElse(null);
                if (at == null)
                {
                    return;
                }
            }
            else
            {
                // Replay stops at the first other rule, and nothing after it is replayed, even a
                // later rarity rule. If the first rule is of another kind, the chunk's corner is
                // kept as the place.
                break;
            }
        }

        // Squared distances are compared in double. Reach 50000 squared is 2.5e9, which would
        // overflow an int.
        if (flat(at, from) <= (double) reach * reach)
        {
            found.add(new Attempt(chunk, at.m_123341_(), at.m_123343_()));
        }
    }

    /**
     * Squared horizontal distance; y is ignored. An offset of (3, 4) gives 25.
     */
    private static double flat(BlockPos at, BlockPos from)
    {
        double dx = at.m_123341_() - from.m_123341_();
        double dz = at.m_123343_() - from.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * Whether the place can be ruled out without loading it: the biome does not have the
     * feature, the column is under water, or the ground under the trunk's core dips below
     * its centre.
     */
    private static boolean refused(ChunkGenerator generator, RandomState randomState, ServerLevel heights,
                                   PlacedFeature placed, Attempt attempt)
    {
        // The biome is read at one point: this column at height OVER_THE_LAND, in quart
        // coordinates.
        Holder<Biome> land = generator.m_62218_().m_203407_(
                QuartPos.m_175400_(attempt.x()), QuartPos.m_175400_(OVER_THE_LAND), QuartPos.m_175400_(attempt.z()),
                randomState.m_224579_());
        // The biome's generation settings do not list the feature.
        if (!generator.m_223131_(land).m_186658_(placed))
        {
            return true;
        }

        // Something stands above the floor, e.g. water: not a place it grows.
        int floor = generator.m_214096_(attempt.x(), attempt.z(),
                Heightmap.Types.OCEAN_FLOOR_WG, heights, randomState);
        // A world surface above the ocean floor means something that is not floor covers the
        // column.
        if (generator.m_214096_(attempt.x(), attempt.z(),
                Heightmap.Types.WORLD_SURFACE_WG, heights, randomState) > floor)
        {
            return true;
        }

        // Ground under the trunk's core must not be lower than at its centre.
        int core = placed.f_191775_().m_203334_().f_65378_()
                instanceof GiantTreeFeature.Config tree ? GiantTreeFeature.core(tree) : 0;
        // A core of 0, used when the config is not a giant tree's, checks nothing but the centre,
        // which is skipped. A core of 1 checks the 8 neighbours. Ground higher than the centre is
        // allowed; only lower ground refuses the place.
        for (int dx = -core; dx <= core; dx++)
        {
            for (int dz = -core; dz <= core; dz++)
            {
                if (dx == 0 && dz == 0)
                {
                    continue;
                }
                if (generator.m_214096_(attempt.x() + dx, attempt.z() + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, heights, randomState) < floor)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Radii the search widens through before going out to the full reach. */
    private static final int[] CIRCLES = {3000, 8000, 16000};

    /**
     * The nearest Adam tree within {@code reach}, checking at most {@code looks} places.
     * {@link Found#pos()} is null if none was found.
     */
    public static CompletableFuture<Found> nearest(ServerLevel level, BlockPos from, int reach, int looks)
    {
        PlacedFeature placed = placed(level);
        if (placed == null)
        {
            // An unregistered feature completes at once with nothing looked at.
            return CompletableFuture.completedFuture(new Found(null, 0));
        }
        CompletableFuture<Found> answer = new CompletableFuture<>();
        // -1 means no circle has been searched yet, so no place is skipped as already seen.
        widen(level, placed, from, -1, reach, looks, 0, answer);
        return answer;
    }

    private static void widen(ServerLevel level, PlacedFeature placed, BlockPos from, int within, int reach,
                              int looks, int looked, CompletableFuture<Found> answer)
    {
        // The next circle beyond the one already searched, or the full reach.
        final int to;
        // CIRCLES is ascending, so the first radius past the last circle is the next one. A reach
        // of 10000 widens through 3000, 8000 and then 10000. A reach of 2000 goes straight to
        // 2000.
        int circle = reach;
        for (int step : CIRCLES)
        {
            if (step > within && step < reach)
            {
                circle = step;
                break;
            }
        }
        to = circle;

        // Fetched here and captured for use on the worker thread.
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        // Picking the likely places runs off the server thread; confirming them runs on it.
        CompletableFuture.supplyAsync(() ->
        {
            List<Attempt> likely = new ArrayList<>();
            // Each circle gathers only places beyond the previous one, so the MOST_ATTEMPTS cap is
            // spent on new places, nearest first.
            for (Attempt attempt : attempts(level, from, to, within))
            {
                if (refused(generator, randomState, level, placed, attempt))
                {
                    continue;
                }
                likely.add(attempt);
                // The test comes after the add, so even with no looks left one place is kept. No
                // further circle follows in that case, because done then reaches looks.
                if (likely.size() >= looks - looked)
                {
                    break;
                }
            }
            return likely;
        }, Util.m_183991_()).whenComplete((likely, error) -> level.m_7654_().execute(() ->
        {
            // A failure while gathering places ends the whole search; no wider circle is tried.
            if (error != null)
            {
                answer.completeExceptionally(error);
                return;
            }
            // Candidates are confirmed nearest first. The callback runs only if none of them holds
            // a log.
            look(level, likely, 0, looked, answer, () ->
            {
                // Places whose chunk failed to load count as looked at too.
                int done = looked + likely.size();
                if (to < reach && done < looks)
                {
                    widen(level, placed, from, to, reach, looks, done, answer);
                }
                else
                {
                    // The full reach has been searched or the look budget is spent, so the answer
                    // has no position.
                    answer.complete(new Found(null, done));
                }
            });
        }));
    }

    /** Look at each candidate in turn until one is confirmed, never asking two at once. */
    private static void look(ServerLevel level, List<Attempt> likely, int n, int looked,
                             CompletableFuture<Found> answer, Runnable none)
    {
        if (n >= likely.size())
        {
            none.run();
            return;
        }
        Attempt attempt = likely.get(n);
        // Load the chunk fully and read the column.
        CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> asked = level.m_7726_()
                .m_8431_(attempt.chunk().f_45578_, attempt.chunk().f_45579_, ChunkStatus.f_62322_, true);
        // Each result is read on the server's executor, and the next look starts from there.
        asked.whenCompleteAsync((either, error) ->
        {
            // A chunk that failed to load is skipped rather than ending the search.
            try
            {
                // A load error and a failure result both give null, so that place is skipped.
                BlockPos foot = error == null && either != null
                        ? either.left().map(chunk -> foot(chunk, attempt)).orElse(null) : null;
                if (foot != null)
                {
                    // n + 1 counts the place just confirmed.
                    answer.complete(new Found(foot, looked + n + 1));
                }
                else
                {
                    look(level, likely, n + 1, looked, answer, none);
                }
            }
            catch (RuntimeException failed)
            {
                // An exception thrown while reading or moving on ends the whole search.
                answer.completeExceptionally(failed);
            }
        }, level.m_7654_());
    }

    /**
     * The lowest Adam log in the attempt's column, or null if there is none.
     */
    @Nullable
    public static BlockPos foot(ChunkAccess chunk, Attempt attempt)
    {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans upward from the bottom of the world, so the first match is the lowest log. The top
        // height is excluded.
        for (int y = chunk.m_141937_(); y < chunk.m_151558_(); y++)
        {
            if (chunk.m_8055_(pos.m_122178_(attempt.x(), y, attempt.z())).m_204336_(ADAM_LOGS))
            {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /** The lowest Adam log in the attempt's column, loading its chunk fully if needed. */
    public static Optional<BlockPos> standsAt(ServerLevel level, Attempt attempt)
    {
        return Optional.ofNullable(foot(level.m_46819_(attempt.chunk().f_45578_, attempt.chunk().f_45579_,
                ChunkStatus.f_62322_), attempt));
    }
}
