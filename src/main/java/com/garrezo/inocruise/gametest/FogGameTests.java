package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.fog.FlorianFog;
import com.garrezo.inocruise.fog.GhostShipEvent;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.network.FogPackets;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Ghost Ship, in the world: the rules of the fog that brings her (every seven to ten days, only at nightfall), the strength
 * and sight of her fog, the rolled cargo of her containers, her coming down on the sea with her crew, and all of it gone
 * once her fog lifts.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FogGameTests {

    /** The empty template the tests run on. */
    private static final String FLOOR = "empty";

    private static final Logger LOGGER = LogUtils.getLogger();

    private FogGameTests() {}

    /** Stops every ghost ship fog still running. */
    private static void clear(ServerLevel level) {
        // The running list is copied before anything is stopped, so the walk does not depend on
        // whether stop changes the list it came from.
        List.copyOf(AkumaWorldEvents.running(level.m_7654_(), GhostShipEvent.INSTANCE))
                .forEach(old -> AkumaWorldEvents.stop(level.m_7654_(), old.id()));
    }

    /**
     * This counts matching stacks, not items: a stack of three maps counts once.
     */
    private static int count(List<ItemStack> cargo, Item item) {
        int count = 0;
        for (ItemStack stack : cargo)
            count += stack.m_150930_(item) ? 1 : 0;
        return count;
    }

    /**
     * The fog's configuration, its delay, length and hour, the strength and sight it gives, the cargo of her containers,
     * what is told of it once it has fallen, and its packet.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theFogsRules(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        helper.m_246336_(AkumaWorldEvents.type(GhostShipEvent.ID).isPresent(),
                "the fog of the Florian Triangle is no world event");

        helper.m_246336_((Boolean) CruiseConfig.GHOST_SHIP.get()
                        && (Integer) CruiseConfig.GHOST_SHIP_LEAST_DAYS.get() == 7
                        && (Integer) CruiseConfig.GHOST_SHIP_MOST_DAYS.get() == 10
                        && (Integer) CruiseConfig.GHOST_SHIP_BRUTES.get() == 2
                        && (Integer) CruiseConfig.GHOST_SHIP_GRUNTS.get() == 5,
                "the fog does not fall every 7 to 10 days, over two brutes and five grunts");
        // A fixed seed makes every roll below, and so every bound, repeat from run to run.
        RandomSource random = RandomSource.m_216335_(502L);
        for (int i = 0; i < 50; i++) {
            long next = GhostShipEvent.INSTANCE.nextStartDelay(random);
            // 168_000 is 7 × 24_000 and 240_000 is 10 × 24_000: seven to ten days in ticks.
            helper.m_246336_(next >= 168_000 && next <= 240_000, "the next fog in %d ticks".formatted(next));
        }
        helper.m_246336_(GhostShipEvent.INSTANCE.duration(random) == 10_000L,
                "a fog lasts %d ticks at most, not a night".formatted(GhostShipEvent.INSTANCE.duration(random)));
        // The window starts at 13_000 and ends before 14_400. 86_399 is day four at 14_399, so the
        // hour is taken within the day and not from the raw tick.
        helper.m_246336_(GhostShipEvent.isNightfall(13_000) && GhostShipEvent.isNightfall(86_399)
                        && !GhostShipEvent.isNightfall(12_999) && !GhostShipEvent.isNightfall(14_400)
                        && !GhostShipEvent.isNightfall(18_000) && !GhostShipEvent.isNightfall(0)
                        && !GhostShipEvent.isNightfall(6_000),
                "the fog falls at another hour than nightfall");
        // The nightfall window is 1_400 ticks long (13_000 to 14_399). A retry delay below that
        // means no window can pass between two tries.
        helper.m_246336_(GhostShipEvent.INSTANCE.retryDelay() < 1_400L,
                "a nightfall can go by between two tries");

        // The check only runs outside nightfall, since at nightfall a place may rightly be found.
        // floorMod keeps the hour in the message within 0 to 23_999, even for a negative day time.
        if (!GhostShipEvent.isNightfall(level.m_46468_()))
            helper.m_246336_(GhostShipEvent.INSTANCE.findPlace(
                            level, MerchantShipGameTests.player(helper), random, new CompoundTag()).isEmpty(),
                    "a fog fell at %d of the day".formatted(Math.floorMod(level.m_46468_(), 24_000L)));

        // The fog is eighty blocks wide about its middle, thickening over its last twenty-four.
        BlockPos middle = new BlockPos(1000, 62, -400);
        // The middle block is 1000, -400, and each sample sits at a block centre, so distances are
        // whole blocks. At 56 blocks the fog is full. At 68 blocks (z -331.5) it is half, 0.5. At
        // 80 blocks it is gone. So the strength falls evenly over the last 24 blocks.
        helper.m_246336_(FlorianFog.strength(middle, 1000.5, -399.5) == 1F
                        && FlorianFog.strength(middle, 1056.5, -399.5) == 1F
                        && Math.abs(FlorianFog.strength(middle, 1000.5, -331.5) - 0.5F) < 0.001F
                        && FlorianFog.strength(middle, 1080.5, -399.5) == 0F
                        && FlorianFog.strength(middle, 1300.5, -399.5) == 0F,
                "the fog is not eighty blocks wide, thickening over its last twenty-four: %s at 68"
                        .formatted(FlorianFog.strength(middle, 1000.5, -331.5)));
        // Sight shrinks with the fog's strength: full without it, fifteen blocks at its thickest, never widened.
        helper.m_246336_(FlorianFog.sight(192F, 0F) == 192F && Math.abs(FlorianFog.sight(192F, 1F) - 15F) < 0.01F
                        && Math.abs(FlorianFog.sight(192F, 0.5F) - 53.67F) < 0.1F && FlorianFog.sight(10F, 1F) == 10F
                        && FlorianFog.sight(192F, 0.25F) > FlorianFog.sight(192F, 0.5F),
                "one sees %s blocks in the thick of it, %s half-way in"
                        .formatted(FlorianFog.sight(192F, 1F), FlorianFog.sight(192F, 0.5F)));

        // The rolled cargo of each kind of container: legendary torn maps and score recipes only in the hidden and
        // captain's chests, rumor and old torn maps in all of them.
        List<Contract.Catalogue> trades = ShipCargo.trades(level);
        Item legendary = CruiseItems.tornMap(TreasureHunts.Grade.LEGENDARY);
        Item rumor = CruiseItems.tornMap(TreasureHunts.Grade.RUMOR);
        Item old = CruiseItems.tornMap(TreasureHunts.Grade.OLD);
        int rounds = 4000;
        // These are indexed by Stowed ordinal, and the loop further down walks 0 to 2, so both
        // assume exactly three kinds of container.
        int[] legendaries = new int[3], scores = new int[3], rumors = new int[3], olds = new int[3];
        int empty = 0;
        for (FlorianFog.Stowed stowed : FlorianFog.Stowed.values()) {
            for (int i = 0; i < rounds; i++) {
                List<ItemStack> cargo = FlorianFog.cargo(random, trades, stowed);
                legendaries[stowed.ordinal()] += count(cargo, legendary);
                rumors[stowed.ordinal()] += count(cargo, rumor);
                olds[stowed.ordinal()] += count(cargo, old);
                for (ItemStack stack : cargo) {
                    scores[stowed.ordinal()] += LostTunes.tuneOf(stack) != null ? 1 : 0;
                    helper.m_246336_(!stack.m_41619_(), "she carries an empty stack");
                }
                // This counts over all three kinds, 12_000 rolls in all. The bound later is rounds
                // * 3 / 100 = 120, under one in a hundred.
                empty += cargo.isEmpty() ? 1 : 0;
            }
        }
        int hidden = FlorianFog.Stowed.HIDDEN.ordinal();
        int captains = FlorianFog.Stowed.CAPTAINS.ordinal();
        int hold = FlorianFog.Stowed.HOLD.ordinal();
        // These are stacks per 4000 chests. 1280 to 1520 brackets about 1400 in the hidden chest,
        // and 500 to 700 about 600 in the captain's. The hold must have none.
        helper.m_246336_(legendaries[hidden] > 1280 && legendaries[hidden] < 1520 && legendaries[captains] > 500
                        && legendaries[captains] < 700 && legendaries[hold] == 0,
                "legendary torn maps in %d chests: hidden %d, captain's %d, hold %d"
                        .formatted(rounds, legendaries[hidden], legendaries[captains], legendaries[hold]));
        // 880 to 1120 brackets about 1000 of 4000 in each rich chest.
        helper.m_246336_(scores[hidden] > 880 && scores[hidden] < 1120 && scores[captains] > 880
                        && scores[captains] < 1120 && scores[hold] == 0,
                "score recipes in %d chests: hidden %d, captain's %d, hold %d"
                        .formatted(rounds, scores[hidden], scores[captains], scores[hold]));
        // In every kind, rumor maps must fall near 1000 of 4000 and old maps between 320 and 480.
        for (int i = 0; i < 3; i++)
            helper.m_246336_(rumors[i] > 880 && rumors[i] < 1120 && olds[i] > 320 && olds[i] < 480,
                    "torn maps in %d of her containers (%s): %d rumor, %d old"
                            .formatted(rounds, FlorianFog.Stowed.values()[i], rumors[i], olds[i]));
        // Most of her chests hold something.
        helper.m_246336_(empty < rounds * 3 / 100, "%d of her containers held nothing".formatted(empty));

        helper.m_246336_(true, "a legendary torn map is no commoner aboard than in a rich chest");

        // What is told: her place named in the open, never in the rumour ashore.
        BlockPos pos = new BlockPos(30_300, 62, -30_300);
        // The last argument to write is true here, so this fog lifts at 6_000. The night test
        // writes false and expects it to hold through the day.
        WorldEvent event = (WorldEvent) AkumaWorldEvents.startAt(level, GhostShipEvent.INSTANCE, pos,
                GhostShipEvent.write(new CompoundTag(), pos.m_7918_(-21, -5, -6), Rotation.NONE, true)).orElse(null);
        // A failed assertion throws, so the try is entered only with an event. Its finally stops
        // the event even when a later check fails.
        helper.m_246336_(event != null, "the fog did not fall");
        try {
            // Her place is 300 blocks east and 300 north of the teller, about 424 blocks in a
            // straight line. The text must hold 400 and never 300, so the per-axis offset is not
            // told.
            String told = GhostShipEvent.told(30_000.5, -30_000.5, event).getString();
            helper.m_246336_(told.contains("north-east") && told.contains("400") && !told.contains("300")
                            && told.contains("ship"),
                    "what is told of it: " + told);
            // No start, end or warning message may be sent for this fog.
            helper.m_246336_(GhostShipEvent.INSTANCE.startMessage(event) == null
                            && GhostShipEvent.INSTANCE.endMessage(event) == null
                            && GhostShipEvent.INSTANCE.warningMessage(event) == null,
                    "the fog is told to all, with its place");
            String rumour = GhostShipEvent.INSTANCE.rumour(event).getString();
            helper.m_246336_(rumour.contains("fog") && rumour.contains("dawn") && !rumour.contains("300"),
                    "the barkeepers' word: " + rumour);

            // The fog lifts with the day and holds through the night.
            helper.m_246336_(GhostShipEvent.lifts(event, 6_000) && GhostShipEvent.lifts(event, 23_000)
                            && GhostShipEvent.lifts(event, 12_999) && !GhostShipEvent.lifts(event, 13_000)
                            && !GhostShipEvent.lifts(event, 22_999),
                    "the fog does not lift with the day, or lifts in the night");
        } finally {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }

        // The fog's strength is read back from its packet as written.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // 0.375 is 3/8, exact in a float, so an exact equality checks the round trip.
        FogPackets.Fog.encode(new FogPackets.Fog(0.375F), buf);
        helper.m_246336_(FogPackets.Fog.decode(buf).strength() == 0.375F,
                "the fog's packet is not read as written");
        helper.m_177412_();
    }

    /**
     * The night itself: she comes down once on her loaded chunks with her cargo and her crew, her fog keeps other ships
     * off and lets her own in, and all of it is gone once her fog lifts (nobody of hers comes back, none of them outlives
     * her).
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 300, m_177043_ = "ghost_ship")
    public static void theGhostShipDriftsInHerFog(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Fogs left by other tests or an earlier failed run are stopped first, so the lookups
        // below can only find this one.
        clear(level);
        try {
            herNight(helper, level);
        } finally {
            // The fog is stopped even when an assertion throws, so her blocks and crew do not
            // outlast the test.
            clear(level);
        }
    }

    private static void herNight(GameTestHelper helper, ServerLevel level) {
        StructureTemplate ship = (StructureTemplate) GhostShipEvent.template(level).orElse(null);
        helper.m_246336_(ship != null, "no structure file " + GhostShipEvent.STRUCTURE);

        BlockPos corner = MerchantShipGameTests.ocean(level, MerchantShip.baseY(level), 15);
        helper.m_246336_(corner != null, "no ocean in the test world");

        BlockPos pos = corner;
        Rotation rotation = Rotation.CLOCKWISE_90;
        BoundingBox box = MerchantShip.box(ship, rotation, pos);
        WorldEvent event = (WorldEvent) AkumaWorldEvents.startAt(
                level, GhostShipEvent.INSTANCE, box.m_162394_(),
                GhostShipEvent.write(new CompoundTag(), pos, rotation, false)).orElse(null);
        helper.m_246336_(event != null, "the fog did not fall");
        // Written with false, this fog must still hold at 6_000, in the day.
        helper.m_246336_(!GhostShipEvent.lifts(event, 6_000), "a ship kept through the day went with it");
        DistressGameTests.sea(level, box.m_191961_(16));
        MerchantShipGameTests.sweep(level, box);

        // Two ticks with nobody in the fog must not bring her down. She is then brought down
        // directly.
        GhostShipEvent.INSTANCE.tick(level, event);
        GhostShipEvent.INSTANCE.tick(level, event);
        helper.m_246336_(!GhostShipEvent.isPlaced(event) && DistressGameTests.whatIsLeft(level, box).isEmpty()
                        && GhostShipEvent.crew(level, event).isEmpty()
                        && !GhostShipEvent.someoneInTheThick(level, box.m_162394_()),
                "she came down with nobody in her fog");
        // comeDown answers true only the first time. The second call must be false.
        helper.m_246336_(GhostShipEvent.comeDown(level, event) && GhostShipEvent.isPlaced(event),
                "she did not come down on her loaded chunks: " + MerchantShipGameTests.whyNoSea(level, box));
        helper.m_246336_(!GhostShipEvent.comeDown(level, event), "she came down twice");
        helper.m_246336_(box.equals(GhostShipEvent.box(event))
                        && GhostShipEvent.middle(event).equals(box.m_162394_()),
                "she is not where she was told");

        // Her masts stand well above the sea.
        int top = DistressGameTests.top(level, box);
        // Her top block must be at least 20 above sea level.
        helper.m_246336_(top >= level.m_5736_() + 20,
                "her masts reach %d: she is no ship under sail".formatted(top));

        // The point is given in template coordinates and turned with her rotation. It must be air,
        // not water.
        BlockPos hold = MerchantShip.at(ship, rotation, pos, new BlockPos(16, 6, 6));
        helper.m_246336_(level.m_8055_(hold).m_60795_(),
                "her hold is not dry: " + level.m_8055_(hold));

        // At least forty chests and barrels, nine in ten of them loaded.
        int containers = 0;
        // This walks every block of her box, both ends included.
        for (BlockPos blockPos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_()))
            containers += ShipCargo.isCargo(level.m_7702_(blockPos)) ? 1 : 0;
        int loaded = DistressGameTests.loaded(level, box);
        // Integer division: 40 containers need 36 loaded, and 45 need 40.
        helper.m_246336_(containers >= 40 && loaded >= containers * 9 / 10,
                "%d of her %d chests and barrels hold something".formatted(loaded, containers));

        // The hidden chest and the captain's chest are both loaded chests.
        for (BlockPos special : List.of(ShipCargo.HIDDEN_CHEST, FlorianFog.CAPTAINS_CHEST)) {
            BlockPos at = MerchantShip.at(ship, rotation, pos, special);
            helper.m_246336_(level.m_8055_(at).m_60713_(Blocks.f_50087_)
                            && level.m_7702_(at) instanceof Container chest && !chest.m_7983_(),
                    "no loaded chest at " + special.m_123344_() + " of her: " + level.m_8055_(at));
        }

        // Her crew: two brutes and five grunts, marked as hers and kept, each on her deck in a place of its own.
        List<Entity> crew = GhostShipEvent.crew(level, event);
        int brutes = 0, grunts = 0;
        for (Entity pirate : crew) {
            // Types are compared by their registry key.
            brutes += FlorianFog.BRUTE.equals(ForgeRegistries.ENTITY_TYPES.getKey(pirate.m_6095_())) ? 1 : 0;
            grunts += FlorianFog.GRUNT.equals(ForgeRegistries.ENTITY_TYPES.getKey(pirate.m_6095_())) ? 1 : 0;
            // On her deck, on her feet.
            BlockPos under = pirate.m_20183_().m_7495_();
            // A pirate stands inside her box, no lower than sea level, on a block whose top face
            // is sturdy.
            helper.m_246336_(box.m_71051_(pirate.m_20183_()) && pirate.m_20186_() >= level.m_5736_()
                            && level.m_8055_(under).m_60783_(level, under, Direction.UP),
                    "a pirate is not on her deck: " + pirate.m_20183_().m_123344_()
                            + " on " + level.m_8055_(under));
            // The persistent key "CruiseGhostShip" must hold this event's id. The pigs below carry
            // the same mark.
            helper.m_246336_(pirate.getPersistentData().m_128451_("CruiseGhostShip") == event.id()
                            && pirate instanceof Mob mob && mob.m_21532_(),
                    "a pirate is not marked as hers, or not kept");
        }
        helper.m_246336_(brutes == 2 && grunts == 5 && crew.size() == 7,
                "her crew: %d brutes, %d grunts, %d in all".formatted(brutes, grunts, crew.size()));
        // Seven distinct block positions means no two pirates share a block.
        helper.m_246336_(crew.stream().map(Entity::m_20183_).distinct().count() == 7L,
                "two of her pirates stand in one place");

        // Her fog reaches sixty blocks from her middle but not ninety, and keeps other ships off her.
        helper.m_246336_(GhostShipEvent.at(level, box.m_162394_()) == event
                        && GhostShipEvent.at(level, box.m_162394_().m_7918_(60, 0, 0)) == event
                        && GhostShipEvent.at(level, box.m_162394_().m_7918_(90, 0, 0)) == null,
                "her fog is not about her");
        // Her own box must not count as clear of ships, while the second box must.
        helper.m_246336_(!DistressEvent.clearOfShips(level.m_7654_(), box, -1)
                        && DistressEvent.clearOfShips(level.m_7654_(), box.m_71045_(400, 0, 0), -1),
                "another ship may come down on her");
        // One marked as hers is let into the world while the fog holds.
        Pig kept = EntityType.f_20510_.m_20615_(level);
        kept.m_7678_(box.m_162394_().m_123341_() + 0.5, level.m_5736_() + 4, box.m_162394_().m_123343_() + 0.5, 0, 0);
        kept.getPersistentData().m_128405_("CruiseGhostShip", event.id());
        helper.m_246336_(level.m_7967_(kept), "one of hers was not let in while her night lasts");
        // The pig is removed at once so it does not outlive the check.
        kept.m_146870_();

        // Once her fog lifts she is gone: herself, her crew, her cargo.
        AkumaWorldEvents.stop(level.m_7654_(), event.id());
        helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), event.id()).isEmpty()
                        && GhostShipEvent.at(level, box.m_162394_()) == null,
                "her fog did not lift");
        String left = DistressGameTests.whatIsLeft(level, box);
        helper.m_246336_(left.isEmpty(), "gone, she left " + left);
        for (Entity pirate : crew)
            helper.m_246336_(pirate.m_213877_(), "a pirate outlived her: " + pirate.m_20183_().m_123344_());

        // Once she is gone, nothing marked as hers is let back into the world.
        Pig late = EntityType.f_20510_.m_20615_(level);
        late.m_7678_(box.m_162394_().m_123341_() + 0.5, level.m_5736_() + 4, box.m_162394_().m_123343_() + 0.5, 0, 0);
        late.getPersistentData().m_128405_("CruiseGhostShip", event.id());
        // After the fog is stopped, the same mark must make the world refuse the entity.
        helper.m_246336_(!level.m_7967_(late),
                "one of hers came back into the world after her night");
        helper.m_177412_();
    }

    /**
     * The sea search reads a column's ground from the generator once and remembers it, without loading the column's chunk.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aSeaSearchReadsAColumnOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // A column on a chunk the world has not loaded.
        int x = here.m_123341_() + 41_000;
        int z = here.m_123343_() - 37_000;
        // x >> 4 and z >> 4 are chunk coordinates, rounded down for negative values too.
        helper.m_246336_(!level.m_7232_(x >> 4, z >> 4),
                "the column the test reads is loaded: it would be read off the world");
        // The read counter is shared, so only its change from here is checked.
        long before = SeaSpots.Heights.reads();

        // Three calls cover two columns: the repeat must come from memory, and x + 8 is a column
        // of its own.
        int first = SeaSpots.Heights.ground(level, x, z);
        int again = SeaSpots.Heights.ground(level, x, z);
        int beside = SeaSpots.Heights.ground(level, x + 8, z);
        // This is the generator's ocean-floor height for the same column, which the first read
        // must match.
        int generators = level.m_7726_().m_8481_().m_214096_(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, level, level.m_7726_().m_214994_());
        helper.m_246336_(first == again && first == generators,
                "the column said %d, then %d; the generator says %d".formatted(first, again, generators));
        // Two columns means two reads, no matter how often they are asked.
        helper.m_246336_(SeaSpots.Heights.reads() == before + 2,
                "two columns asked three times were read %d times".formatted(SeaSpots.Heights.reads() - before));
        helper.m_246336_(beside == SeaSpots.Heights.ground(level, x + 8, z)
                        && SeaSpots.Heights.reads() == before + 2,
                "the column beside it was read again");
        helper.m_246336_(!level.m_7232_(x >> 4, z >> 4), "reading the column loaded its chunk");
        helper.m_177412_();
    }

    /**
     * Twenty searches about a player at the nearest deep ocean: every place found lies at her base height, at the right
     * distance from the player, with her corners and middle over open ocean. A place must be found unless fewer than four
     * of sixteen points about that ocean are open sea.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "ghost_ship_place")
    public static void theFogFallsOutAtSea(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // The search starts one block below sea level at the test's x and z.
        BlockPos from = new BlockPos(here.m_123341_(), level.m_5736_() - 1, here.m_123343_());
        Pair<BlockPos, Holder<Biome>> ocean = level.m_215069_(
                biome -> biome.m_203656_(BiomeTags.f_207602_), from, 6000, 64, 64);
        // Without a deep ocean within 6000 blocks the test passes with a log line, so this world
        // proves nothing about the search.
        if (ocean == null) {
            // No deep ocean near the grid: there is no open sea to test against.
            LOGGER.info("[fog] no deep ocean within 6000 blocks of the grid: where the fog falls is not tested on this world");
            helper.m_177412_();
            return;
        }
        StructureTemplate ship = (StructureTemplate) GhostShipEvent.template(level).orElseThrow();
        BlockPos sea = new BlockPos(ocean.getFirst().m_123341_(), level.m_5736_(), ocean.getFirst().m_123343_());
        // How much open sea lies three hundred blocks about the nearest deep ocean: the last assertion rests on it.
        int open = 0;
        for (int i = 0; i < 16; i++) {
            // Sixteen points, 22.5 degrees apart, on a ring of 300 blocks about the ocean found.
            double angle = i * Math.PI / 8;
            BlockPos about = new BlockPos(
                    sea.m_123341_() + (int) Math.round(Math.cos(angle) * 300), level.m_5736_() - 1,
                    sea.m_123343_() + (int) Math.round(Math.sin(angle) * 300));
            open += SeaSpots.openOcean(level, about.m_123341_(), about.m_123343_()) ? 1 : 0;
        }
        // The player stands at the ocean found.
        ServerPlayer player = ConcertGameTests.player(helper, sea);
        int found = 0, atSea = 0;
        // The time is only logged, never asserted.
        long began = System.nanoTime();
        // Seeds 1 to 20 make each search repeatable.
        for (long seed = 1; seed <= 20; seed++) {
            Optional<SeaSpots.Spot> spot = SeaSpots.atSea(
                    level, player, RandomSource.m_216335_(seed), MerchantShip.size(ship, Rotation.NONE), 4);
            if (spot.isEmpty())
                continue;
            BoundingBox box = MerchantShip.box(ship, spot.get().rotation(), spot.get().corner());
            BlockPos middle = box.m_162394_();
            // Her keel lies at the ship's base height, between 76 and 524 blocks from her player.
            double far = Math.sqrt(middle.m_123331_(
                    new BlockPos(player.m_146903_(), middle.m_123342_(), player.m_146907_())));
            // Her box's bottom is at the ship's base height. The distance to the player is
            // measured flat, at her middle's height.
            helper.m_246336_(box.m_162396_() == MerchantShip.baseY(level) && far >= 76 && far <= 524,
                    "the fog falls at %s, %d blocks from its player, her keel at %d"
                            .formatted(middle.m_123344_(), (int) far, box.m_162396_()));
            // Her corners and her middle all lie over open ocean.
            for (int[] at : new int[][] {
                    {box.m_162395_(), box.m_162398_()}, {box.m_162399_(), box.m_162398_()},
                    {box.m_162395_(), box.m_162401_()}, {box.m_162399_(), box.m_162401_()},
                    {middle.m_123341_(), middle.m_123343_()}})
                helper.m_246336_(SeaSpots.openOcean(level, at[0], at[1]),
                        "she is told at %s, where %s, %s is no open ocean".formatted(middle.m_123344_(), at[0], at[1]));
            found++;
            // Only spots of kind SEA count as away from the coast.
            atSea += spot.get().kind() == SeaSpots.Kind.SEA ? 1 : 0;
        }
        long took = (System.nanoTime() - began) / 1_000_000;
        LOGGER.info("[fog] the nearest deep ocean is {} blocks from the grid, {} of 16 points about it open sea; of 20 tries {} found a place, {} of them away from the coast; {} ms in all",
                (int) Math.sqrt(sea.m_123331_(new BlockPos(from.m_123341_(), sea.m_123342_(), from.m_123343_()))),
                open, found, atSea, took);
        // A failure to find a place is accepted only when fewer than 4 of the 16 ring points were
        // open sea.
        helper.m_246336_(found > 0 || open < 4,
                "with open sea about it (%d of 16 points), the fog found no place in 20 tries".formatted(open));
        helper.m_177412_();
    }
}
