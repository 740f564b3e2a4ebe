/*
 * Runs three game tests against the migration world event. The first checks its configuration,
 * schedule, species, habitats, rare-variant odds, stored state and player messages. The second
 * builds a grass floor high above the test origin, starts migrations there, and follows creatures
 * as they settle, are caught, killed or vanish, and as the event ends. The third asks the event to
 * pick places near a player and checks each pick. Helpers make a Hunter player, start a migration
 * straight from a written tag, and call fill until a count is met; the tests that start migrations
 * stop them in finally blocks.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.migration.Migration;
import com.garrezo.inocruise.migration.MigrationEvent;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Game tests of the migration world event: its rules, how its creatures settle and are caught,
 * and where it comes.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MigrationGameTests {

    /**
     * Name of the structure template given to each test; with prefixing turned off on the class,
     * it is used without the class name in front.
     */
    private static final String FLOOR = "empty";
    /**
     * Used only by the place test, to log how many sampled points were homes and what was found.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Never instantiated; every member is static and reached through the test annotations.
     */
    private MigrationGameTests() {
    }

    /** A player at the given position who is a Hunter of the given level. */
    private static ServerPlayer hunter(GameTestHelper helper, BlockPos at, int hunterLevel) {
        // The player itself comes from the concert tests' helper, at the given position.
        ServerPlayer player = ConcertGameTests.player(helper, at);
        // Hunter is chosen only when the mode is not SOLO; in SOLO mode the level is set without
        // choosing first.
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, CruiseProfessions.HUNTER.get());
        }
        // Setting the level afterwards lets callers ask for a strong Hunter (50 in the settling
        // test) or a novice (1 for the second player and in the place test).
        AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), hunterLevel);
        return player;
    }

    /** Starts a migration of the given creature at a position, outside the usual schedule. */
    private static WorldEvent migration(ServerLevel level, BlockPos pos,
                                          EntityType<?> creature, int creatures) {
        // Creature and count are written into a fresh tag, which startAt passes to the event as
        // its data.
        CompoundTag data = Migration.write(new CompoundTag(), creature, creatures);
        // orElseThrow turns a refused start into a NoSuchElementException, so the test fails at
        // once rather than carrying on with no event.
        return AkumaWorldEvents.startAt(level, MigrationEvent.INSTANCE, pos, data).orElseThrow();
    }

    /**
     * Whether the creature's class, or one of its superclasses below CatchableCreature,
     * declares getRareVariantChance.
     */
    private static boolean hasARareVariant(Class<?> creature) {
        // Walks from the concrete class upward and stops before CatchableCreature, so a
        // declaration on CatchableCreature itself does not count; a class outside that hierarchy
        // climbs to null and yields false.
        for (Class<?> type = creature;
                type != null && type != CatchableCreature.class; type = type.getSuperclass()) {
            try {
                // Only a declared method with no parameters is sought, whatever its visibility; an
                // inherited one is found when the loop reaches the class that declares it.
                type.getDeclaredMethod("getRareVariantChance");
                return true;
            } catch (NoSuchMethodException e) {
                // Look further up the hierarchy.
            }
        }
        return false;
    }

    /** Fills the migration until it has the wanted creatures or the fills run out; returns how many are there. */
    private static int settle(ServerLevel level, WorldEvent event, int wanted, int fills) {
        // The size check runs before every fill, so nothing more is filled once the wanted number
        // is there, and fills caps the attempts. Callers ask again with one more than the limit to
        // show the count stops there; for example, settle(level, event, 6, 20) must still return 5
        // for a migration of five.
        for (int i = 0; i < fills
                && MigrationEvent.creatures(level, event).size() < wanted; i++) {
            MigrationEvent.fill(level, event);
        }
        return MigrationEvent.creatures(level, event).size();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theMigrationsRules(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // The event type must be registered under MigrationEvent.ID so the world-event system can
        // look it up.
        helper.m_246336_(AkumaWorldEvents.type(MigrationEvent.ID).isPresent(),
                "the migration is no world event");
        // Pins the default configuration; the delay and duration checks below assume these exact
        // values.
        helper.m_246336_(CruiseConfig.MIGRATION.get()
                        && CruiseConfig.MIGRATION_LEAST_DAYS.get() == 5
                        && CruiseConfig.MIGRATION_MOST_DAYS.get() == 8
                        && CruiseConfig.MIGRATION_STAY_HOURS.get() == 24
                        && CruiseConfig.MIGRATION_CREATURES.get() == 30,
                "a migration does not come every 5 to 8 days for a day, with 30 creatures");
        // Fifty draws from the level's random source; at 24000 ticks a day, each delay must lie
        // from 120000 ticks (5 days) to 192000 ticks (8 days).
        for (int i = 0; i < 50; i++) {
            long delay = MigrationEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(delay >= 5 * 24000L && delay <= 8 * 24000L,
                    "the next migration is in " + delay + " ticks");
        }
        // A stay of 24 hours is one day, 24000 ticks, whatever the random source gives.
        helper.m_246336_(MigrationEvent.INSTANCE.duration(level.f_46441_) == 24000L,
                "it stays " + MigrationEvent.INSTANCE.duration(level.f_46441_));

        // Each message hook must return null when given null; the failure text treats a non-null
        // message as one told to the whole server.
        helper.m_246336_(MigrationEvent.INSTANCE.startMessage(null) == null
                        && MigrationEvent.INSTANCE.endMessage(null) == null
                        && MigrationEvent.INSTANCE.warningMessage(null) == null,
                "a migration is told to everyone on the server");

        // Six creatures migrate, no more and no others.
        List<EntityType<?>> species = Migration.species();
        // The six types are fetched once and reused by the species, habitat and message checks
        // below.
        EntityType<?> hercules = CruiseEntities.HERCULES_BEETLE.get();
        EntityType<?> atlas = CruiseEntities.ATLAS_BEETLE.get();
        EntityType<?> iceStag = CruiseEntities.ICE_STAG_BEETLE.get();
        EntityType<?> lightningBeetle = CruiseEntities.LIGHTNING_BEETLE.get();
        EntityType<?> fire = CruiseEntities.FIRE_HERCULES.get();
        EntityType<?> swallowtail = CruiseEntities.SWALLOWTAIL_BUTTERFLY.get();
        helper.m_246336_(species.size() == 6 && species.containsAll(
                List.of(hercules, atlas, iceStag, lightningBeetle, fire, swallowtail)),
                "the creatures that migrate are " + species);

        // Migrating and having a rare variant go together: every catchable creature of the mod
        // with a rare variant migrates, and none without.
        List<String> wrong = new ArrayList<>();
        // Every registered entity type is scanned, and only those whose key namespace is inocruise
        // are kept.
        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> entry
                : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            if (!entry.getKey().m_135782_().m_135827_().equals("inocruise")) {
                continue;
            }
            // An instance is built only to learn its runtime class; creation may give null, which
            // fails the instanceof and skips the check.
            Entity one = entry.getValue().m_20615_(level);
            // A mismatch is either a catchable creature declaring getRareVariantChance that does
            // not migrate, or one that migrates without it.
            if (one instanceof CatchableCreature
                    && hasARareVariant(one.getClass()) != species.contains(entry.getValue())) {
                wrong.add(entry.getKey().m_135782_().m_135815_());
            }
            // The throwaway instance is discarded so it leaves nothing behind.
            if (one != null) {
                one.m_146870_();
            }
        }
        helper.m_246336_(wrong.isEmpty(), "a creature with a rare variant does not migrate,"
                + " or one without does: " + wrong);

        // Where each species lives.
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> forest = biomes.m_246971_(Biomes.f_48205_);
        Holder<Biome> jungle = biomes.m_246971_(Biomes.f_48222_);
        Holder<Biome> desert = biomes.m_246971_(Biomes.f_48203_);
        Holder<Biome> taiga = biomes.m_246971_(Biomes.f_48152_);
        Holder<Biome> plains = biomes.m_246971_(Biomes.f_48202_);
        Holder<Biome> ocean = biomes.m_246971_(Biomes.f_48174_);
        // Forest must hold four of the six and exclude fire and iceStag; the desert and plains
        // checks use equals, so they also require nothing else to live there.
        helper.m_246336_(Migration.living(forest).containsAll(
                        List.of(hercules, atlas, lightningBeetle, swallowtail))
                && !Migration.living(forest).contains(fire)
                && !Migration.living(forest).contains(iceStag),
                "in a forest live " + Migration.living(forest));
        helper.m_246336_(Migration.living(jungle).contains(hercules)
                        && !Migration.living(jungle).contains(fire),
                "in a jungle live " + Migration.living(jungle));
        helper.m_246336_(Migration.living(desert).equals(List.of(fire)),
                "in a desert live " + Migration.living(desert));
        helper.m_246336_(Migration.living(taiga).contains(iceStag)
                        && !Migration.living(taiga).contains(fire),
                "in a snowy taiga live " + Migration.living(taiga));
        helper.m_246336_(Migration.living(plains).equals(List.of(swallowtail)),
                "in the plains live " + Migration.living(plains));
        // An empty list for the ocean is what keeps migrations off the sea.
        helper.m_246336_(Migration.living(ocean).isEmpty(),
                "a migration may settle on the sea: " + Migration.living(ocean));

        // The Lightning Beetle must have exactly one habitat, and that one must hold the forest.
        helper.m_246336_(Migration.habitats(lightningBeetle).size() == 1
                        && Migration.habitats(lightningBeetle).get(0).holds(forest),
                "the Lightning Beetle's place on the ground is not the forest alone: "
                        + Migration.habitats(lightningBeetle));

        // habitat returns null where a creature does not live: the swallowtail's plains habitat
        // must need open sky, and it must have none in the desert.
        helper.m_246336_(Migration.habitat(swallowtail, plains) != null
                        && Migration.habitat(swallowtail, plains).requiresSky()
                        && Migration.habitat(swallowtail, desert) == null,
                "the Swallowtail does not live where traps catch it");

        // One in five is rare, one in four near a Hunter with the perk.
        helper.m_246336_(Migration.rareChance(false) == 0.20F
                        && Migration.rareChance(true) == 0.25F,
                "the rare one is not once in five");
        RandomSource random = RandomSource.m_216335_(509);
        int rare = 0;
        int seasoned = 0;
        // Fixed seed 509 makes the draws repeatable, and the sums are read as counts, so each call
        // is expected to give 1 for a rare one and 0 otherwise. Expected totals are 800 of 4000 at
        // 0.20 and 1000 at 0.25; the bounds allow 80 either way, about three standard deviations
        // (25.3 and 27.4).
        for (int i = 0; i < 4000; i++) {
            rare += Migration.variant(random, false);
            seasoned += Migration.variant(random, true);
        }
        helper.m_246336_(rare > 720 && rare < 880 && seasoned > 920 && seasoned < 1080,
                rare + " rare ones in 4000, " + seasoned + " near a Hunter with the perk:"
                        + " not one in five and one in four");

        // The start is 160 blocks above the test origin, turned from relative to absolute
        // coordinates by the helper.
        BlockPos pos = helper.m_177449_(new BlockPos(2, 160, 2));
        // An empty tag names no creature, so startAt must return an empty Optional and there is
        // nothing to stop.
        helper.m_246336_(AkumaWorldEvents.startAt(level, MigrationEvent.INSTANCE, pos,
                        new CompoundTag()).isEmpty(),
                "a migration of no creature comes");

        // From here on this migration of three runs until the finally block stops it, even if a
        // check fails.
        WorldEvent event = migration(level, pos, hercules, 3);
        try {
            // The stored creature, the count left, and an end exactly one day after the start must
            // match what was written.
            helper.m_246336_(Migration.creature(event) == hercules && Migration.left(event) == 3
                    && event.endTime() - event.startTime() == 24000L,
                    "the migration is not kept as it was drawn");

            // The player is told the creature, a direction and a rough distance, but not the
            // coordinates.
            String told = MigrationEvent.told(pos.m_123341_() - 282.5, pos.m_123343_() + 283.5,
                    event).getString();
            // The creature's display name is what both the directions and the rumour must contain.
            String name = hercules.m_20676_().getString();
            // The player stands 282.5 blocks towards -x and 283.5 towards +z of the start, so the
            // migration lies north-east at about 400.2 blocks, which the message must give as 400;
            // neither coordinate of the start may appear.
            helper.m_246336_(told.contains(name) && told.contains("north-east")
                            && told.contains("400")
                            && !told.contains(String.valueOf(Math.abs(pos.m_123341_())))
                            && !told.contains(String.valueOf(Math.abs(pos.m_123343_()))),
                    "a player 283 blocks west and south of the migration is told: " + told);
            // The rumour must name the creature but not carry the start's z coordinate.
            String rumour = MigrationEvent.INSTANCE.rumour(event).getString();
            helper.m_246336_(rumour.contains(name)
                            && !rumour.contains(String.valueOf(pos.m_123343_())),
                    "the barkeepers say: " + rumour);

            // take returns whether the migration is now caught out: taking 1 of 3 leaves 2 and
            // returns false, and taking the last 2 reaches 0 and returns true. The && chain runs
            // in order, so each take happens only if the checks before it passed.
            helper.m_246336_(!Migration.take(event, 1) && Migration.left(event) == 2
                            && !Migration.caughtOut(event)
                            && Migration.take(event, 2) && Migration.left(event) == 0
                            && Migration.caughtOut(event),
                    "three creatures taken, and it is not caught out");
        } finally {
            // Stopping in finally keeps a failed check from leaving the migration running in the
            // shared level.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
        // Reached only when every check above has passed.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR, m_177043_ = "migration")
    public static void aMigrationSettlesAndIsCaught(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The floor is built 300 blocks above the test origin, and every position below is taken
        // from it.
        BlockPos ground = helper.m_177449_(new BlockPos(2, 300, 2));

        // An 11 by 11 floor of grass with four short trunks around it.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                level.m_7731_(ground.m_7918_(dx, 0, dz), Blocks.f_50440_.m_49966_(), 2);
            }
        }
        for (int[] trunk : new int[][] {{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            for (int up = 1; up <= 3; up++) {
                level.m_7731_(ground.m_7918_(trunk[0], up, trunk[1]),
                        Blocks.f_49999_.m_49966_(), 2);
            }
        }
        EntityType<?> hercules = CruiseEntities.HERCULES_BEETLE.get();
        // The box reaches 40 blocks out sideways and 48 up and down from the floor block; it is
        // where creatures are looked for after the end, and what the cleanup clears.
        AABB wood = new AABB(ground).m_82377_(40, 48, 40);

        // A level 50 Hunter stands on the floor's centre, and one net is reused for every capture.
        ServerPlayer hunter = hunter(helper, ground.m_7918_(0, 1, 0), 50);
        ItemStack net1 = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());

        // Both stay null until started, so the finally block stops only migrations that exist.
        WorldEvent event = null;
        WorldEvent second = null;
        try {
            // Five beetles, started one block above the floor.
            event = migration(level, ground.m_7494_(), hercules, 5);
            int id = event.id();
            // Starting places no creature; they appear only through fill.
            helper.m_246336_(MigrationEvent.creatures(level, event).isEmpty(),
                    "creatures were there before any settled");

            // Up to 200 fills to reach five; the second call's 20 further fills must not add a
            // sixth.
            int there = settle(level, event, 5, 200);
            helper.m_246336_(there == 5 && settle(level, event, 6, 20) == 5,
                    there + " beetles settled of a migration of five");
            // Every creature carries the migration's mark and lies near where it started.
            for (CatchableCreature beetle : MigrationEvent.creatures(level, event)) {
                // Each must be a Hercules, carry the event's id as its mark, have variant 0 or 1,
                // and stand within 7 blocks of the floor's centre on x and z.
                helper.m_246336_(beetle.m_6095_() == hercules
                                && Migration.markOf(beetle) == id
                                && beetle.getVariant() >= 0 && beetle.getVariant() <= 1
                                && Math.abs(beetle.m_20185_() - ground.m_123341_()) <= 7
                                && Math.abs(beetle.m_20189_() - ground.m_123343_()) <= 7,
                        "a beetle of the migration is " + beetle
                                + ", variant " + beetle.getVariant());
            }

            // Each player is told of reaching the migration once.
            helper.m_246336_(MigrationEvent.reached(event, hunter)
                            && !MigrationEvent.reached(event, hunter)
                            && MigrationEvent.reached(event,
                                    hunter(helper, ground.m_7918_(1, 1, 0), 1)),
                    "a player who comes to the migration is not told so once, each for himself");

            // A creature not of the migration does not count against it.
            CatchableCreature own = (CatchableCreature) hercules.m_20615_(level);
            // This extra beetle was never settled by fill, so its mark must read -1.
            own.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() + 0.5, 0, 0);
            level.m_7967_(own);
            // Capturing it must leave the count at 5: only creatures marked by the migration are
            // taken from it.
            helper.m_246336_(Migration.markOf(own) == -1
                            && own.capture(hunter, net1)
                            && Migration.left(event) == 5,
                    "a beetle of its own was counted");

            // The list is read once; indexes 0 to 2 below are three of the five settled beetles.
            List<CatchableCreature> beetles = MigrationEvent.creatures(level, event);
            helper.m_246336_(beetles.get(0).capture(hunter, net1)
                            && Migration.left(event) == 4,
                    "one caught, and " + Migration.left(event) + " are left of five");
            // A 100-point hit from a player damage source kills it, and a kill by a player counts
            // as taken, like a capture.
            beetles.get(1).m_6469_(level.m_269111_().m_269075_(hunter), 100);
            helper.m_246336_(!beetles.get(1).m_6084_()
                            && Migration.left(event) == 3,
                    "one killed by a player, and " + Migration.left(event) + " are left");

            // One that disappears is not taken and is settled again.
            beetles.get(2).m_146870_();
            // A discarded beetle is gone from the creatures list but not taken, so left stays 3
            // while only 2 are there.
            helper.m_246336_(Migration.left(event) == 3
                            && MigrationEvent.creatures(level, event).size() == 2,
                    "one that flew off was counted");
            // fill brings the number present back up to the 3 still left, and no further.
            there = settle(level, event, 3, 200);
            helper.m_246336_(there == 3 && settle(level, event, 4, 20) == 3,
                    "after one flew off " + there + " are there, of three left");
            for (CatchableCreature beetle : MigrationEvent.creatures(level, event)) {
                // Capturing all three brings left to 0.
                helper.m_246336_(beetle.capture(hunter, net1),
                        "a beetle of the migration slipped the net");
            }

            // Once caught out, the event is gone: looking it up by its id finds nothing.
            helper.m_246336_(Migration.left(event) == 0 && Migration.caughtOut(event)
                            && AkumaWorldEvents.get(level.m_7654_(), id).isEmpty(),
                    "all five taken, and the migration is not over: " + Migration.left(event)
                            + " left");

            // Of thirty, at most twelve are there at a time.
            second = migration(level, ground.m_7494_(), hercules, 30);
            // Thirty are left, but 400 fills must reach exactly twelve, and 30 more must not add a
            // thirteenth.
            there = settle(level, second, 12, 400);
            helper.m_246336_(there == 12 && settle(level, second, 13, 30) == 12,
                    there + " beetles are there at a time of a migration of thirty");

            // Once the migration ends, its creatures stay but lose its mark.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), second.id()),
                    "the migration could not be ended");
            // Ending by stop is not being caught out, so caughtOut stays false. The live creatures
            // in the box must number exactly 12, so any other live catchable creature left from
            // earlier steps would fail the check.
            List<CatchableCreature> after = level.m_6443_(CatchableCreature.class,
                    wood, Entity::m_6084_);
            helper.m_246336_(after.size() == 12
                            && after.stream().allMatch(b -> Migration.markOf(b) == -1)
                            && !Migration.caughtOut(second),
                    "once the migration has moved on its " + after.size()
                            + " beetles are not beetles as any others");
            // A beetle whose mark is gone is still caught like any other.
            helper.m_246336_(after.get(0).capture(hunter, net1),
                    "a beetle left behind slipped the net");
        } finally {
            // Clear away the creatures, drops and blocks the test left behind.
            if (event != null) {
                // Stop is called even when the event has already ended; its result is ignored
                // here.
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
            }
            if (second != null) {
                AkumaWorldEvents.stop(level.m_7654_(), second.id());
            }
            // Removes every catchable creature, item and experience orb in the box, whether left
            // by settling, kills or captures.
            level.m_6443_(net.minecraft.world.entity.Entity.class, wood,
                            entity -> entity instanceof CatchableCreature
                                    || entity instanceof net.minecraft.world.entity.item
                                    .ItemEntity
                                    || entity instanceof net.minecraft.world.entity
                                    .ExperienceOrb)
                    .forEach(net.minecraft.world.entity.Entity::m_146870_);
            // Turns the floor and trunks, 11 by 4 by 11 blocks, back to air.
            BlockPos.m_121940_(ground.m_7918_(-5, 0, -5), ground.m_7918_(5, 3, 5))
                    .forEach(at -> level.m_7731_(at, Blocks.f_50016_.m_49966_(), 50));
        }
        helper.m_177412_();
    }

    /**
     * A migration found for a player settles on land, 150 to 450 blocks away, in a biome where
     * its creature lives.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "migration_place")
    public static void aMigrationComesWhereItsCreatureLives(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));

        // Count how many of 16 points 300 blocks around are land where a migrating creature lives.
        int homes = 0;
        // Points every 22.5 degrees (i times π/8) on a 300-block circle, read 8 blocks above sea
        // level; a point counts when FallingStarEvent.land accepts its biome and some species
        // lives there.
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8;
            Holder<Biome> biome = level.m_204166_(new BlockPos(
                    here.m_123341_() + (int) Math.round(Math.cos(angle) * 300),
                    level.m_5736_() + 8,
                    here.m_123343_() + (int) Math.round(Math.sin(angle) * 300)));
            if (FallingStarEvent.land(biome) && !Migration.living(biome).isEmpty()) {
                homes++;
            }
        }

        // A level 1 Hunter at the test origin is the player places are sought for.
        ServerPlayer player = hunter(helper, here, 1);
        int found = 0;
        List<String> kinds = new ArrayList<>();
        // Seeds 1 to 30 give repeatable draws, and each try gets a fresh tag for findPlace to
        // fill.
        for (long seed = 1; seed <= 30; seed++) {
            CompoundTag data = new CompoundTag();
            Optional<BlockPos> place = MigrationEvent.INSTANCE.findPlace(level, player,
                    RandomSource.m_216335_(seed), data);
            // With no place, the tag must not describe a migration.
            if (place.isEmpty()) {
                helper.m_246336_(!Migration.isOne(data),
                        "a migration with no place names its creature");
                continue;
            }
            BlockPos at = place.get();
            // Distance is measured on x and z only, because the player's point is given the
            // place's y; a place 300 east and 300 south counts as about 424 blocks at any height.
            double far = Math.sqrt(at.m_123331_(
                    new BlockPos(player.m_146903_(), at.m_123342_(), player.m_146907_())));
            EntityType<?> creature = Migration.creature(data);
            // The bounds 149 and 451 allow a block either side of 150 to 450; the place must also
            // be above sea level and on land.
            helper.m_246336_(at.m_123342_() > level.m_5736_()
                            && far >= 149 && far <= 451
                            && FallingStarEvent.land(level.m_204166_(at)),
                    "a migration settles at " + at.m_123344_() + ", "
                            + (int) far + " blocks from its player");
            // The tag must hold a migration with 30 left, of one of the six species, in a biome
            // where that species has a habitat.
            helper.m_246336_(Migration.isOne(data)
                            && data.m_128451_("Left") == 30
                            && creature != null && Migration.species().contains(creature)
                            && Migration.habitat(creature, level.m_204166_(at)) != null,
                    "a migration of " + creature + " settles at " + at.m_123344_()
                            + ", where it does not live");
            // kinds collects each species' path name once, in the order first found, for the log.
            String kind = ForgeRegistries.ENTITY_TYPES.getKey(creature).m_135815_();
            if (!kinds.contains(kind)) {
                kinds.add(kind);
            }
            found++;
        }

        LOGGER.info("[migration] of 16 points about the grid {} are a home of theirs;"
                + " of 30 tries {} found a place, of {}", homes, found, kinds);
        // Finding nothing in 30 tries fails only when at least 4 of the 16 sampled points were
        // homes; with fewer, the test passes even if none was found.
        helper.m_246336_(found > 0 || homes < 4,
                "with homes of theirs about (" + homes + " of 16 points),"
                        + " no migration found a place in 30 tries");
        helper.m_177412_();
    }
}
