/*
 * Finds two heights per column for village planning from the chunk generator's noise, without
 * placing blocks. floor and surface look up the column key, and on a miss read fills both maps at
 * once. It reads through a cached one-cell NoiseChunk when the generator is exactly
 * NoiseBasedChunkGenerator, else through the generator's base column. Each read scans downward
 * from the top. surface is one above the first state that passes the first check. floor is one
 * above the first state that passes the second check. top and water build on these cached values,
 * while seaLevel and ocean query the generator directly.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.mixins.NoiseBasedChunkGeneratorAccessor;
import com.garrezo.inocruise.mixins.NoiseChunkInvoker;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;

import net.minecraft.core.QuartPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * The ground of each column, read off the chunk generator's noise rather than
 * placed blocks.
 *
 * Cached per column, first look only.
 */
public final class VillageGround implements VillagePlan.Ground {

    private final ChunkGenerator generator;
    private final LevelHeightAccessor heights;
    private final RandomState randomState;

    /**
     * Both maps are keyed by the packed column x and z and are always written together, so a key
     * in one means the column is complete in both.
     */
    private final Long2IntOpenHashMap surface = new Long2IntOpenHashMap();
    private final Long2IntOpenHashMap floor = new Long2IntOpenHashMap();

    /** The generator when it is exactly the vanilla noise generator, else null. */
    private final NoiseBasedChunkGenerator plain;
    /**
     * Keyed by packed cell coordinates, so every column in the same horizontal cell reuses one
     * NoiseChunk; entries are never removed.
     */
    private final Long2ObjectOpenHashMap<NoiseChunk> cells = new Long2ObjectOpenHashMap<>();

    public VillageGround(ChunkGenerator generator, LevelHeightAccessor heights, RandomState randomState) {
        this.generator = generator;
        this.heights = heights;
        this.randomState = randomState;
        // An exact class match leaves subclasses out, so they take the readAlone path.
        this.plain = generator.getClass() == NoiseBasedChunkGenerator.class ? (NoiseBasedChunkGenerator) generator : null;
    }

    public VillageGround(Structure.GenerationContext context) {
        this(context.f_226622_(), context.f_226629_(), context.f_226624_());
    }

    /** Reads through a cached noise cell when possible, else the generator's base column. */
    private void read(int x, int z, long key) {
        // readInItsCell returns false only before it stores anything, so the fallback never
        // overwrites a finished read.
        if (plain == null || !readInItsCell(x, z, key)) readAlone(x, z, key);
    }

