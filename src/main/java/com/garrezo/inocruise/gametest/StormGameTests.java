/*
 * Runs game tests for the sea storm world event. The first checks its config, timing, reach, fish
 * boost and messages. The second builds a walled pool high in the air and watches which boats the
 * storm wears down. The third searches for deep ocean and checks where a storm is placed. The
 * first two stop any running storm through clear, then start their own with
 * AkumaWorldEvents.startAt. They force it from brewing to raging by writing the current time into
 * its Breaks tag and ticking it, and stop it in a finally block so a failed check leaves no storm
 * running.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.storm.SeaStorm;
import com.garrezo.inocruise.storm.StormEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * Game tests for the storm at sea: its rules and forecasts, which boats it batters, how its
 * waves and lightning fall, and where over the sea it breaks.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class StormGameTests {
    private StormGameTests() {}

    /** The template the tests run in. */
    private static final String FLOOR = "empty";
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Stops every storm that is running. */
    private static void clear(ServerLevel level) {
        // Copies the running storms into a list first, so the loop does not walk the collection
        // that stopping an event may change.
        List.copyOf(AkumaWorldEvents.running(level.m_7654_(), StormEvent.INSTANCE))
                .forEach(old -> AkumaWorldEvents.stop(level.m_7654_(), old.id()));
    }

    /** Spawns a dinghy hull of the given wood, launched with plating fitted if asked. */
    private static HullBoatEntity hull(GameTestHelper helper, BlockPos at, HullBoatEntity.Hull wood, boolean plated) {
        ServerLevel level = helper.m_177100_();
        // The boat is centred on the block by adding 0.5 to x and z, and is always built with the
        // dinghy pattern.
        HullBoatEntity boat = new HullBoatEntity(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, wood,
                HullBoatEntity.Pattern.DINGHY);
        if (plated) {
            // Plating is fitted on a dinghy item of the same wood, and that stack is handed to
            // launchedBy with a spawned player. This is how a hull comes to carry the module; the
            // storm test later checks it with has(PLATING).
            ItemStack from = HullModule.PLATING.fitOn(new ItemStack(CruiseItems.boat(wood, HullBoatEntity.Pattern.DINGHY)));
            boat.launchedBy(ConcertGameTests.player(helper, at), from);
        }
        // The boat is added to the world only after launchedBy, so it enters the level already
        // plated.
        level.m_7967_(boat);
        return boat;
    }

    /** The storm's registration, config, reach, fish boost, and what is told of it. */
    @GameTest(m_177046_ = FLOOR)
    public static void theStormsRules(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        helper.m_246336_(AkumaWorldEvents.type(StormEvent.ID).isPresent(),
                "the storm at sea is no world event");
        // Ticks follow from 24,000 per day and 1,000 per hour. Twelve warning hours give the
        // 12,000 brewing ticks.
        helper.m_246336_(CruiseConfig.STORM.get()
                        && CruiseConfig.STORM_LEAST_DAYS.get() == 4
                        && CruiseConfig.STORM_MOST_DAYS.get() == 7
                        && CruiseConfig.STORM_LEAST_HOURS.get() == 4
                        && CruiseConfig.STORM_MOST_HOURS.get() == 6
                        && CruiseConfig.STORM_WARNING_HOURS.get() == 12
                        && StormEvent.brewing() == 12_000L,
                "a storm does not break every 4 to 7 days, for 4 to 6 hours, half a day after the Barometer knew");

        // Fifty draws from the level's random source sample the spread of both rolls. 4 to 7 days
        // is 96,000 to 168,000 ticks. The whole run is the 12,000 brewing ticks plus 4 to 6 hours
        // (4,000 to 6,000), so 16,000 to 18,000.
        for (int i = 0; i < 50; i++) {
            long delay = StormEvent.INSTANCE.nextStartDelay(level.f_46441_);
            long whole = StormEvent.INSTANCE.duration(level.f_46441_);
            helper.m_246336_(delay >= 96_000L && delay <= 168_000L && whole >= 16_000L && whole <= 18_000L,
                    "the next storm is in " + delay + " ticks, for " + whole);
        }

        // All three messages return null when given no player, which the test takes to mean the
        // storm is announced to everyone rather than to one player.
        helper.m_246336_(StormEvent.INSTANCE.startMessage(null) == null
                        && StormEvent.INSTANCE.endMessage(null) == null
                        && StormEvent.INSTANCE.warningMessage(null) == null,
                "a storm is told to everyone on the server");

        // Full strength out to a hundred blocks, falling off over its last twenty-four.
        BlockPos middle = new BlockPos(1000, 63, -2000);
        // Strength is measured from the block centre and falls linearly from 76 to 100 blocks. At
        // 88 blocks it is (100 − 88) / 24 = 0.5. At 40,40 the distance is about 56.6, still full.
        // At 60,60 it is about 84.85, giving (100 − 84.85) / 24 ≈ 0.631. 110 blocks due south is
        // outside.
        helper.m_246336_(SeaStorm.strength(middle, 1000.5, -1999.5) == 1.0F
                        && SeaStorm.strength(middle, 1076.5, -1999.5) == 1.0F
                        && Math.abs(SeaStorm.strength(middle, 1088.5, -1999.5) - 0.5F) < 1.0e-4F
                        && SeaStorm.strength(middle, 1100.5, -1999.5) == 0.0F
                        && SeaStorm.strength(middle, 1000.5, -1890.0) == 0.0F
                        && SeaStorm.strength(middle, 1040.5, -1959.5) == 1.0F
                        && Math.abs(SeaStorm.strength(middle, 1060.5, -1939.5) - 0.631F) < 0.01F,
                "the storm does not reach a hundred blocks, falling over its last twenty-four");

        // Rare catches that summon nothing bite three times as often in a storm; the rest,
        // beasts included, as usual.
        int rare = 0;
        for (FishingEntry entry : FishingTable.INSTANCE.getEntries()) {
            float boost = SeaStorm.fishBoost(entry);
            // The expected boost is 3 for an entry that summons nothing and whose chance is at
            // most 0.15, and 1 for every other entry.
            helper.m_246336_(boost == (entry.summons() == null && entry.chance() <= 0.15f ? 3.0f : 1.0f),
                    entry.id() + " bites " + boost + " times as often in a storm");
            rare += boost > 1.0f ? 1 : 0;
        }
        // At least eight rare entries must be boosted, and at least one summoning entry must stay
        // at 1, so the table really exercises both branches.
        helper.m_246336_(rare >= 8 && FishingTable.INSTANCE.getEntries().stream()
                        .anyMatch(entry -> entry.summons() != null && SeaStorm.fishBoost(entry) == 1.0f),
                "only " + rare + " fish are stirred up by a storm, or a beast is");

        // A storm that has just started brews for half a day before it breaks.
        BlockPos pos = new BlockPos(150_000, level.m_5736_(), 150_000);
        clear(level);
        WorldEvent event = AkumaWorldEvents.startAt(level, StormEvent.INSTANCE, pos, new CompoundTag()).orElseThrow();
        try {
            long now = level.m_46467_();
            // Right after starting, the storm is not raging. It breaks exactly 12,000 ticks after
            // its start, and StormEvent.at finds nothing at its centre while it brews.
            helper.m_246336_(!StormEvent.isRaging(event)
                            && StormEvent.breaksAt(event) == event.startTime() + 12_000L
                            && StormEvent.at(level, pos) == null
                            && event.endTime() - event.startTime() >= 16_000L,
                    "a storm that has just begun to brew is told as raging, or breaks at once");

            // The Barometer's forecast of a brewing storm 400 blocks to the north-east.
            String brewing = StormEvent.forecast(event, pos.m_123341_() - 282.5, pos.m_123343_() + 283.5, now).getString();
            helper.m_246336_(brewing.contains("brewing") && brewing.contains("north-east")
                            && brewing.contains("400") && brewing.contains("10 minutes") && !brewing.contains("150"),
                    "of a storm brewing 400 blocks to the north-east the Barometer says: " + brewing);

            // A tick before its time leaves it brewing, and the rumours say so.
            StormEvent.INSTANCE.tick(level, event);
            helper.m_246336_(!StormEvent.isRaging(event), "the storm broke before its time");
            String rumour = StormEvent.INSTANCE.rumour(event).getString();
            helper.m_246336_(rumour.contains("brewing") && !rumour.contains("150"),
                    "of a storm that brews the barkeepers say: " + rumour);

            // Set it to break now.
            event.data().m_128356_("Breaks", now);
            StormEvent.INSTANCE.tick(level, event);
            // Once raging, at finds the storm at its centre and 99 blocks east, but not 101 blocks
            // east. This matches the hundred-block reach checked above.
            helper.m_246336_(StormEvent.isRaging(event) && StormEvent.at(level, pos) == event
                            && StormEvent.at(level, pos.m_7918_(99, 0, 0)) == event
                            && StormEvent.at(level, pos.m_7918_(101, 0, 0)) == null,
                    "the storm that broke is not found where it rages");
            String raging = StormEvent.forecast(event, pos.m_123341_() - 282.5, pos.m_123343_() + 283.5, now).getString();
            // A point 20 blocks east of the centre is well inside the hundred-block reach, so the
            // forecast there reports being in the storm.
            String inIt = StormEvent.forecast(event, pos.m_123341_() + 20.5, pos.m_123343_() + 0.5, now).getString();
            String told = StormEvent.told(pos.m_123341_() - 282.5, pos.m_123343_() + 283.5, event).getString();
            helper.m_246336_(raging.contains("rages") && raging.contains("north-east") && raging.contains("400")
                            && inIt.contains("in the storm")
                            && told.contains("north-east") && told.contains("400") && !told.contains("150")
                            && !raging.contains("150"),
                    "of a storm that rages: \"" + raging + "\", in it: \"" + inIt + "\", told: \"" + told + "\"");

            helper.m_246336_(StormEvent.INSTANCE.rumour(event).getString().contains("raging"),
                    "the barkeepers still say it brews");
        } finally {
            // Stopped in finally so a failed assertion still leaves no storm running.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
        helper.m_177412_();
    }

    /** Which boats a storm batters, and how its waves and lightning fall on them. */
    @GameTest(m_177046_ = "empty", m_177043_ = "sea_storm")
    public static void aStormBattersWhatSailsInIt(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A walled pool of water high in the air, away from any sea.
        BlockPos pool = helper.m_177449_(new BlockPos(2, 270, 2));
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                level.m_7731_(pool.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_(), 2);
                // The outer ring, where the larger of |dx| and |dz| is 4, becomes wall. The 7 by 7
                // inside is water, on a full 9 by 9 floor one block lower.
                level.m_7731_(pool.m_7918_(dx, 0, dz),
                        (Math.max(Math.abs(dx), Math.abs(dz)) == 4 ? Blocks.f_50069_ : Blocks.f_49990_).m_49966_(), 2);
            }
        }
        // The box reaches 12 blocks past the pool block. It is used to count lightning bolts and
        // to find entities to remove afterwards.
        AABB about = new AABB(pool).m_82400_(12.0);

        clear(level);
        WorldEvent event = null;
        try {
            // The five hulls sit at the pool's centre and four inner corners, and the vanilla boat
            // at its north edge, all one block up on the water.
            HullBoatEntity bare = hull(helper, pool.m_7918_(-2, 1, -2), HullBoatEntity.Hull.REINFORCED, false);
            HullBoatEntity kuuigosu = hull(helper, pool.m_7918_(2, 1, -2), HullBoatEntity.Hull.KUUIGOSU, false);
            HullBoatEntity plated = hull(helper, pool.m_7918_(-2, 1, 2), HullBoatEntity.Hull.REINFORCED, true);
            HullBoatEntity burning = hull(helper, pool.m_7918_(2, 1, 2), HullBoatEntity.Hull.BURNING, false);
            HullBoatEntity adam = hull(helper, pool.m_7918_(0, 1, 0), HullBoatEntity.Hull.ADAM, false);
            Boat plain = new Boat(level, pool.m_123341_() + 0.5, pool.m_123342_() + 1, pool.m_123343_() - 2.5);
            level.m_7967_(plain);

            // Bare weak hulls and the vanilla boat are battered; plated and strong hulls are not.
            helper.m_246336_(SeaStorm.batters(bare) && SeaStorm.batters(kuuigosu) && SeaStorm.batters(plain)
                            && !SeaStorm.batters(plated) && !SeaStorm.batters(burning) && !SeaStorm.batters(adam)
                            && plated.has(HullModule.PLATING),
                    "the storm does not batter the bare weak hulls and the vanilla boat alone");

            event = AkumaWorldEvents.startAt(level, StormEvent.INSTANCE, pool, new CompoundTag()).orElseThrow();
            StormEvent.INSTANCE.tick(level, event);
            // While brewing, no boat is yet counted as in the storm.
            helper.m_246336_(!bare.isInStorm() && !adam.isInStorm(),
                    "a storm that brews slows the boats");
            event.data().m_128356_("Breaks", level.m_46467_());
            StormEvent.INSTANCE.tick(level, event);
            // After the forced break, plated and strong hulls count as in the storm too, even
            // though they are not battered.
            helper.m_246336_(StormEvent.isRaging(event) && bare.isInStorm() && adam.isInStorm() && plated.isInStorm(),
                    "in a storm that rages the Carpenter's boats do not labour");

            // Boats with nobody aboard take no blows from the storm's ticks.
            for (int i = 0; i < 100; i++) {
                StormEvent.INSTANCE.tick(level, event);
            }
            helper.m_246336_(bare.getTimbers() == 3 && plain.m_6084_(),
                    "a boat with nobody aboard was battered: " + bare.getTimbers() + " blows left");

            // Blows struck directly still count.
            StormEvent.blow(level, bare);
            helper.m_246336_(bare.getTimbers() == 2 && !bare.isWrecked(),
                    "a wave left a bare Reinforced hull " + bare.getTimbers() + " blows of three");
            StormEvent.blow(level, bare);
            StormEvent.blow(level, bare);
            helper.m_246336_(bare.isWrecked(), "three waves did not break a bare Reinforced hull");
            // The vanilla boat survives two blows and is gone after the third, matching the three
            // timbers of a bare Reinforced hull.
            StormEvent.blow(level, plain);
            StormEvent.blow(level, plain);
            helper.m_246336_(plain.m_6084_(), "two waves broke a vanilla boat");
            StormEvent.blow(level, plain);
            helper.m_246336_(!plain.m_6084_(), "three waves did not break a vanilla boat");

            // Lightning does not fall over a pool that is no sea.
            helper.m_246336_(!StormEvent.flash(level, pool) && level.m_45976_(LightningBolt.class, about).isEmpty(),
                    "lightning fell on a pool high over the ground, which is no sea");

            // Only one in a boat, under the open sky, who can be hurt, is exposed.
            ServerPlayer sailor = ConcertGameTests.player(helper, pool.m_7494_());
            sailor.m_143403_(GameType.SURVIVAL);
            helper.m_246336_(!SeaStorm.exposed(sailor),
                    "one who stands in the air over a pool is on the water");
            helper.m_246336_(sailor.m_7998_(adam, true) && SeaStorm.exposed(sailor),
                    "one in a boat under the open sky is not exposed");
            // A block four above the pool roofs the boat, then is cleared again before the next
            // check.
            level.m_7731_(pool.m_6630_(4), Blocks.f_50069_.m_49966_(), 2);
            helper.m_246336_(!SeaStorm.exposed(sailor), "one in a boat under a roof is exposed");
            level.m_7731_(pool.m_6630_(4), Blocks.f_50016_.m_49966_(), 2);
            sailor.m_143403_(GameType.CREATIVE);
            helper.m_246336_(!SeaStorm.exposed(sailor), "one no blow can hurt is exposed");
            sailor.m_143403_(GameType.SURVIVAL);

            // A direct strike must produce exactly one bolt yet leave the sailor unburnt and no
            // fire blocks anywhere around the pool.
            StormEvent.strike(level, sailor);
            helper.m_246336_(level.m_45976_(LightningBolt.class, about).size() == 1
                            && sailor.m_20094_() <= 0
                            && BlockPos.m_121990_(pool.m_7918_(-5, -1, -5), pool.m_7918_(5, 4, 5))
                            .noneMatch(at -> level.m_8055_(at).m_60734_() instanceof BaseFireBlock),
                    "a strike set its player or the place on fire, or was not seen");

            // Six hundred ticks with the sailor aboard leave the Adam hull whole.
            for (int i = 0; i < 600; i++) {
                StormEvent.INSTANCE.tick(level, event);
            }
            helper.m_246336_(adam.getTimbers() == 10 && !adam.isWrecked(),
                    "ten minutes of storm took blows off an Adam hull: " + adam.getTimbers() + " left");

            // The sailor is moved to the Kuuigosu boat, a battered hull with four timbers, which
            // has to wreck within 600 ticks with someone aboard.
            sailor.m_8127_();
            helper.m_246336_(sailor.m_7998_(kuuigosu, true), "the sailor could not board the Kuuigosu boat");
            int blowsBefore = kuuigosu.getTimbers();
            // The loop stops once the hull is wrecked, so no more ticks run against a broken boat.
            for (int i = 0; i < 600 && !kuuigosu.isWrecked(); i++) {
                StormEvent.INSTANCE.tick(level, event);
            }
            helper.m_246336_(blowsBefore == 4 && kuuigosu.isWrecked(),
                    "ten minutes of storm with somebody aboard left a bare Kuuigosu hull "
                            + kuuigosu.getTimbers() + " blows of four");

            // Once the storm is stopped, the boats are no longer in it.
            sailor.m_8127_();
            // stop returns true for the running storm, after which no boat counts as in the storm.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id())
                            && !adam.isInStorm() && !plated.isInStorm(),
                    "the storm over, the boats still labour");
        } finally {
            // If the test failed before stop succeeded, this stops the storm. Otherwise this
            // second stop is harmless.
            if (event != null) {
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
            }
            // Every entity in the box except players is removed, including the boats and any bolt.
            level.m_6443_(Entity.class, about, entity -> !(entity instanceof ServerPlayer))
                    .forEach(Entity::m_146870_);
            // The box runs from the floor to four blocks above the pool, covering the walls, water
            // and the roof block, and turns it all back to air.
            BlockPos.m_121940_(pool.m_7918_(-4, -1, -4), pool.m_7918_(4, 4, 4))
                    .forEach(at -> level.m_7731_(at, Blocks.f_50016_.m_49966_(), 50));
        }
        helper.m_177412_();
    }

    /**
     * A storm is placed over open sea at sea level, 150 to 450 blocks from its player. Passes
     * without testing when no deep ocean lies within 6000 blocks.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "sea_storm_place")
    public static void aStormBreaksOverTheSea(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // Find the nearest deep ocean.
        BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // The search starts one block below sea level above the grid.
        BlockPos from = new BlockPos(here.m_123341_(), level.m_5736_() - 1, here.m_123343_());
        // Searches up to 6,000 blocks out, sampling every 64 blocks both across and up, for the
        // first biome in the tag. A null result means none was found.
        Pair<BlockPos, Holder<Biome>> ocean = level.m_215069_(
                biome -> biome.m_203656_(BiomeTags.f_207602_), from, 6000, 64, 64);
        // Without such an ocean this world cannot test placement, so the test logs it and passes.
        if (ocean == null) {
            LOGGER.info("[storm] no deep ocean within 6000 blocks of the grid: where a storm breaks is not tested on this world");
            helper.m_177412_();
            return;
        }
        // Count how many of sixteen points 300 blocks around it are over the sea.
        BlockPos sea = new BlockPos(ocean.getFirst().m_123341_(), level.m_5736_(), ocean.getFirst().m_123343_());
        int open = 0;
        // Sixteen points at steps of π/8 (22.5 degrees), each 300 blocks out and rounded to whole
        // blocks. They measure how much open water surrounds the found ocean.
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            if (StormEvent.overTheSea(level,
                    sea.m_123341_() + (int) Math.round(Math.cos(angle) * 300),
                    sea.m_123343_() + (int) Math.round(Math.sin(angle) * 300))) {
                open++;
            }
        }
        // The player is put at the ocean point, so findPlace searches from there.
        ServerPlayer player = ConcertGameTests.player(helper, sea);
        int found = 0;
        // Thirty fixed seeds make the placement attempts repeatable. An empty result is skipped
        // and only places actually found are checked.
        for (long seed = 1L; seed <= 30L; seed++) {
            Optional<BlockPos> place = StormEvent.INSTANCE.findPlace(level, player,
                    RandomSource.m_216335_(seed), new CompoundTag());
            if (place.isEmpty()) {
                continue;
            }
            BlockPos at = place.get();
            // The distance is horizontal only, because the player's y is replaced with the place's
            // y. The 149 to 451 range leaves a block of slack on the 150 to 450 rule.
            double far = Math.sqrt(at.m_123331_(new BlockPos(player.m_146903_(), at.m_123342_(), player.m_146907_())));
            helper.m_246336_(StormEvent.overTheSea(level, at.m_123341_(), at.m_123343_())
                            && SeaSpots.openOcean(level, at.m_123341_(), at.m_123343_())
                            && at.m_123342_() == level.m_5736_()
                            && far >= 149.0 && far <= 451.0,
                    "a storm breaks at " + at.m_123344_() + ", " + (int) far + " blocks from its player");
            found++;
        }
        LOGGER.info("[storm] the nearest deep ocean is {} blocks from the grid, {} of 16 points about it a place for a storm; of 30 tries {} found one",
                (int) Math.sqrt(sea.m_123331_(new BlockPos(from.m_123341_(), sea.m_123342_(), from.m_123343_()))),
                open, found);
        // The test only fails when at least four of the sixteen points were open sea and still no
        // seed found a place, so a small patch of ocean does not make it fail.
        helper.m_246336_(found > 0 || open < 4,
                "with open sea about it (" + open + " of 16 points), no storm found a place in 30 tries");
        helper.m_177412_();
    }

}
