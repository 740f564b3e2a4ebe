package com.garrezo.inocruise.star;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.village.VillageMending;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.SpreadingSnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The blocks of a fallen star: how they are planned from a seed, set down,
 * recorded and taken away again.
 */
public final class Meteorite {
    /** Radius of the meteorite ball. */
    public static final double RADIUS = 2.6d;
    /** Squared distance from the middle within which kairoseki ore lies. */
    private static final int CORE_SQR = 3;
    /** Mine Mine no Mi's deepslate kairoseki ore. */
    private static final ResourceLocation KAIROSEKI_ORE =
            new ResourceLocation("mineminenomi", "deepslate_kairoseki_ore");
    private static final Block[] RARE = {Blocks.f_152474_, Blocks.f_152467_, Blocks.f_152479_};
    /** How many of each rare ore one star holds at most. */
    private static final int OF_EACH = 2;
    /** Keys of one recorded block. */
    private static final String POS = "Pos";
    private static final String PUT = "Put";
    private static final String WAS = "Was";

    private Meteorite() {
    }

    /**
     * The kairoseki ore, or a vanilla stand-in when it is not registered.
     */
    public static Block kairosekiOre() {
        Block mine = BuiltInRegistries.f_256975_.m_7745_(KAIROSEKI_ORE);
        // An unknown name comes back as the registry's default, air, which is taken here to mean
        // not registered.
        return mine == Blocks.f_50016_ ? Blocks.f_152550_ : mine;
    }

    /** True for the star core, the kairoseki ore and the rare ores. */
    public static boolean isCore(Block block) {
        if (block == CruiseBlocks.STAR_CORE.get() || block == kairosekiOre()) return true;
        for (Block ore : RARE) if (block == ore) return true;
        return false;
    }