    private boolean readInItsCell(int x, int z, long key) {
        NoiseGeneratorSettings settings = plain.m_224341_().m_203334_();
        NoiseSettings noise = settings.f_64439_().m_224530_(heights);
        int cellHeight = noise.m_189212_();
        int lowestCell = Mth.m_14042_(noise.f_158688_(), cellHeight);
        int cellsUp = Mth.m_14042_(noise.f_64508_(), cellHeight);
        // Without at least one cell up there is nothing to scan, so the caller falls back to
        // readAlone.
        if (cellsUp <= 0) return false;

        int width = noise.m_189213_();
        // floorDiv and floorMod keep negative coordinates in the right cell: with width 4, x = -1
        // gives cell -1 and inX = 3/4 = 0.75.
        int cellX = Math.floorDiv(x, width);
        int cellZ = Math.floorDiv(z, width);

        NoiseChunk cell = cells.get(ChunkPos.m_45589_(cellX, cellZ));
        if (cell == null) {
            // A size-1 chunk at the cell's corner, with NoBeard so that no extra structure density
            // shapes the terrain.
            cell = new NoiseChunk(1, randomState, cellX * width, cellZ * width, noise, NoBeard.INSTANCE,
                    settings, ((NoiseBasedChunkGeneratorAccessor) plain).inocruise$globalFluidPicker().get(),
                    Blender.m_190153_());
            // These two calls run once per cell, before any sampling; caching the cell lets later
            // columns skip them.
            cell.m_188791_();
            cell.m_188749_(0);
            cells.put(ChunkPos.m_45589_(cellX, cellZ), cell);
        }

        double inX = (double) Math.floorMod(x, width) / width;
        double inZ = (double) Math.floorMod(z, width) / width;

        int lowest = heights.m_141937_();
        int top = lowest;
        int ground = lowest;

        for (int up = cellsUp - 1; up >= 0; up--) {
            cell.m_188810_(up, 0);
            for (int in = cellHeight - 1; in >= 0; in--) {
                // This converts cell and slice to block y: with cellHeight 8 and lowestCell -8, up
                // 0 and in 0 give y -64.
                int y = (lowestCell + up) * cellHeight + in;
                cell.m_209191_(y, (double) in / cellHeight);
                cell.m_209230_(x, inX);
                cell.m_209241_(z, inZ);

                BlockState state = ((NoiseChunkInvoker) (Object) cell).inocruise$getInterpolatedState();
                // When the interpolated state is null, a state taken from the generator settings
                // stands in.
                if (state == null) state = settings.f_64440_();

                // Only the first passing state sets top, because later states find top already
                // moved off lowest.
                if (top == lowest && !state.m_60795_()) top = y + 1;
                if (state.m_280555_()) {
                    ground = y + 1;
                    // Setting up to -1 ends the outer loop once break leaves the inner one.
                    up = -1;
                    break;
                }
            }
        }

        // A column where no state passes either check stores the minimum height for both values.
        surface.put(key, top);
        floor.put(key, ground);
        return true;
    }

    /** A beardifier that adds no density anywhere. */
    private enum NoBeard implements DensityFunctions.BeardifierOrMarker {
        INSTANCE;

        @Override public double m_207386_(DensityFunction.FunctionContext context) { return 0.0D; }
        @Override public void m_207362_(double[] values, DensityFunction.ContextProvider provider) { Arrays.fill(values, 0.0D); }
        @Override public double m_207402_() { return 0.0D; }
        @Override public double m_207401_() { return 0.0D; }
    }

    /** Fallback: reads the generator's base column. */
    private void readAlone(int x, int z, long key) {
        NoiseColumn column = generator.m_214184_(x, z, heights, randomState);
        int lowest = heights.m_141937_();
        int top = lowest;
        int ground = lowest;
        // This is the same downward scan as readInItsCell, run over the generator's full column.
        for (int y = heights.m_151558_() - 1; y >= lowest; y--) {
            BlockState state = column.m_183556_(y);
            if (top == lowest && !state.m_60795_()) top = y + 1;
            if (state.m_280555_()) {
                ground = y + 1;
                break;
            }
        }
        surface.put(key, top);
        floor.put(key, ground);
    }

    /** Noise cells read so far. */
    public int cells() { return cells.size(); }

    /** Columns read so far. */
    public int columns() { return floor.size(); }

    public int floor(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        // A miss reads the column, which also fills surface.
        if (!floor.containsKey(key)) read(x, z, key);
        return floor.get(key);
    }

    public int surface(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        if (!surface.containsKey(key)) read(x, z, key);
        return surface.get(key);
    }

    @Override
    public int top(int x, int z) {
        // This is the y of the state that decided floor.
        return floor(x, z) - 1;
    }

    @Override
    public boolean water(int x, int z) {
        // The column counts as water when surface lies above floor, for example surface 64 over
        // floor 60.
        return surface(x, z) > floor(x, z);
    }

    @Override
    public int seaLevel() {
        return generator.m_6337_();
    }

    @Override
    public boolean ocean(int x, int z) {
        // Checks the biome tag at the column at sea level, converting block coordinates to quart
        // coordinates.
        return generator.m_62218_()
                .m_203407_(QuartPos.m_175400_(x), QuartPos.m_175400_(generator.m_6337_()),
                        QuartPos.m_175400_(z), randomState.m_224579_())
                .m_203656_(BiomeTags.f_207603_);
    }
}
