/*
 * Game tests for the school-of-fish world event, run against the inocruise test structures. The
 * first test checks the configured timing, which fish a Fisher's level allows, hook reach, bite
 * shortening, how a started event keeps its fish and counts them down, and what players and
 * barkeepers are told. The second lands a small school from a walled water pool by posting fishing
 * events, then checks the gulls a second school brings and how they are released. The third
 * searches for a real ocean and checks where schools are placed. Each test stops the events it
 * starts in a finally block so none outlive it.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.school.SchoolOfFish;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * Game tests of the school of fish (see {@link SchoolOfFish}): its rules and the fish it may
 * carry, a school fished out and its gulls left behind, and where a school passes whenever an
 * ocean is near enough the grid to be reached.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SchoolOfFishGameTests {

    /**
     * Template name passed to every test's annotation below.
     */
    private static final String FLOOR = "empty";
    private static final Logger LOGGER = LogUtils.getLogger();

    private SchoolOfFishGameTests() {
    }

    /**
     * Builds the test player through ConcertGameTests.player, then sets the given Fisher level.
     * The profession is chosen only when the player's mode is not SOLO, but the level is set in
     * either case.
     */
    private static ServerPlayer fisher(final GameTestHelper helper, final BlockPos at, final int fisherLevel) {
        final ServerPlayer player = ConcertGameTests.player(helper, at);
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, CruiseProfessions.FISHER.get());
        }
        AkumaProfessions.setLevel(player, CruiseProfessions.FISHER.get(), fisherLevel);
        return player;
    }

    /** Starts a school of the given fish at the given place. */
    private static WorldEvent school(final ServerLevel level, final BlockPos pos, final FishingEntry entry,
                                     final SchoolOfFish.Kind kind, final int fish) {
        // Writes the entry, kind and fish count into a fresh tag and starts the event at pos.
        // orElseThrow fails the test if the start is refused, as it is for a tag without a fish
        // (checked further down).
        return AkumaWorldEvents.startAt(level, SchoolOfFishEvent.INSTANCE, pos,
                SchoolOfFish.write(new CompoundTag(), entry, kind, fish)).orElseThrow();
    }

    // ------------------------------------------------------------------ // The event's rules

    @GameTest(m_177046_ = FLOOR)
    public static void theSchoolsRules(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        helper.m_246336_(AkumaWorldEvents.type(SchoolOfFishEvent.ID).isPresent(), "the school of fish is no world event");
        // Every 3 to 5 days for 12 hours, with forty fish: the configured values.
        helper.m_246336_(CruiseConfig.SCHOOL.get()
                        && CruiseConfig.SCHOOL_LEAST_DAYS.get() == 3 && CruiseConfig.SCHOOL_MOST_DAYS.get() == 5
                        && CruiseConfig.SCHOOL_STAY_HOURS.get() == 12 && CruiseConfig.SCHOOL_FISH.get() == 40,
                "a school does not pass every 3 to 5 days for half a day, with 40 fish");
        // Fifty draws from the level's random source, so that a delay outside the range is likely
        // to show up. At 24000 ticks a day, 72000 to 120000 ticks is 3 to 5 days.
        for (int i = 0; i < 50; i++) {
            final long delay = SchoolOfFishEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(delay >= 72_000L && delay <= 120_000L, "the next school is in " + delay + " ticks");
        }
        // 12000 ticks is half of a 24000-tick day, the configured 12 hours.
        helper.m_246336_(SchoolOfFishEvent.INSTANCE.duration(level.f_46441_) == 12_000L,
                "it passes for " + SchoolOfFishEvent.INSTANCE.duration(level.f_46441_));
        // No start, end or warning message of its own.
        helper.m_246336_(SchoolOfFishEvent.INSTANCE.startMessage(null) == null
                        && SchoolOfFishEvent.INSTANCE.endMessage(null) == null
                        && SchoolOfFishEvent.INSTANCE.warningMessage(null) == null,
                "a school is told to everyone on the server");
        // The ocean biome holder from the registry, fed to every pool call in this test.
        final Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        final Holder<Biome> ocean = biomes.m_246971_(Biomes.f_48174_);
        // The fish a school may be of depend on the level of its Fisher.
        final List<FishingEntry> novice = SchoolOfFish.pool(ocean, 12, level.m_5736_(), 1, List.of());
        final List<FishingEntry> master = SchoolOfFish.pool(ocean, 12, level.m_5736_(), 50, List.of());
        helper.m_246336_(!novice.isEmpty() && master.size() > novice.size(),
                "in the ocean a school may be of " + novice.size() + " fish for a new Fisher, " + master.size() + " for one of 50");
        // Collects each item so that a second entry for the same fish fails the add below. The
        // exclusion check further down relies on this, because it expects removing one item to
        // remove exactly one entry.
        final Set<Item> seen = new HashSet<>();
        for (final FishingEntry entry : master) {
            helper.m_246336_(entry.summons() == null && entry.item() instanceof FishItem
                            && entry.maxSize() > entry.minSize() && !entry.lava()
                            && entry.minLevel() <= 50 && entry.matches(ocean, 12, level.m_5736_() - 1)
                            && seen.add(entry.item()),
                    "a school of " + entry.id() + " may pass in the ocean");
        }
        // A school is never of a fish its Fisher cannot fish.
        helper.m_246336_(novice.stream().allMatch(entry -> entry.minLevel() <= 1),
                "a new Fisher is given a school he cannot fish");
        // A Fisher level of 0 must yield a pool of the same size as level 1.
        helper.m_246336_(SchoolOfFish.pool(ocean, 12, level.m_5736_(), 0, List.of()).size() == novice.size(),
                "one who is no Fisher has no school");
        // A fish left out, such as a tournament's catch of the day, is not in the pool.
        final Item asked = master.get(0).item();
        // Excluding the first master item must shrink the pool by exactly one and leave no entry
        // for that item.
        final List<FishingEntry> without = SchoolOfFish.pool(ocean, 12, level.m_5736_(), 50, List.of(asked));
        helper.m_246336_(without.size() == master.size() - 1 && without.stream().noneMatch(entry -> entry.item() == asked),
                "a school of a tournament's catch of the day may pass");
        // A hook is in the school within ten blocks around its middle, and only a little
        // above or below it.
        final BlockPos middle = new BlockPos(100, 62, 100);
        // The expected values describe a horizontal reach of 10 blocks. (8,1,-6) lies at a flat
        // distance of √(64+36) = 10, so it is in. (8,0,7) lies at √(64+49) ≈ 10.6, so it is out.
        // One block of height is accepted and four are not.
        helper.m_246336_(SchoolOfFish.in(middle, middle) && SchoolOfFish.in(middle, middle.m_7918_(10, 0, 0))
                        && SchoolOfFish.in(middle, middle.m_7918_(8, 1, -6))
                        && !SchoolOfFish.in(middle, middle.m_7918_(11, 0, 0))
                        && !SchoolOfFish.in(middle, middle.m_7918_(8, 0, 7))
                        && !SchoolOfFish.in(middle, middle.m_7918_(0, 4, 0)),
                "a hook is not in the school within ten blocks of its middle");
        // In a school the wait for a fish and its swim to the hook are shortened.
        helper.m_246336_(SchoolOfFish.sooner(600, 100, 600) == 300 && SchoolOfFish.sooner(100, 100, 600) == 50
                        && SchoolOfFish.sooner(80, 20, 80) == 40 && SchoolOfFish.sooner(30, 20, 40) == 30
                        && SchoolOfFish.sooner(1, 20, 80) == 1,
                "the wait for a fish and its swim to the hook are not halved, or the bite itself is");
        // The entry with the highest minimum level in the ocean pool. Because its minLevel must
        // exceed 1, hard.minLevel() - 1 below is still a real Fisher level.
        final FishingEntry hard = master.stream().max(Comparator.comparingInt(FishingEntry::minLevel))
                .orElseThrow();
        helper.m_246336_(hard.minLevel() > 1, "no fish of the ocean asks anything of its Fisher");
        // A spot well above the structure, used only as the school's position, not built on.
        final BlockPos pos = helper.m_177449_(new BlockPos(2, 200, 2));
        // A school of no fish is not something that may pass.
        helper.m_246336_(AkumaWorldEvents.startAt(level, SchoolOfFishEvent.INSTANCE, pos, new CompoundTag()).isEmpty(),
                "a school of no fish passes");
        // A COAST school of 3 fish, so that two takes below can empty it.
        final WorldEvent event = school(level, pos, hard, SchoolOfFish.Kind.COAST, 3);
        // The finally block stops the event even when a check throws, so the school does not stay
        // registered for later tests.
        try {
            // Reads every field back from the running event and checks that its end minus its
            // start equals the 12000-tick duration.
            helper.m_246336_(SchoolOfFish.fish(event) == hard.item() && SchoolOfFish.entry(event) == hard
                            && SchoolOfFish.kind(event) == SchoolOfFish.Kind.COAST && SchoolOfFish.left(event) == 3
                            && event.endTime() - event.startTime() == 12_000L,
                    "the school is not kept as it was drawn");
            // Found where it passes, and nowhere else.
            helper.m_246336_(SchoolOfFishEvent.at(level, pos) == event
                            && SchoolOfFishEvent.at(level, pos.m_7918_(11, 0, 0)) == null
                            && SchoolOfFishEvent.passing(level.m_7654_()).contains(hard.item()),
                    "the school is not found where it passes");
            // Nine bites in ten are the school's fish for a Fisher of its level, and none for
            // one below it.
            final RandomSource random = RandomSource.m_216335_(503L);
            int bites = 0;
            // Each pass draws once at the school's own level, which counts toward bites, and once
            // one level below, which must give null. Both draws share the same random source.
            for (int i = 0; i < 4_000; i++) {
                final FishingEntry bite = SchoolOfFish.bite(event, random, hard.minLevel());
                helper.m_246336_(bite == null || bite == hard, "another fish than its own bites in the school");
                bites += bite == null ? 0 : 1;
                helper.m_246336_(SchoolOfFish.bite(event, random, hard.minLevel() - 1) == null,
                        "the school's fish bites for a Fisher it asks too much of");
            }
            // Nine in ten of 4000 is 3600. The window of 3480 to 3720 allows 120 either way.
            helper.m_246336_(bites > 3_480 && bites < 3_720,
                    bites + " catches in 4000 are the school's fish, not nine in ten");
            // Told to a player 283 blocks west and south of the school: 400 blocks to the
            // north-east, without its coordinates.
            final String told = SchoolOfFishEvent.told(pos.m_123341_() - 282.5, pos.m_123343_() + 283.5, event).getString();
            // The fish's display name as a plain string, searched for in both messages.
            final String name = hard.item().m_41466_().getString();
            helper.m_246336_(told.contains(name) && told.contains("north-east") && told.contains("400")
                            && told.contains("off the coast")
                            && !told.contains(String.valueOf(Math.abs(pos.m_123341_())))
                            && !told.contains(String.valueOf(Math.abs(pos.m_123343_()))),
                    "a player 283 blocks west and south of the school is told: " + told);
            // A barkeeper's rumour names the fish but not the place.
            final String rumour = SchoolOfFishEvent.INSTANCE.rumour(event).getString();
            // Only the z coordinate is checked for absence from the rumour.
            helper.m_246336_(rumour.contains(name)
                            && !rumour.contains(String.valueOf(pos.m_123343_())),
                    "the barkeepers say: " + rumour);
            // And it is counted down as it is taken: the last fish fishes it out.
            helper.m_246336_(!SchoolOfFish.take(event, 1) && SchoolOfFish.left(event) == 2 && !SchoolOfFish.fishedOut(event),
                    "one fish landed, and " + SchoolOfFish.left(event) + " are left of three");
            // Asking for 5 when 2 are left still returns true. The count stops at 0, so a take
            // larger than what remains empties the school.
            helper.m_246336_(SchoolOfFish.take(event, 5) && SchoolOfFish.left(event) == 0 && SchoolOfFish.fishedOut(event),
                    "the last fish landed, and the school is not fished out");
            // Once the school is fished out, even a level-50 Fisher gets no bite, and at() no
            // longer finds it.
            helper.m_246336_(SchoolOfFish.bite(event, random, 50) == null && SchoolOfFishEvent.at(level, pos) == null,
                    "a school fished out still gives its fish");
        } finally {
            // The stop happens whether the checks passed or not.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------- // A school fished out, and one forsaken by its birds

    @GameTest(m_177046_ = FLOOR, m_177043_ = "school_of_fish")
    public static void aSchoolIsFishedAndScatters(final GameTestHelper helper) {
        // The level the helper runs in. The blocks, hook and event are all placed there.
        final ServerLevel level = helper.m_177100_();
        // The pool sits high in the structure so that nothing below interferes with the water.
        final BlockPos pool = helper.m_177449_(new BlockPos(2, 230, 2));
        // A pool of water on a stone floor, walled in with stone.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(pool.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_(), 2);
                level.m_7731_(pool.m_7918_(dx, 0, dz),
                        (Math.max(Math.abs(dx), Math.abs(dz)) == 2 ? Blocks.f_50069_ : Blocks.f_49990_).m_49966_(), 2);
            }
        }
        // A Fisher of the glistening saury's level, a rod in hand, with his hook in the pool.
        final FishingEntry saury = FishingTable.INSTANCE.find(CruiseItems.GLISTENING_SAURY.get());
        // The angler stands on the east wall of the pool. Math.max keeps the level at least 1 even
        // if the saury asks for 0.
        final ServerPlayer angler = fisher(helper, pool.m_7918_(2, 1, 0), Math.max(1, saury.minLevel()));
        angler.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        // The hook is placed at the centre of the middle water block, 0.9 up, with no velocity so
        // it stays put inside the school's reach.
        final FishingHook hook = new FishingHook(angler, level, 0, 0);
        hook.m_6034_(pool.m_123341_() + 0.5, pool.m_123342_() + 0.9, pool.m_123343_() + 0.5);
        hook.m_20256_(Vec3.f_82478_);
        level.m_7967_(hook);
        // about is the pool's box grown by 6 and gathers landed items. sky reaches 48 blocks
        // sideways and 32 up or down, and covers the gulls and the cleanup.
        final AABB about = new AABB(pool).m_82400_(6.0);
        final AABB sky = new AABB(pool).m_82377_(48.0, 32.0, 48.0);
        // Both events start as null so the finally block can tell which were actually started.
        WorldEvent event = null;
        WorldEvent second = null;
        try {
            event = school(level, pool, saury, SchoolOfFish.Kind.SEA, 4);
            // The id is kept so the event can still be looked up after the school removes itself.
            final int id = event.id();
            final List<ItemStack> landed = new ArrayList<>();
            int casts = 0;
            // Casts until the event is no longer registered, with a hard cap of 200 so the loop
            // cannot run forever.
            while (AkumaWorldEvents.get(level.m_7654_(), id).isPresent() && casts < 200) {
                casts++;
                // Each cast posts a fishing event carrying one plain vanilla item. Any stack that
                // appears near the pool comes from the school's handling of that event.
                MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.f_42094_)), 1, hook));
                // Each landed stack is copied and its entity removed, so the next pass sees only
                // new catches.
                for (final ItemEntity item : level.m_45976_(ItemEntity.class, about)) {
                    landed.add(item.m_32055_().m_41777_());
                    item.m_146870_();
                }
            }
            // Every catch is the school's fish, and big: at least 35% of the way up its size
            // range.
            final float big = saury.minSize() + (saury.maxSize() - saury.minSize()) * 0.35F - 0.01F;
            // Exactly four landed, matching the school's four fish.
            helper.m_246336_(landed.size() == 4 && landed.stream()
                            .allMatch(stack -> stack.m_150930_(saury.item()) && FishItem.getSize(stack) >= big),
                    casts + " casts in a school of four landed "
                            + landed.stream().map(stack -> stack.m_41720_() + " " + FishItem.getSize(stack)).toList()
                            + ", none under " + big + " expected");
            // It must take 4 to 12 casts to empty the school. Afterwards the event must be
            // unregistered, report fished out through the held reference, and no longer be found
            // at the pool.
            helper.m_246336_(casts >= 4 && casts <= 12 && AkumaWorldEvents.get(level.m_7654_(), id).isEmpty()
                            && SchoolOfFish.fishedOut(event) && SchoolOfFishEvent.at(level, pool) == null,
                    "after " + casts + " casts the school of four is not fished out and gone");
            // And gone, the line brings up its own fish, as any other line would.
            final ItemFishedEvent after = new ItemFishedEvent(List.of(new ItemStack(Items.f_42094_)), 1, hook);
            // post returns true only for a cancelled event, so false means the line is left alone.
            // Since the posted event spawns nothing itself, no item may appear near the pool.
            helper.m_246336_(!MinecraftForge.EVENT_BUS.post(after)
                            && level.m_45976_(ItemEntity.class, about).isEmpty(),
                    "once the school is gone the line still lands its fish");

            // A second school gets its gulls only once its water is looked at: seven of them
            // after two ticks, none to be taken, hurt or frightened off.
            second = school(level, pool, saury, SchoolOfFish.Kind.SEA, 40);
            helper.m_246336_(SchoolOfFishEvent.gulls(level, second).isEmpty(),
                    "gulls came before the school's water was looked at");
            // Two ticks of the event, after which seven gulls must exist.
            SchoolOfFishEvent.INSTANCE.tick(level, second);
            SchoolOfFishEvent.INSTANCE.tick(level, second);
            final List<SeagullEntity> gulls = SchoolOfFishEvent.gulls(level, second);
            helper.m_246336_(gulls.size() == 7, gulls.size() + " gulls are over the school after two looks");
            final ItemStack net1 = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
            for (final SeagullEntity gull : gulls) {
                // Each gull must feed over the second school only, not over the first id. It must
                // refuse the net both in canBeCapturedWith and in capture, and the 20-point hit
                // from the angler must return false. Its flee distance must be 0, and it must stay
                // more than three blocks above the pool.
                helper.m_246336_(gull.isFeeding() && gull.feedsOver(second.id())
                                && !gull.feedsOver(id)
                                && !gull.canBeCapturedWith(net1) && !gull.capture(angler, net1)
                                && gull.m_6084_() && !gull.m_142391_() && gull.getFleeDistance() == 0f
                                && !gull.m_6469_(level.m_269111_().m_269075_(angler), 20f)
                                && !gull.m_6785_(10000.0)
                                && gull.m_20186_() > pool.m_123342_() + 3 && gull.m_20068_(),
                        "a gull over the school is taken, hurt, saved or frightened off, or is not in the air over it");
            }
            // stop must report that it ended the running school.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), second.id()), "the school could not be ended");
            // Once the school is gone its gulls are ordinary gulls again.
            final List<SeagullEntity> left = level.m_45976_(SeagullEntity.class, sky);
            // After the stop, the same seven gulls must no longer be feeding, must be catchable
            // with the net, and must have a flee distance of 10.
            helper.m_246336_(left.size() == 7 && left.stream().noneMatch(SeagullEntity::isFeeding)
                            && left.stream().allMatch(gull -> gull.canBeCapturedWith(net1) && gull.m_142391_()
                                    && gull.getFleeDistance() == 10f),
                    "once the school is gone its gulls are not gulls as any others: " + left.size());
        } finally {
            // Stopping an event that has already ended is harmless here because the result is
            // ignored.
            for (final WorldEvent running : new WorldEvent[]{event, second}) {
                if (running != null) {
                    AkumaWorldEvents.stop(level.m_7654_(), running.id());
                }
            }
            hook.m_146870_();
            // Removes every item, gull and experience orb left in the sky box so later tests start
            // empty.
            for (final Entity entity : level.m_6443_(Entity.class, sky, found ->
                    found instanceof ItemEntity || found instanceof SeagullEntity || found instanceof ExperienceOrb)) {
                entity.m_146870_();
            }
            // Resets the 5×2×5 block of floor and basin to Blocks.f_50016_, flag 50.
            BlockPos.m_121940_(pool.m_7918_(-2, -1, -2), pool.m_7918_(2, 0, 2)).forEach(at ->
                    level.m_7731_(at, Blocks.f_50016_.m_49966_(), 50));
        }
        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------- // Where it passes, against a world that has an ocean at all

    @GameTest(m_177046_ = FLOOR, m_177043_ = "school_of_fish_place")
    public static void aSchoolPassesOnTheSea(final GameTestHelper helper) {
        // The level the ocean search and the place checks run against.
        final ServerLevel level = helper.m_177100_();
        // The height every placed school must sit at.
        final int surface = level.m_5736_() - 1;
        final BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // The search starts from the grid at surface height.
        final BlockPos from = new BlockPos(here.m_123341_(), surface, here.m_123343_());
        // Looks for the nearest biome in the BiomeTags.f_207603_ tag around the grid.
        final Pair<BlockPos, Holder<Biome>> ocean =
                level.m_215069_(biome -> biome.m_203656_(BiomeTags.f_207603_), from, 4_000, 64, 64);
        // A world with no such biome in range ends the test as a pass without checking placement.
        if (ocean == null) {
            LOGGER.info("[school] no ocean within 4000 blocks of the grid: where a school passes is not tested on this world");
            helper.m_177412_();
            return;
        }
        // The found point, moved to surface height so distances compare on one plane.
        final BlockPos sea = new BlockPos(ocean.getFirst().m_123341_(), surface, ocean.getFirst().m_123343_());
        // away is the straight distance from the grid to that point. It is logged, and it decides
        // whether the inland check runs.
        final double away = Math.sqrt(sea.m_123331_(from));
        // How many of 16 points 300 blocks about that ocean are open sea.
        int open = 0;
        // Sixteen points 22.5° apart on a 300-block circle, rounded to whole blocks. For example,
        // i = 4 is π/2 and gives the offset (0, +300).
        for (int i = 0; i < 16; i++) {
            final double angle = i * Math.PI / 8;
            if (SeaSpots.openOcean(level, sea.m_123341_() + (int) Math.round(Math.cos(angle) * 300),
                    sea.m_123343_() + (int) Math.round(Math.sin(angle) * 300))) {
                open++;
            }
        }
        // Up at the surface, over water.
        final ServerPlayer player = fisher(helper, sea.m_7494_(), 20);
        int found = 0;
        int coasts = 0;
        // Seeds 1 to 30 make each placement attempt repeatable.
        for (long seed = 1; seed <= 30L; seed++) {
            final CompoundTag data = new CompoundTag();
            final Optional<BlockPos> place = SchoolOfFishEvent.INSTANCE.findPlace(level, player, RandomSource.m_216335_(seed), data);
            if (place.isEmpty()) {
                // Somewhere with no spot to put it a school does not name its fish either.
                helper.m_246336_(!SchoolOfFish.isOne(data), "a school with no place names its fish");
                continue;
            }
            final BlockPos at = place.get();
            // Distance in the horizontal plane, since the player's position is taken at the
            // school's own height.
            final double far = Math.sqrt(at.m_123331_(new BlockPos(player.m_146903_(), at.m_123342_(), player.m_146907_())));
            final int depth = SchoolOfFishEvent.depth(level, at.m_123341_(), at.m_123343_());
            final SchoolOfFish.Kind kind = SchoolOfFish.kind(data);
            // Reach must be 150 to 450 blocks, with one block of slack each way, and there must be
            // at least two blocks of water below.
            helper.m_246336_(at.m_123342_() == surface && far >= 149.0 && far <= 451.0 && depth >= 2,
                    "a school passes at " + at.m_123344_() + ", " + (int) far + " blocks from its player ("
                            + player.m_20183_().m_123344_() + "), over " + depth
                            + " blocks of water, the sea's surface at " + surface);
            helper.m_246336_(SeaSpots.openOcean(level, at.m_123341_(), at.m_123343_()),
                    "a school passes at " + at.m_123344_() + ", which reads as "
                            + SteadyBiomes.at(level, at).m_203543_().map(key -> key.m_135782_().toString()).orElse("?"));
            // The tag must hold 40 fish under "Left", and the kind must be COAST exactly where
            // isCoast says so.
            helper.m_246336_(SchoolOfFish.isOne(data) && data.m_128451_("Left") == 40
                            && kind == (SchoolOfFishEvent.isCoast(level, at.m_123341_(), at.m_123343_())
                            ? SchoolOfFish.Kind.COAST : SchoolOfFish.Kind.SEA),
                    "the school at " + at.m_123344_() + " is told as " + kind + ", with " + data.m_128451_("Left") + " fish");
            // The school's fish bites where it passes for a Fisher of 20.
            final Item fish = SchoolOfFish.fish(data);
            // The school's fish must be in the pool built from that point's biome and depth for a
            // Fisher of 20.
            helper.m_246336_(SchoolOfFish.pool(SteadyBiomes.at(level, at), depth, level.m_5736_(), 20, List.of())
                            .stream().anyMatch(entry -> entry.item() == fish),
                    "a school of " + fish + " passes at " + at.m_123344_() + ", where it does not bite for a Fisher of 20");
            found++;
            if (kind == SchoolOfFish.Kind.COAST) {
                coasts++;
            }
        }
        LOGGER.info("[school] the nearest ocean is {} blocks from the grid, {} of 16 points about it open sea; of 30 tries {} found a place: {} off a coast, {} at sea",
                (int) away, open, found, coasts, found - coasts);
        // With open sea about the ocean, some tries find a place.
        helper.m_246336_(found > 0 || open < 4, "with open sea about it (" + open + " of 16 points), no school found a place in 30 tries");
        // A player far from any ocean is given no place for a school to pass.
        if (away > 530.0) {
            final ServerPlayer inland = fisher(helper, here, 20);
            for (long seed = 1; seed <= 5L; seed++) {
                helper.m_246336_(SchoolOfFishEvent.INSTANCE.findPlace(level, inland, RandomSource.m_216335_(seed), new CompoundTag()).isEmpty(),
                        "a school passes within reach of a player " + (int) away + " blocks from the nearest ocean");
            }
        }
        // Reaching this point means every check above passed.
        helper.m_177412_();
    }
}