    /**
     * Which block lies at each offset from the middle, decided by the seed alone.
     */
    public static Map<BlockPos, BlockState> plan(long seed) {
        RandomSource random = RandomSource.m_216335_(seed);
        // Insertion order is kept, so every walk over the plan sees the same order for the same
        // seed.
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        int reach = (int) Math.ceil(RADIUS);
        for (int y = -reach; y <= reach; y++) {
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    int sqr = x * x + y * y + z * z;
                    // The squared distance is an integer checked against 6.76, so offsets with
                    // squared distance 0 to 6 go in, 81 blocks in all. That is 1 star core, 26
                    // kairoseki at squared distance 1 to 3, and 54 shell blocks at 4 to 6. No
                    // offset of 3 fits.
                    if (sqr > RADIUS * RADIUS) continue;
                    BlockPos at = new BlockPos(x, y, z);
                    if (sqr == 0) {
                        plan.put(at, CruiseBlocks.STAR_CORE.get().m_49966_());
                    } else if (sqr <= CORE_SQR) {
                        plan.put(at, kairosekiOre().m_49966_());
                    } else {
                        // The random is used only for shell blocks, in a fixed loop order, so one
                        // seed always gives one plan. The rolls come out as 14%, 20% and the
                        // remaining 66%.
                        float roll = random.m_188501_();
                        plan.put(at, (roll < 0.14f ? Blocks.f_50450_
                                : roll < 0.34f ? Blocks.f_152597_
                                : Blocks.f_50730_).m_49966_());
                    }
                }
            }
        }
        return plan;
    }

    /**
     * Grass-like ground, farmland and paths: turned to dirt around the
     * meteorite and put back when it is taken away.
     */
    public static boolean isCover(BlockState state) {
        Block block = state.m_60734_();
        return block instanceof SpreadingSnowyDirtBlock
                || block instanceof FarmBlock
                || block instanceof DirtPathBlock;
    }

    /**
     * True for blocks of the meteorite itself, which are taken away again.
     */
    public static boolean isOfIt(Placed block) {
        return block.put() != Blocks.f_50016_ && !isCover(block.was());
    }

    /**
     * True where the meteorite may go: air, or a dry block without a block
     * entity that is replaceable or a plant.
     */
    public static boolean gives(BlockState state) {
        // The && binds before the ||, so air always gives way.
        return state.m_60795_()
                || state.m_60819_().m_76178_() && !state.m_155947_()
                        && (state.m_247087_() || state.m_60734_() instanceof BushBlock);
    }

    /**
     * Set the star down around the middle.
     *
     * @return what was put and what it replaced. Empty means nothing was put.
     */
    public static List<Placed> place(ServerLevel level, BlockPos middle, long seed) {
        return VillageMending.asGuest(() -> put(level, middle, seed));
    }

    private static List<Placed> put(ServerLevel level, BlockPos middle, long seed) {
        List<Placed> placed = new ArrayList<>();
        // What stands there before anything is put.
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        Map<BlockPos, BlockState> plan = plan(seed);
        for (BlockPos offset : plan.keySet()) {
            BlockPos at = middle.m_121955_(offset);
            // A snapshot taken before anything is set, so every later check sees the world as it
            // was and not blocks just placed.
            before.put(at, level.m_8055_(at));
        }
        /*
         * Some of the kairoseki that can actually be placed is swapped for rare
         * ores: at most OF_EACH of each, and never more than half of it.
         */
        List<BlockPos> core = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> block : plan.entrySet()) {
            if (block.getValue().m_60713_(kairosekiOre()) && gives(before.get(middle.m_121955_(block.getKey())))) {
                core.add(block.getKey());
            }
        }
        // A separate random from the same seed, so picking rare ores leaves the plan's own rolls
        // untouched.
        RandomSource roll = RandomSource.m_216335_(seed ^ 0x57a2L);
        // With all 26 kairoseki placeable this gives min(6, 13) = 6. With only 5 placeable it
        // gives 2. Keeping rares at half the list or fewer also means the list is never empty when
        // an index is drawn.
        int rares = Math.min(RARE.length * OF_EACH, core.size() / 2);
        for (int i = 0; i < rares; i++) {
            // i % 3 cycles through the rare ores, so each gets at most OF_EACH spots. Removing the
            // picked spot keeps it from being picked twice.
            plan.put(core.remove(roll.m_188503_(core.size())), RARE[i % RARE.length].m_49966_());
        }
        for (Map.Entry<BlockPos, BlockState> block : plan.entrySet()) {
            BlockPos at = middle.m_121955_(block.getKey());
            BlockState was = before.get(at);
            // Where a solid block stood, the meteorite does not go in.
            if (!gives(was)) continue;
            // Flags 50 send the change to clients, skip shape updates for neighbours and suppress
            // drops. Neighbours are not notified.
            level.m_7731_(at, block.getValue(), 50);
            placed.add(new Placed(at, block.getValue().m_60734_(), was));
            // The other half of a tall plant is removed with it.
            if (was.m_60734_() instanceof DoublePlantBlock) {
                BlockPos other = was.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER
                        ? at.m_7494_() : at.m_7495_();
                BlockState half = level.m_8055_(other);
                // Only a half outside the sphere is taken here, and only if it is still the same
                // plant. Halves inside the sphere are handled by the plan loop.
                if (!before.containsKey(other) && half.m_60713_(was.m_60734_())) {
                    level.m_7731_(other, Blocks.f_50016_.m_49966_(), 50);
                    // Recorded as air put over the half, so take can restore it but isOfIt never
                    // counts it as a meteorite block.
                    placed.add(new Placed(other, Blocks.f_50016_, half));
                }
            }
        }
        /*
         * Cover ground right under the meteorite, outside its sphere, turns to
         * dirt.
         */
        List<Placed> ground = new ArrayList<>();
        for (Placed block : placed) {
            BlockPos under = block.pos().m_7495_();
            // Air records and blocks inside the sphere are skipped; the loop below covers the
            // sphere.
            if (block.put() == Blocks.f_50016_ || before.containsKey(under)) continue;
            BlockState cover = level.m_8055_(under);
            if (isCover(cover)) ground.add(new Placed(under, Blocks.f_50493_, cover));
        }
        // So does cover ground inside the sphere with something placed on top of it.
        for (Map.Entry<BlockPos, BlockState> block : before.entrySet()) {
            // Only cover that stood inside the sphere and was not replaced, with a sphere block
            // above it that gave way.
            if (gives(block.getValue()) || !isCover(block.getValue())) continue;
            if (!before.containsKey(block.getKey().m_7494_()) || !gives(before.get(block.getKey().m_7494_()))) continue;
            ground.add(new Placed(block.getKey(), Blocks.f_50493_, block.getValue()));
        }
        placed.addAll(ground);
        return placed;
    }

    /**
     * Take it away again, by what was recorded of it.
     *
     * @return how many of its own blocks were taken away.
     */
    public static int remove(ServerLevel level, List<Placed> placed) {
        return VillageMending.asGuestLeaving(() -> take(level, placed));
    }

    private static int take(ServerLevel level, List<Placed> placed) {
        int removed = 0;
        List<Placed> order = new ArrayList<>(placed);
        // Highest first.
        order.sort((a, b) -> Integer.compare(b.pos().m_123342_(), a.pos().m_123342_()));
        for (Placed block : order) {
            // First take away what is ours and still stands, from the top down.
            if (!isOfIt(block) || !level.m_8055_(block.pos()).m_60713_(block.put())) continue;
            level.m_7731_(block.pos(), Blocks.f_50016_.m_49966_(), 50);
            removed++;
        }
        // Walks backwards, from the bottom up, so that what a block rests on is restored before
        // the block itself. The survival check then sees its support, for example a lower plant
        // half before the upper one.
        for (int i = order.size() - 1; i >= 0; i--) {
            Placed block = order.get(i);
            BlockState now = level.m_8055_(block.pos());
            if (isCover(block.was())) {
                // Only ground that is still our dirt gets its cover back.
                if (now.m_60713_(block.put())) level.m_7731_(block.pos(), block.was(), 18);
            } else if (!block.was().m_60795_() && now.m_60795_()
                    && block.was().m_60710_(level, block.pos())) {
                // Put back what stood there, if the spot is empty and it can stand.
                level.m_7731_(block.pos(), block.was(), 18);
            }
        }
        // Let neighbours react to the changes.
        for (Placed block : placed) {
            level.m_6289_(block.pos(), level.m_8055_(block.pos()).m_60734_());
        }
        return removed;
    }

    public static ListTag write(List<Placed> placed) {
        ListTag list = new ListTag();
        for (Placed block : placed) {
            CompoundTag one = new CompoundTag();
            // The position is packed into one long and unpacked by BlockPos.m_122022_ when read.
            one.m_128356_(POS, block.pos().m_121878_());
            one.m_128359_(PUT, BuiltInRegistries.f_256975_.m_7981_(block.put()).toString());
            // Air is not stored; read treats a missing state as air.
            if (!block.was().m_60795_()) one.m_128365_(WAS, NbtUtils.m_129202_(block.was()));
            list.add(one);
        }
        return list;
    }

    /**
     * The recorded blocks; entries naming a block that is no longer registered
     * are skipped.
     */
    public static List<Placed> read(ServerLevel level, ListTag list) {
        List<Placed> placed = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            ResourceLocation name = ResourceLocation.m_135820_(one.m_128461_(PUT));
            // A malformed name parses as null and is skipped along with names that are no longer
            // registered.
            if (name == null || !BuiltInRegistries.f_256975_.m_7804_(name)) continue;
            Block put = BuiltInRegistries.f_256975_.m_7745_(name);
            // A missing state means air stood there.
            BlockState was = one.m_128425_(WAS, 10)
                    ? NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), one.m_128469_(WAS))
                    : Blocks.f_50016_.m_49966_();
            placed.add(new Placed(BlockPos.m_122022_(one.m_128454_(POS)), put, was));
        }
        return placed;
    }

    /**
     * One block the meteorite set: where, what was put, and what it replaced.
     */
    public record Placed(BlockPos pos, Block put, BlockState was) {
    }
}
