package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MineralPrice;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.mining.MiningTable;
import com.garrezo.inocruise.star.FallenStars;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.star.Meteorite;
import com.garrezo.inocruise.star.StarCoreBlock;
import com.garrezo.inocruise.util.CruiseConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests the Falling Star world event and its Meteorite: when and where a star falls, what the
 * meteorite is made of, how it is put down and taken away, who may break the Star Core, and what a
 * Prospector pays for the Star Fragment.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FallingStarGameTests {

    /** One offset for each way of the compass, and one just east of north that still reads north. */
    private static final String[][] WINDS = {{"0", "-10", "north"}, {"10", "-10", "north_east"},
            {"10", "0", "east"}, {"10", "10", "south_east"}, {"0", "10", "south"},
            {"-10", "10", "south_west"}, {"-10", "0", "west"}, {"-10", "-10", "north_west"},
            {"1", "-10", "north"}};

    private FallingStarGameTests() {}

    /** The empty structure the tests stand in. */
    private static final String FLOOR = "empty";

    /** How far around the ground a look reaches. */
    private static final int ABOUT = 6;

    /**
     * Lays out a patch of grass over dirt and stone at a height, with a step of dirt and a rose bush on
     * it, a hollow in the grass, a flower, a fern and snow, and returns the middle of the ground.
     */
    private static BlockPos country(final GameTestHelper helper, final int height) {
        final ServerLevel level = helper.m_177100_();
        // Tests call this at heights 250 and 280. Each patch spans 4 below to 10 above its ground,
        // so the two never overlap.
        final BlockPos ground = helper.m_177449_(new BlockPos(2, height, 2));
        // The cleared box reaches 7 out and 4 down to 10 up, one block wider than the 13 × 13
        // ground. The look, 6 out and 3 down to 8 up, lies wholly inside it, so everything
        // compared was laid here. clear must use the same box.
        BlockPos.m_121940_(ground.m_7918_(-7, -4, -7), ground.m_7918_(7, 10, 7))
                .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 50));

        // Stone at -2, dirt at -1 and grass at 0 over 13 × 13 columns. Layers -3 and -4 stay air,
        // and the look includes layer -3.
        for (var dx = -6; dx <= 6; dx++) {
            for (var dz = -6; dz <= 6; dz++) {
                level.m_7731_(ground.m_7918_(dx, -2, dz), Blocks.f_50069_.m_49966_(), 2);
                level.m_7731_(ground.m_7918_(dx, -1, dz), Blocks.f_50493_.m_49966_(), 2);
                level.m_7731_(ground.m_7918_(dx, 0, dz), Blocks.f_50440_.m_49966_(), 2);
            }
        }

        // The dirt step is two east of the middle. The two-block rose bush stands on it at heights
        // 2 and 3, and the tests later check both halves.
        level.m_7731_(ground.m_7918_(2, 1, 0), Blocks.f_50493_.m_49966_(), 2);
        level.m_7731_(ground.m_7918_(2, 1, 1), Blocks.f_50493_.m_49966_(), 2);
        DoublePlantBlock.m_153173_(level, Blocks.f_50357_.m_49966_(), ground.m_7918_(2, 2, 0),
                2);

        // The hollow is grass taken out; placing the meteorite must fill it.
        level.m_7731_(ground.m_7918_(-1, 0, -2), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(ground.m_7918_(0, 1, 1), Blocks.f_50112_.m_49966_(), 2);
        level.m_7731_(ground.m_7918_(-1, 1, 0), Blocks.f_50035_.m_49966_(), 2);
        level.m_7731_(ground.m_7918_(1, 1, -1), Blocks.f_50125_.m_49966_(), 2);
        return ground;
    }

    /** Clears the patch laid out by country again. */
    private static void clear(final ServerLevel level, final BlockPos ground) {
        // This is the same box country cleared, so nothing laid by one test is left for another.
        BlockPos.m_121940_(ground.m_7918_(-7, -4, -7), ground.m_7918_(7, 10, 7))
                .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 50));
    }

    /** What stands around a spot, mapped before, to be compared against what stands now. */
    private static Map<BlockPos, BlockState> look(final ServerLevel level, final BlockPos ground) {
        final Map<BlockPos, BlockState> seen = new LinkedHashMap<>();
        // 13 × 12 × 13 gives 2 028 positions, kept in walk order.
        BlockPos.m_121940_(ground.m_7918_(-ABOUT, -3, -ABOUT), ground.m_7918_(ABOUT, 8, ABOUT))
                .forEach(pos -> seen.put(pos.m_7949_(), level.m_8055_(pos)));
        return seen;
    }

    /** The blocks that differ from what was seen, each told relative to the ground. */
    private static List<String> changed(final ServerLevel level, final Map<BlockPos, BlockState> before,
            final BlockPos ground) {
        final List<String> changed = new ArrayList<>();
        before.forEach((pos, was) -> {
            final var now = level.m_8055_(pos);
            // This is an identity test: any state that is not the very same object counts as
            // changed.
            if (now != was) {
                changed.add(pos.m_121996_(ground).m_123344_() + ": " + was.m_60734_() + " -> " + now.m_60734_());
            }
        });
        return changed;
    }

    /**
     * The star's rules: a world event of its own, every fifteen to twenty days for a day, at night, on
     * plains and not in the sea, and a meteorite of a shell and Kairoseki around the Star Core.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theFallingStarsRules(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();

        // It is a world event of its own.
        helper.m_246336_(AkumaWorldEvents.type(FallingStarEvent.ID).isPresent(),
                "the falling star is no world event");
        // The test fails if the configured values differ from 15, 20 and 24 or the star is
        // switched off.
        helper.m_246336_(CruiseConfig.FALLING_STAR.get()
                        && CruiseConfig.FALLING_STAR_LEAST_DAYS.get() == 15
                        && CruiseConfig.FALLING_STAR_MOST_DAYS.get() == 20
                        && CruiseConfig.FALLING_STAR_STAY_HOURS.get() == 24,
                "a star does not fall every 15 to 20 days for a day");
        // Fifty draws must all fall between 15 × 24 000 = 360 000 and 20 × 24 000 = 480 000 ticks.
        for (var i = 0; i < 50; i++) {
            final var delay = FallingStarEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(delay >= 15 * 24_000L && delay <= 20 * 24_000L,
                    "the next star is in " + delay + " ticks");
        }
        // A 24-hour stay is 24 000 ticks.
        helper.m_246336_(FallingStarEvent.INSTANCE.duration(level.f_46441_) == 24_000L,
                "it lies " + FallingStarEvent.INSTANCE.duration(level.f_46441_));

        // Night runs from 13 000 to 23 000 of each day.
        helper.m_246336_(FallingStarEvent.isNight(13_000L) && FallingStarEvent.isNight(18_000L)
                        && FallingStarEvent.isNight(190_999L)
                        && !FallingStarEvent.isNight(0L) && !FallingStarEvent.isNight(6_000L)
                        && !FallingStarEvent.isNight(12_999L) && !FallingStarEvent.isNight(23_000L),
                "the night is not from 13 000 to 23 000");

        // The way of the compass an offset in x and z points to.
        for (final var wind : WINDS) {
            // Offsets are x then z. In the table, negative z is north and positive x is east.
            final var way = Whereabouts.way(Double.parseDouble(wind[0]), Double.parseDouble(wind[1]));
            helper.m_246336_(way.equals(wind[2]), wind[0] + ", " + wind[1] + " is to the " + way + ", not the "
                    + wind[2]);
        }

        // Distances are told to the nearest fifty blocks, and never as less than fifty.
        helper.m_246336_(Whereabouts.about(412.0) == 400 && Whereabouts.about(437.0) == 450
                        && Whereabouts.about(151.0) == 150 && Whereabouts.about(3.0) == 50,
                "distances are not told to the nearest fifty blocks");

        // A player is told the way and the rough distance, never the star's coordinates.
        final var told = FallingStarEvent.told(1000.5, -5000.5, new BlockPos(1283, 70, -5283)).getString();
        // The player stands 282.5 east and 282.5 north of the star's other side, so the star lies
        // north-east at √2 × 282.5 ≈ 399.5 blocks, told as 400. Checking for "5283" also catches
        // "-5283".
        helper.m_246336_(told.contains("north-east") && told.contains("400")
                        && !told.contains("1283") && !told.contains("5283"),
                "a player 283 blocks west and south of the star is told: " + told);
        // The event gives no start message of its own.
        helper.m_246336_(FallingStarEvent.INSTANCE.startMessage(null) == null,
                "the star's fall is told to all in one word, with no way from each");

        // It falls on the plains, and not in the sea or the other biomes.
        final var biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        // The first two biomes must take a star and the other three must not.
        helper.m_246336_(FallingStarEvent.land(biomes.m_246971_(Biomes.f_48202_))
                        && FallingStarEvent.land(biomes.m_246971_(Biomes.f_48203_))
                        && !FallingStarEvent.land(biomes.m_246971_(Biomes.f_48174_))
                        && !FallingStarEvent.land(biomes.m_246971_(Biomes.f_48225_))
                        && !FallingStarEvent.land(biomes.m_246971_(Biomes.f_48208_)),
                "a star falls in the sea, or not on the plains");

        // Nor does it fall where the ground lies at the sea's level.
        final var here = helper.m_177449_(new BlockPos(2, 2, 2));
        // This is the test's own x and z, at the level's sea height.
        helper.m_246336_(!FallingStarEvent.fits(level, here.m_123341_(), level.m_5736_(), here.m_123343_()),
                "a star falls where the ground is at the sea's level");

        // The Kairoseki ore is not the deepslate block the base mod no longer has.
        final var kairoseki = Meteorite.kairosekiOre();
        helper.m_246336_(kairoseki != Blocks.f_152550_,
                "the base mod has no deepslate Kairoseki ore any more");

        // Each seed draws the same meteorite: a shell around cores that never show through it, with the
        // Star Core at its middle and seventeen Kairoseki ores over the ground.
        for (final var seed : new long[]{1L, 42L, -7L, 123456789L}) {
            final var plan = Meteorite.plan(seed);

            final var above = new LinkedHashMap<Block, Integer>();
            final var bare = new ArrayList<String>();
            for (final var entry : plan.entrySet()) {
                final var ore = entry.getValue().m_60734_();
                final var at = entry.getKey();
                if (at.m_123342_() >= 0) {
                    above.merge(ore, 1, Integer::sum);
                }
                if (Meteorite.isCore(ore)) {
                    // Every one of a core block's six neighbours must be in the plan, so no core
                    // touches a place outside the meteorite. A core with several open sides is
                    // listed once per side.
                    for (final var side : Direction.values()) {
                        if (!plan.containsKey(at.m_121945_(side))) {
                            bare.add(ore + " at " + at.m_123344_());
                        }
                    }
                } else {
                    // Anything that is not a core must be one of the three shell blocks.
                    helper.m_246336_(ore == Blocks.f_50730_ || ore == Blocks.f_152597_
                                    || ore == Blocks.f_50450_,
                            "the shell holds " + ore);
                }
            }
            // Blocks with y of 0 or more count as over the ground, the middle layer included.
            // Core, Kairoseki and the three shell blocks make five kinds, hence the cap of five.
            helper.m_246336_(plan.get(BlockPos.f_121853_).m_60713_(CruiseBlocks.STAR_CORE.get())
                            && above.getOrDefault(CruiseBlocks.STAR_CORE.get(), 0) == 1
                            && above.getOrDefault(kairoseki, 0) == 17 && above.size() <= 5,
                    "seed " + seed + ", the half of the meteorite over the ground holds " + above);
            helper.m_246336_(bare.isEmpty(), "seed " + seed + ", the core shows through the shell: " + bare);
            // Map equality ignores order, so only the same positions holding the same states pass.
            helper.m_246336_(plan.equals(Meteorite.plan(seed)), "seed " + seed
                    + " does not draw the same meteorite twice");
        }

        helper.m_177412_();
    }

    /** A player in the test, made a Miner of the given level. */
    private static ServerPlayer miner(final GameTestHelper helper, final int level) {
        final var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        // In solo mode no profession is chosen; the level is set either way.
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, CruiseProfessions.MINER.get());
        }
        AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), level);
        return player;
    }

    /**
     * Lays a Star Core at a place, has the player break it, and counts the Star Fragments dropped
     * around it; anything else dropped counts a hundred.
     */
    private static int fragmentsFrom(final ServerLevel level, final BlockPos at, final ServerPlayer player) {
        // Items already lying within two blocks are removed first, so earlier drops are not
        // counted.
        final var about = new AABB(at).m_82400_(2.0);
        level.m_45976_(ItemEntity.class, about).forEach(ItemEntity::m_146870_);
        // The core is laid afresh on each call, so the same spot can be broken more than once.
        level.m_7731_(at, CruiseBlocks.STAR_CORE.get().m_49966_(), 3);

        player.f_8941_.m_9280_(at);

        var fragments = 0;
        for (final var item : level.m_45976_(ItemEntity.class, about)) {
            // Fragments count by stack size. Anything else counts 100, so a single stray drop
            // fails any check that expects exactly one.
            fragments += item.m_32055_().m_150930_(CruiseItems.STAR_FRAGMENT.get()) ? item.m_32055_().m_41613_() : 100;
            // Counted items are removed, so the next call starts empty.
            item.m_146870_();
        }
        return fragments;
    }

    /**
     * Only a Miner of 50 and more, with a diamond pickaxe or better, breaks the Star Core; it drops
     * nothing of its own, its mining entry gives a Star Fragment, and a Prospector buys the fragment.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theStarCoreIsTheMinersAlone(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final var core = CruiseBlocks.STAR_CORE.get();
        final var state = core.m_49966_();
        final var fragment = new ItemStack(CruiseItems.STAR_FRAGMENT.get());

        // It takes a Miner of 50 and more, with the right pickaxe.
        helper.m_246336_(StarCoreBlock.takes(50, true) && !StarCoreBlock.takes(49, true)
                        && !StarCoreBlock.takes(50, false) && !StarCoreBlock.takes(100, false),
                "the Star Core is not for a Miner of 50 with the pickaxe for it");

        // Its one mining entry gives one Star Fragment, to a Miner of 50, for a pickaxe, and leaves the
        // block's own drops alone.
        final var entries = MiningTable.INSTANCE.matching(state);
        helper.m_246336_(entries.size() == 1 && entries.get(0).finds().size() == 1
                        && entries.get(0).xp() == 0L,
                "the Star Core has " + entries.size() + " mining entries");
        final var find = entries.get(0).finds().get(0);
        helper.m_246336_(find.item() == fragment.m_41720_() && find.chance() == 1.0F
                        && find.min() == 1 && find.max() == 1 && find.minLevel() == 50 && find.xp() > 0L
                        && !entries.get(0).replacesDrops(),
                "the Star Core gives " + find);
        helper.m_246336_(entries.get(0).toolMatches(new ItemStack(Items.f_42390_))
                        && !entries.get(0).toolMatches(new ItemStack(Items.f_42389_)),
                "the Star Core's find is not a pickaxe's");

        // It asks for a diamond pickaxe or better.
        helper.m_246336_(state.m_60834_() && new ItemStack(Items.f_42390_).m_41735_(state)
                        && new ItemStack(Items.f_42395_).m_41735_(state)
                        && new ItemStack(CruiseItems.ENHANCED_PICKAXE.get()).m_41735_(state)
                        && !new ItemStack(Items.f_42385_).m_41735_(state)
                        && !new ItemStack(Items.f_42391_).m_41735_(state),
                "the Star Core does not ask for a diamond pickaxe");

        // It is not pushed, withstands explosions, and is kept from the Wither and from abilities.
        helper.m_246336_(state.m_60811_() == PushReaction.BLOCK
                        && core.m_7325_() >= 1_200.0F
                        && state.m_204336_(BlockTags.f_13070_) && state.m_204336_(BlockTags.f_13069_)
                        && state.m_204336_(TagKey.m_203882_(Registries.f_256747_,
                        new ResourceLocation("mineminenomi", "block_protection/core"))),
                "the Star Core is pushed, blown up, eaten by the Wither or broken by an ability");

        // It yields, slowly, only to a Miner of 50 holding a diamond pickaxe.
        final var at = helper.m_177449_(new BlockPos(2, 3, 2));
        final var diamond = new ItemStack(Items.f_42390_);
        final var silk = new ItemStack(Items.f_42390_);
        silk.m_41663_(Enchantments.f_44985_, 1);
        // The finally block takes away the core and any drops even when a check fails, so the
        // later purse checks and other tests are not disturbed.
        try {
            level.m_7731_(at, state, 3);

            // Level 49 is one below the threshold of 50.
            final var almost = miner(helper, 49);
            almost.m_21008_(InteractionHand.MAIN_HAND, diamond.m_41777_());
            helper.m_246336_(!StarCoreBlock.yieldsTo(almost, state) && state.m_60625_(almost, level, at) == 0.0F,
                    "the Star Core yields to a Miner of 49");

            final var master = miner(helper, 50);
            // The progress is checked bare-handed, then with an iron pickaxe, before the diamond
            // one.
            helper.m_246336_(state.m_60625_(master, level, at) == 0.0F, "the Star Core yields to a bare hand");
            master.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
            helper.m_246336_(state.m_60625_(master, level, at) == 0.0F, "the Star Core yields to an iron pickaxe");
            master.m_21008_(InteractionHand.MAIN_HAND, diamond.m_41777_());
            final var progress = state.m_60625_(master, level, at);
            // Progress under 0.05 a tick means breaking takes more than twenty ticks.
            helper.m_246336_(StarCoreBlock.yieldsTo(master, state) && progress > 0.0F && progress < 0.05F,
                    "the Star Core yields to a Miner of 50 by " + progress + " a tick");

            // It drops nothing of its own, with or without Silk Touch; breaking it gives one Star
            // Fragment and pays the Miner experience.
            helper.m_246336_(Block.m_49874_(state, level, at, null, master, diamond).isEmpty()
                            && Block.m_49874_(state, level, at, null, master, silk).isEmpty(),
                    "the Star Core drops something of its own");
            // The experience is read before the break, so any gain is measured.
            final var xp = AkumaProfessions.getXp(master, CruiseProfessions.MINER.get());
            final var found = fragmentsFrom(level, at, master);
            helper.m_246336_(found == 1 && level.m_8055_(at).m_60795_(),
                    "a Miner of 50 has " + found + " from the Star Core");
            helper.m_246336_(AkumaProfessions.getXp(master, CruiseProfessions.MINER.get()) > xp,
                    "the Star Fragment pays the Miner nothing");

            // Silk Touch gives the same one fragment.
            master.m_21008_(InteractionHand.MAIN_HAND, silk.m_41777_());
            // fragmentsFrom lays the core again, so this second break has a block to break.
            final var silken = fragmentsFrom(level, at, master);
            helper.m_246336_(silken == 1 && level.m_8055_(at).m_60795_(),
                    "with Silk Touch a Miner of 50 has " + silken + " from the Star Core");
        } finally {
            // The cleanup radius of 3 reaches past the 2 that fragmentsFrom sweeps.
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3.0))
                    .forEach(ItemEntity::m_146870_);
        }

        // The Prospector buys a Star Fragment for 15 000, more than Netherite Scrap fetches, though it is
        // not among his listed minerals.
        final var seller = miner(helper, 50);
        final var worth = MineralPrice.worth(level, fragment);
        helper.m_246336_(worth == 15_000L && worth > 12_000L
                        && Wares.MINERALS.buys(level, fragment) && fragment.m_204117_(MineralPrice.GOODS_TAG),
                "the Prospector takes a Star Fragment for " + worth);
        helper.m_246336_(Market.offer(seller, Wares.MINERALS, fragment)
                        > Market.offer(seller, Wares.MINERALS, new ItemStack(Items.f_42419_)),
                "a Star Fragment sells for no more than Netherite Scrap");
        // It is bought through the goods tag, not through the listed minerals.
        helper.m_246336_(!MineralPrice.minerals().containsKey(fragment.m_41720_()),
                "the Star Fragment is on the Prospector's stall and in his orders");

        // A Prospector's smallest purse pays the most a Star Fragment may fetch.
        final var prospector = new ProspectorEntity(CruiseEntities.PROSPECTOR.get(), level);
        // The purse must be exactly 20 000 and cover 15 000 times the factor at 100, rounded, so
        // that factor may be at most 20 000 / 15 000, about 1.333; a higher factor fails this
        // check.
        final var dearest = Math.round(15_000.0 * Market.merchantFactor(100));
        helper.m_246336_(prospector.smallestPurse() >= dearest && prospector.smallestPurse() == 20_000L,
                "a Prospector may come with " + prospector.smallestPurse() + " Belly, and a Star Fragment fetches up to " + dearest);
        helper.m_177412_();
    }

    /**
     * Putting a meteorite down only replaces blocks that give way, remembering the ground cover under
     * it; taking it away gives back what it took, except where its blocks were mined or built over.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "falling_star")
    public static void theMeteoriteIsOnlyAddedAndTakenAway(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final var ground = country(helper, 250);
        try {
            final var middle = ground.m_7494_();
            final var before = look(level, ground);

            // Put the meteorite down over the middle.
            final var placed = Meteorite.place(level, middle, 42L);
            final var put = new LinkedHashMap<Block, Integer>();
            var grass = 0;
            for (final var block : placed) {
                final var was = before.get(block.pos());
                // Ground cover is not replaced. It keeps its state, its entry records dirt as put,
                // and something of the meteorite must stand on it.
                if (Meteorite.isCover(block.was())) {
                    // Ground cover is remembered as it was and stays in place, with the meteorite on it.
                    helper.m_246336_(was == block.was() && level.m_8055_(block.pos()) == was
                                    && block.put() == Blocks.f_50493_ && !level.m_8055_(block.pos().m_7494_()).m_60795_(),
                            "the ground remembered at " + block.pos().m_121996_(ground).m_123344_() + " is " + was);
                    grass++;
                    continue;
                }
                // Every other block of it took the place of one that gives way, and stands as put.
                helper.m_246336_(was != null && Meteorite.gives(was) && was == block.was()
                                && level.m_8055_(block.pos()).m_60713_(block.put()),
                        "a block of the meteorite took the place of " + was + " at " + block.pos().m_121996_(ground).m_123344_());
                put.merge(block.put(), 1, Integer::sum);
            }
            // At least 15 cover blocks must lie under the meteorite and be remembered.
            helper.m_246336_(grass >= 15, "only " + grass + " blocks of the ground under the meteorite are remembered");
            // Nothing that does not give way was changed.
            final var solidChanged = before.entrySet().stream()
                    .filter(entry -> !Meteorite.gives(entry.getValue()) && level.m_8055_(entry.getKey()) != entry.getValue())
                    .count();
            helper.m_246336_(solidChanged == 0, solidChanged + " blocks of the ground were changed");
            // The step stays, the ground under the middle is still grass, the hollow is filled, and the
            // upper half of the rose bush is gone.
            helper.m_246336_(level.m_8055_(ground.m_7918_(2, 1, 0)).m_60713_(Blocks.f_50493_)
                            && level.m_8055_(ground).m_60713_(Blocks.f_50440_)
                            && !level.m_8055_(ground.m_7918_(-1, 0, -2)).m_60795_()
                            && level.m_8055_(ground.m_7918_(2, 3, 0)).m_60795_(),
                    "the step is gone, the ground under the middle is not grass, the hollow was left open, or half a rose bush stands over the meteorite");

            // How many blocks of it were put down, of which kinds, and which plants they replaced.
            final var ofIt = placed.stream().filter(Meteorite::isOfIt).count();
            // Plants are replaced blocks that were neither air nor cover. Country laid five such
            // blocks: the flower, the fern, the snow and both halves of the rose bush.
            final var plants = placed.stream().filter(b -> !b.was().m_60795_() && !Meteorite.isCover(b.was()))
                    .map(b -> b.was().m_60734_().toString()).toList();
            // The expected counts hold only for seed 42 and this patch. With blocks that do not
            // give way left alone, only 11 Kairoseki go down, not the 17 over the ground in the
            // plan.
            helper.m_246336_(ofIt >= 45
                            && put.getOrDefault(CruiseBlocks.STAR_CORE.get(), 0) == 1
                            && put.getOrDefault(Meteorite.kairosekiOre(), 0) == 11
                            && put.getOrDefault(Blocks.f_152474_, 0) == 2
                            && put.getOrDefault(Blocks.f_152467_, 0) == 2
                            && put.getOrDefault(Blocks.f_152479_, 0) == 2
                            && level.m_8055_(middle).m_60713_(CruiseBlocks.STAR_CORE.get())
                            && put.getOrDefault(Blocks.f_50016_, 0) == 1
                            && plants.size() == 5,
                    ofIt + " blocks were put down: " + put + ", in the place of plants " + plants);

            // It reads back from its saved data as it was put down.
            final var read = Meteorite.read(level, Meteorite.write(placed));
            // The data written and read back must equal the placed list exactly.
            helper.m_246336_(read.equals(placed), "the meteorite does not come back from an event's data as it was put down");

            // Mine one ore, build over one block of the shell, and turn two spots of grass to dirt.
            final var mined = placed.stream().filter(b -> b.put() == Meteorite.kairosekiOre()).findFirst().orElseThrow().pos();
            // The built-over block is a shell block above the middle, so a solid block stands
            // where the meteorite was.
            final var built = placed.stream().filter(b -> b.put() == Blocks.f_50730_ && b.pos().m_123342_() > middle.m_123342_())
                    .findFirst().orElseThrow().pos();
            level.m_7731_(mined, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(built, Blocks.f_50705_.m_49966_(), 3);
            // The grass under the middle and one spot beside it become dirt; taking the meteorite
            // away must restore the grass.
            level.m_7731_(ground, Blocks.f_50493_.m_49966_(), 2);
            level.m_7731_(ground.m_7918_(1, 0, 1), Blocks.f_50493_.m_49966_(), 2);

            // Taking it away skips the two changed blocks, leaves the built one and gives the grass back.
            final var removed = Meteorite.remove(level, placed);
            // The mined ore and the built-over shell block are no longer as put, so they are not
            // taken away and not counted.
            helper.m_246336_(removed == ofIt - 2,
                    removed + " blocks were taken away of " + ofIt + ", two of them gone before");

            // Only the built-over block may still differ from the first look. The two spots turned
            // to dirt must be grass again.
            final var changed = changed(level, before, ground);
            helper.m_246336_(changed.size() == 1 && level.m_8055_(built).m_60713_(Blocks.f_50705_)
                            && level.m_8055_(ground).m_60713_(Blocks.f_50440_),
                    "once the meteorite is gone the place differs by " + changed);

            // Both halves of the rose bush must be back, the upper one included, which placing had
            // removed.
            helper.m_246336_(level.m_8055_(ground.m_7918_(0, 1, 1)).m_60713_(Blocks.f_50112_)
                            && level.m_8055_(ground.m_7918_(-1, 1, 0)).m_60713_(Blocks.f_50035_)
                            && level.m_8055_(ground.m_7918_(1, 1, -1)).m_60713_(Blocks.f_50125_)
                            && level.m_8055_(ground.m_7918_(2, 2, 0)).m_60713_(Blocks.f_50357_)
                            && level.m_8055_(ground.m_7918_(2, 3, 0)).m_60713_(Blocks.f_50357_),
                    "the flower, the fern, the snow or the rose bush did not come back");
        } finally {
            // The patch is cleared even when a check fails.
            clear(level, ground);
        }
        helper.m_177412_();
    }

    /**
     * A star said to fall under a crown of leaves is put down on open ground beside it, lies a day, is
     * rumoured of, and once ended, or kept and cleaned away, leaves the place as it was.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "falling_star_day")
    public static void aStarFallsLiesADayAndIsGone(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final var ground = country(helper, 280);
        try {
            // A crown of leaves over part of the patch.
            for (var dx = 3; dx <= 5; dx++) {
                for (var dz = 3; dz <= 5; dz++) {
                    // The 3 × 3 crown of leaves sits six above the ground over offsets 3 to 5, and
                    // the first look includes it.
                    level.m_7731_(ground.m_7918_(dx, 6, dz), Blocks.f_50050_.m_49966_(), 2);
                }
            }
            final var before = look(level, ground);

            // Said to fall under the crown, it is set down on open ground beside it.
            final var said = ground.m_7918_(3, 0, 3);
            final var open = FallingStarEvent.openGround(level, said);
            // The spot said lies under the crown, so the star must be moved to open ground at (-1,
            // 0, -1).
            helper.m_246336_(open != null && open.equals(ground.m_7918_(-1, 0, -1)), "said to fall under a crown of leaves, the star lies at "
                    + (open == null ? "nowhere" : open.m_121996_(ground).m_123344_()));
            final var event = AkumaWorldEvents.startAt(level, FallingStarEvent.INSTANCE, said,
                    FallingStarEvent.write(new CompoundTag(), 7L)).orElseThrow();
            // The middle is one above the open ground, and the event lasts 24 000 ticks.
            helper.m_246336_(FallingStarEvent.isPlaced(event) && FallingStarEvent.middle(event).equals(open.m_7494_())
                            && event.endTime() - event.startTime() == 24_000L,
                    "the star is put down " + FallingStarEvent.isPlaced(event) + ", lasts " + (event.endTime() - event.startTime()));

            // Its meteorite stands as put, with the Star Core at the middle.
            final var placed = FallingStarEvent.blocks(level, event);
            // Seed 7 is used here, so at least 40 blocks are expected, not the 45 of seed 42.
            helper.m_246336_(placed.stream().filter(Meteorite::isOfIt).count() >= 40
                            && level.m_8055_(FallingStarEvent.middle(event)).m_60713_(CruiseBlocks.STAR_CORE.get())
                            && placed.stream().filter(Meteorite::isOfIt)
                            .allMatch(b -> level.m_8055_(b.pos()).m_60713_(b.put())),
                    "its meteorite is of " + placed.stream().filter(Meteorite::isOfIt).count() + " blocks");

            // Nothing that does not give way was changed, the tree included.
            final var solidChanged = before.entrySet().stream()
                    .filter(entry -> !Meteorite.gives(entry.getValue()) && level.m_8055_(entry.getKey()) != entry.getValue())
                    .count();
            helper.m_246336_(solidChanged == 0, solidChanged + " blocks of the ground or of the tree were changed");

            // The rumour keeps the coordinates to itself, and there are warning and end messages.
            FallingStarEvent.INSTANCE.tick(level, event);
            final var rumour = FallingStarEvent.INSTANCE.rumour(event).getString();
            // The rumour is read after a tick and must not hold the ground's x coordinate.
            helper.m_246336_(!rumour.isEmpty() && !rumour.contains(String.valueOf(ground.m_123341_()))
                            && FallingStarEvent.INSTANCE.warningMessage(event) != null
                            && FallingStarEvent.INSTANCE.endMessage(event) != null,
                    "the barkeepers say: " + rumour);

            // Once ended, the place is as it was.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id()), "the star could not be ended");
            final var left = changed(level, before, ground);
            helper.m_246336_(left.isEmpty(), "once the day is over the place differs by " + left);

            // A meteorite kept for later is saved, and cleaned away once its ground is loaded.
            final var second = AkumaWorldEvents.startAt(level, FallingStarEvent.INSTANCE, said,
                    FallingStarEvent.write(new CompoundTag(), 8L)).orElseThrow();
            final var kept = FallingStarEvent.blocks(level, second);
            final var stars = FallenStars.of(level.m_7654_());
            // The count is read before keeping, since others may already be waiting.
            final var waiting = stars.waiting();
            stars.keep(kept);
            // The kept meteorite must add one both live and after a save and load.
            helper.m_246336_(stars.waiting() == waiting + 1
                            && FallenStars.load(stars.m_7176_(new CompoundTag())).waiting() == waiting + 1
                            && FallenStars.loaded(level, kept),
                    "a meteorite kept is not kept, or not saved");
            // Cleaning must return at least one, empty the queue and leave the place as first
            // seen.
            helper.m_246336_(stars.clean(level) >= 1 && stars.waiting() == 0
                            && changed(level, before, ground).isEmpty(),
                    "a meteorite kept was not taken away once its ground was there: " + changed(level, before, ground));

            // Ending a star already cleaned away changes nothing.
            AkumaWorldEvents.stop(level.m_7654_(), second.id());
            // The second star was already cleaned away, so ending it must change nothing.
            helper.m_246336_(changed(level, before, ground).isEmpty(),
                    "ending a star already taken away changed the place");
        } finally {
            // A copy is iterated, so stopping events while walking it cannot disturb the walk.
            List.copyOf(AkumaWorldEvents.running(level.m_7654_(), FallingStarEvent.INSTANCE))
                    .forEach(ran -> AkumaWorldEvents.stop(level.m_7654_(), ran.id()));
            // The patch is cleared even when a check fails.
            clear(level, ground);
        }
        helper.m_177412_();
    }

}
