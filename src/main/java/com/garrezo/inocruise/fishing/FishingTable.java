package com.garrezo.inocruise.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.slf4j.Logger;

/**
 * The data-driven fishing table. Every JSON file under {@code data/<namespace>/fishing/} maps to a
 * {@link FishingEntry}, and this table decides which entry is caught at a hook's position.
 *
 * <p><strong>Selection.</strong> Every entry that passes its
 * {@linkplain FishingEntry#matches(Holder, int, int, boolean) conditions} and whose minimum level the
 * fisher meets becomes a candidate weighted by its {@linkplain FishingEntry#chance() chance}. When no
 * entry matches, nothing is caught.</p>
 */
public final class FishingTable extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    /** How far the column scan looks below the hook before giving up on finding the floor. */
    public static final int MAX_DEPTH_SCAN = 256;

    /**
     * The single shared table; the constructor is private, so every caller reads the same loaded
     * entries.
     */
    public static final FishingTable INSTANCE = new FishingTable();

    /** Every entry loaded from {@code fishing/}. */
    private List<FishingEntry> entries = List.of();

    private FishingTable() {
        // "fishing" is the data directory, so every JSON file under data/<namespace>/fishing/
        // becomes one entry.
        super(GSON, "fishing");
    }

    /** The loaded entries. Empty until the listener has been registered and reloaded once. */
    public List<FishingEntry> getEntries() {
        return entries;
    }

    /** The entry for {@code item}, whatever its conditions. */
    public @Nullable FishingEntry find(Item item) {
        // Returns the first entry in list order for the item, so if two files name the same item,
        // only the first is ever found.
        for (FishingEntry entry : entries) {
            if (entry.item() == item) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Rolls a catch at the hook's position: the {@linkplain FishingEntry#matches(Holder, int, int, boolean)
     * conditions} narrow the entries to the ones whose world fits, then one is drawn by chance.
     * {@code null} when nothing matches or the roll lands past every candidate.
     */
    public @Nullable FishingEntry pick(Level level, BlockPos pos, RandomSource random) {
        return pick(level, pos, random, 1.0F);
    }

    /** {@link #pick(Level, BlockPos, RandomSource)} with every catch chance scaled by {@code chanceMultiplier}. */
    public @Nullable FishingEntry pick(Level level, BlockPos pos, RandomSource random, float chanceMultiplier) {
        // Integer.MAX_VALUE lets every entry's minimum level pass.
        return pick(level, pos, random, chanceMultiplier, Integer.MAX_VALUE);
    }

    /**
     * {@link #pick(Level, BlockPos, RandomSource, float)} limited to the entries whose
     * {@linkplain FishingEntry#minLevel() minimum level} the fisher's {@code fisherLevel} meets.
     */
    public @Nullable FishingEntry pick(Level level, BlockPos pos, RandomSource random, float chanceMultiplier,
                                       int fisherLevel) {
        // A constant boost of 1.0 leaves every weight unchanged.
        return pick(level, pos, random, chanceMultiplier, fisherLevel, entry -> 1.0);
    }

    /**
     * {@link #pick(Level, BlockPos, RandomSource, float, int)} with a per-entry weight {@code boost}:
     * every surviving entry's weight is scaled by it. A boost of {@code 1.0} for every entry reproduces
     * the plain overload's rolls exactly.
     */
    public @Nullable FishingEntry pick(Level level, BlockPos pos, RandomSource random, float chanceMultiplier,
                                       int fisherLevel, ToDoubleFunction<FishingEntry> boost) {
        return pick(level, pos, random, chanceMultiplier, fisherLevel, boost, hookDepth(level, pos));
    }

    /**
     * {@link #pick(Level, BlockPos, RandomSource, float, int, ToDoubleFunction)} with the hook depth
     * given instead of measured.
     */
    public @Nullable FishingEntry pick(Level level, BlockPos pos, RandomSource random, float chanceMultiplier,
                                       int fisherLevel, ToDoubleFunction<FishingEntry> boost, int depth) {
        // The biome, the fluid test and the depth are worked out once and shared by every entry's
        // check.
        Holder<Biome> biome = level.m_204166_(pos);
        boolean lava = level.m_6425_(pos).m_205070_(FluidTags.f_13132_);
        List<FishingEntry> candidates = new ArrayList<>();
        float totalChance = 0.0F;
        for (FishingEntry entry : entries) {
            if (entry.matches(biome, depth, pos.m_123342_(), lava) && entry.minLevel() <= fisherLevel) {
                candidates.add(entry);
                // Weight is chance × multiplier × boost: chance 0.2 on a rod with a 1.5 multiplier
                // and boost 1 weighs 0.3.
                totalChance += entry.chance() * chanceMultiplier * (float) boost.applyAsDouble(entry);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // When the chances sum to less than 1, the remainder is the chance of catching nothing.
        float roll = random.m_188501_() * Math.max(1.0F, totalChance);
        // Weights 0.3 and 0.2 total 0.5 and the roll is scaled by 1, so only rolls below 0.5 land
        // on an entry; a total of 2.5 scales the roll by 2.5 instead.
        for (FishingEntry entry : candidates) {
            // Must repeat the weight from the first loop exactly; boost is called twice per
            // candidate and has to give the same value both times, or the roll and the total
            // disagree.
            roll -= entry.chance() * chanceMultiplier * (float) boost.applyAsDouble(entry);
            if (roll < 0.0F) {
                return entry;
            }
        }
        // Reached when the roll falls past every weight, either from the nothing-caught remainder
        // or from float rounding at the end.
        return null;
    }

    /**
     * How deep the hook hangs: straight down to the floor of the column of the fluid it is in, lava
     * included. {@code 0} when the hook is not in a fluid.
     */
    public static int hookDepth(Level level, BlockPos hook) {
        FluidState at = level.m_6425_(hook);
        if (at.m_76178_()) {
            return 0;
        }
        // This tag is tested before the other, so a fluid carrying both is measured by it.
        if (at.m_205070_(FluidTags.f_13132_)) {
            return fluidDepth(level, hook, FluidTags.f_13132_);
        }
        if (at.m_205070_(FluidTags.f_13131_)) {
            return fluidDepth(level, hook, FluidTags.f_13131_);
        }
        // Any other liquid: measure the column of that exact fluid.
        Fluid liquid = at.m_76152_();
        // The scan walks a separate mutable cursor, leaving hook unchanged.
        BlockPos.MutableBlockPos cursor = hook.m_122032_();
        int depth = 0;
        // Capped at MAX_DEPTH_SCAN blocks; it also stops once the cursor is no longer above
        // level.m_141937_(), so the block at that y is never counted.
        while (depth < MAX_DEPTH_SCAN && cursor.m_123342_() > level.m_141937_()) {
            if (!level.m_6425_(cursor).m_76152_().m_6212_(liquid)) {
                break;
            }
            depth++;
            cursor.m_122184_(0, -1, 0);
        }
        return depth;
    }

    /** The depth of the water column starting at the hook. */
    public static int waterDepth(Level level, BlockPos hook) {
        // Does not check the hook's fluid first: a hook outside this tag gives 0.
        return fluidDepth(level, hook, FluidTags.f_13131_);
    }

    /** The column depth of one fluid: contiguous blocks of that tag starting at the hook. */
    public static int fluidDepth(Level level, BlockPos hook, TagKey<Fluid> fluid) {
        BlockPos.MutableBlockPos cursor = hook.m_122032_();
        int depth = 0;
        // The tag test sits in the loop condition, so the first block without it ends the column,
        // and a hook outside the fluid gives 0.
        while (depth < MAX_DEPTH_SCAN && cursor.m_123342_() > level.m_141937_()
                && level.m_6425_(cursor).m_205070_(fluid)) {
            depth++;
            cursor.m_122184_(0, -1, 0);
        }
        return depth;
    }

    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager resources, ProfilerFiller profiler) {
        List<FishingEntry> loaded = new ArrayList<>();
        // Each file is parsed on its own; one bad file is logged and skipped while the rest still
        // load.
        json.forEach((id, element) -> {
            try {
                loaded.add(FishingEntry.fromJson(id, GsonHelper.m_13918_(element, "fishing entry")));
            } catch (RuntimeException e) {
                // Only the message is logged, without a stack trace.
                LOGGER.error("Invalid fishing entry {}: {}", id, e.getMessage());
            }
        });
        // The field is replaced only after every file is parsed, with an unmodifiable copy. A
        // reload where every file fails leaves the table empty rather than keeping the old
        // entries.
        entries = List.copyOf(loaded);
        LOGGER.debug("Loaded {} fishing entr(ies)", loaded.size());
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> json, ResourceManager resources, ProfilerFiller profiler) {
        apply(json, resources, profiler);
    }
}
