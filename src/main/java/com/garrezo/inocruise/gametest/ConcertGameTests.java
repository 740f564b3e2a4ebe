/*
 * Builds a village market square in the test level and checks the concert stage, the concert world
 * event and the travelling musician on it. Helpers lay the square out chunk by chunk and clear it
 * again, stopping nearby concerts and removing entities and blocks. Others create server players
 * with their own connection, and farmers tied to the square. Each test clears what it laid out in
 * a finally or catch path, so a failed check still stops its concerts and wipes the blocks it
 * placed. The first test drives ConcertStage directly, the second runs one concert end to end, and
 * the third waits tick by tick for four musicians to play and return.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.TravellingMusicianEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.ConcertStage;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageStalls;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.packets.client.trade.CBuyFromTraderPacket;

/**
 * Game tests for the concert held on a village's market square: the stage,
 * the concert event and the travelling musician who comes with it.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class ConcertGameTests {

    private static final String FLOOR = "empty";
    /**
     * Number of non-air blocks a freshly placed stage fills inside its box, and the count
     * ConcertStage.remove must report. The first test also requires the box to be 4 high with a
     * footprint of 15 cells, so 27 of its 60 cells are filled.
     */
    private static final int BLOCKS = 27;

    private ConcertGameTests() {
    }

    /**
     * A market square laid out for one of the four turns, at height 120 of
     * the test.
     */
    static VillageBuildingPiece square(GameTestHelper helper, int turn) {
        return square(helper, turn, 120);
    }

    /**
     * The turn picks both the rotation, through VillagePlan.rotation, and the origin, through
     * VillagePlan.origin, from the helper's absolute position for (0, height, 0). The third test
     * passes a height per turn so its four squares stand 16 blocks apart. The piece is returned so
     * callers can read its box and turn local positions into world ones.
     */
    static VillageBuildingPiece square(GameTestHelper helper, int turn, int height) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, height, 0));
        VillageBuildingPiece put = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.MARKET_SQUARE,
                VillagePlan.origin(VillagePiece.MARKET_SQUARE, turn,
                        corner.m_123341_(), corner.m_123343_(), corner.m_123342_()),
                VillagePlan.rotation(turn));
        // Blocks and entities left from an earlier run are cleared before placing, so nothing
        // stale stands under or on the new square.
        BoundingBox box = put.m_73547_();
        clear(level, put);
        // The piece is placed once for every chunk its box touches, each time
        // limited to that chunk.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
            // For a box spanning x 30 to 50, cx runs from 1 to 3, because 30 >> 4 = 1 and 50 >> 4
            // = 3. Each chunk's clip box goes from two blocks under the piece's bottom up to the
            // level value read here, across that chunk's own x and z range.
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // The pivot handed to placement is the piece's local origin, at(0, 0, 0).
                put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                        level.f_46441_,
                        new BoundingBox(chunk.m_45604_(), box.m_162396_() - 2,
                                chunk.m_45605_(), chunk.m_45608_(), level.m_151558_(),
                                chunk.m_45609_()),
                        chunk, put.at(0, 0, 0));
            }
        }
        return put;
    }

    /**
     * Clears the square: concerts held on it are stopped, every entity but
     * players around it is removed, and its blocks, with a margin, are set to
     * air.
     */
    static void clear(ServerLevel level, VillageBuildingPiece piece) {
        BoundingBox box = piece.m_73547_();
        // Walks a copy of the running concerts, so stopping one does not alter the collection
        // being iterated. A concert counts as on this square when its x and z fall within the box
        // grown by 4. The y tested is the box's own bottom, so a concert's height never excludes
        // it.
        for (var running : List.copyOf(AkumaWorldEvents.running(level.m_7654_(), ConcertEvent.INSTANCE))) {
            if (box.m_191961_(4).m_260866_(running.pos().m_123341_(), box.m_162396_(),
                    running.pos().m_123343_())) {
                AkumaWorldEvents.stop(level.m_7654_(), running.id());
            }
        }

        // Discards every non-player entity in the box grown by 4 and stretched 8 further down.
        // This keeps musicians, villagers and dropped items from one turn or test out of the next.
        // Players are spared; the second test takes its own out of the level's list separately.
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(4.0).m_82363_(0, -8, 0),
                entity -> !(entity instanceof ServerPlayer)).forEach(Entity::m_146870_);

        // Air is set from one block beyond the box sideways, two below it and six above it. Flag
        // 50 lacks the lowest bit, the neighbour-update bit, which flag 3 used elsewhere in these
        // tests carries.
        BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_() - 2, box.m_162398_() - 1,
                box.m_162399_() + 1, box.m_162400_() + 6, box.m_162401_() + 1)
                .forEach(q -> level.m_7731_(q, Blocks.f_50016_.m_49966_(), 50));
    }

    /**
     * Tells, for each side of the square, why a stage may not go up there:
     * chunks not loaded, a block in the way, or no floor under it.
     */
    static String whyNot(ServerLevel level, VillageBuildingPiece square) {
        // Used in the third test's failure message. Each side yields one bracketed entry such as
        // "[side north, box x y z to x y z: no floor at ...] ", with any reasons added before the
        // closing bracket.
        StringBuilder why = new StringBuilder();
        for (ConcertStage.Spot spot : ConcertStage.spots(square)) {
            BoundingBox box = spot.box();
            why.append("[side ").append(spot.front())
                    .append(", box ").append(box.m_162395_()).append(' ').append(box.m_162396_()).append(' ').append(box.m_162398_())
                    .append(" to ").append(box.m_162399_()).append(' ').append(box.m_162400_()).append(' ').append(box.m_162401_());
            // Checks that chunks are loaded over the box's whole x and z span.
            if (!level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) {
                why.append(": its chunks are not loaded");
            }
            // Only the first cell that fails both state tests is reported for a side, so the
            // message names one obstacle.
            for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                    box.m_162399_(), box.m_162400_(), box.m_162401_())) {
                if (!level.m_8055_(pos).m_60795_() && !level.m_8055_(pos).m_247087_()) {
                    why.append(": ").append(level.m_8055_(pos).m_60734_()).append(" stands at ").append(pos.m_123344_());
                    break;
                }
            }
            // The floor is the single layer just under the box's bottom. Each cell's upward face
            // must pass the state's face test, and again only the first failure is reported.
            for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_() - 1, box.m_162398_(),
                    box.m_162399_(), box.m_162396_() - 1, box.m_162401_())) {
                if (!level.m_8055_(pos).m_60783_(level, pos, Direction.UP)) {
                    why.append(": no floor at ").append(pos.m_123344_()).append(" (").append(level.m_8055_(pos).m_60734_()).append(')');
                    break;
                }
            }
            why.append("] ");
        }
        return why.toString();
    }

    /**
     * The middle of the square, one block over its paving.
     */
    static BlockPos middle(VillageBuildingPiece square) {
        // Local (9, ground + 1, 9), turned into world coordinates by at. The first test requires
        // every stage's bottom to lie at this height.
        return square.at(9, VillagePiece.MARKET_SQUARE.ground + 1, 9);
    }

    /**
     * Connections of test players, keyed by player UUID. player fills this map and buy reads from
     * it, because the handler context for a purchase needs the buyer's connection.
     */
    private static final Map<UUID, Connection> CONNECTIONS = new HashMap<>();

    /**
     * A player for a test, with a server-side connection and packet listener;
     * the connection is kept so a purchase can be sent through it.
     */
    static ServerPlayer player(GameTestHelper helper, BlockPos at) {
        ServerLevel level = helper.m_177100_();
        // Each player gets a random UUID, so several players in one test never share an entry in
        // CONNECTIONS.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "cruise-test"));
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // PacketFlow.SERVERBOUND marks this as the server's end, the one that receives a client's
        // packets.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // The listener is not stored. Constructing it attaches it to the player, and code that
        // works with the player reaches it from there.
        new ServerGamePacketListenerImpl(level.m_7654_(), connection, player);
        CONNECTIONS.put(player.m_20148_(), connection);
        return player;
    }

    /**
     * Runs the handler of a purchase packet, found by reflection, as though
     * the packet had come to the server over the buyer's connection.
     */
    private static void buy(ServerPlayer buyer, TravellingMusicianEntity trader, ItemStack asked) {
        try {
            // NetworkEvent.Context's constructor is not public, so it is opened by reflection. It
            // is given the buyer's stored connection, the play-to-server direction and index 0.
            Constructor<NetworkEvent.Context> made = NetworkEvent.Context.class
                    .getDeclaredConstructor(Connection.class, NetworkDirection.class, int.class);
            made.setAccessible(true);
            NetworkEvent.Context context = made.newInstance(CONNECTIONS.get(buyer.m_20148_()),
                    NetworkDirection.PLAY_TO_SERVER, 0);
            // The packet's handling work sits in a private static method of CBuyFromTraderPacket
            // that takes the context supplier and the packet. The caller reads the buyer's
            // inventory and Belly as soon as this method returns.
            Method work = CBuyFromTraderPacket.class
                    .getDeclaredMethod("lambda$handle$1", Supplier.class, CBuyFromTraderPacket.class);
            work.setAccessible(true);
            Supplier<NetworkEvent.Context> sent = () -> context;
            // The packet names the trader by entity id and asks for a quantity of 1 of the given
            // stack.
            work.invoke(null, sent, new CBuyFromTraderPacket(trader.m_19879_(), asked, 1));
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an IllegalStateException and fails the test. An
            // exception thrown inside the handler also arrives here, wrapped as an
            // InvocationTargetException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A farmer settled at a place and belonging to the square, kept from
     * despawning.
     */
    static CivilianEntity villager(ServerLevel level, BlockPos at, BlockPos square) {
        CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(level);
        // Centred on the block, with zero yaw and pitch.
        civilian.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
        civilian.setLook(CivilianEntity.Look.FARMER);
        civilian.settle(at);
        civilian.setSquare(square);
        civilian.m_21530_();
        level.m_7967_(civilian);
        return civilian;
    }

    /**
     * On each turn of the square, both places of the stage lie on it; the
     * stage goes up where it is free and is taken away again leaving the
     * square as it was, without a concert going on.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "concert_stage")
    public static void theStageGoesUpAndComesDown(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        List<String> wrong = new ArrayList<>();

        // Each of the four turns builds its square at the same height, checks it and clears it.
        // The finally clears the square even when a check skips to the next spot or throws.
        // Failures gather in wrong and are asserted once at the end, so a single run reports every
        // turn.
        for (int turn = 0; turn < 4; turn++) {
            VillageBuildingPiece square = square(helper, turn);
            try {
                BoundingBox bounds = square.m_73547_();
                BlockPos middle = middle(square);

                List<ConcertStage.Spot> spots = ConcertStage.spots(square);
                // Exactly two places that do not intersect. Otherwise the turn's places are not
                // examined further.
                if (spots.size() != 2 || spots.get(0).box().m_71049_(spots.get(1).box())) {
                    wrong.add("turn " + turn + ": the stage's places are " + spots);
                    continue;
                }

                for (ConcertStage.Spot spot : spots) {
                    String where = "turn " + turn + ", stage at " + spot.box() + ": ";
                    BoundingBox box = spot.box();

                    // The box must lie inside the square's x and z bounds and have its bottom at
                    // the middle's height. It must also be 4 high, with a width times depth of 15,
                    // for example 3 by 5.
                    if (box.m_162395_() < bounds.m_162395_() || box.m_162399_() > bounds.m_162399_()
                            || box.m_162398_() < bounds.m_162398_() || box.m_162401_() > bounds.m_162401_()
                            || box.m_162396_() != middle.m_123342_()
                            || box.m_71057_() != 4 || box.m_71056_() * box.m_71058_() != 15) {
                        wrong.add(where + "not on the square " + bounds
                                + ", one layer over its paving at " + middle.m_123342_());
                        continue;
                    }
                    // The audience stands three blocks before the player, nearer
                    // the middle of the square and off the stage.
                    if (!(spot.audience().m_123331_(middle) < spot.player().m_123331_(middle))
                            || !spot.audience().equals(spot.player().m_5484_(spot.front(), 3))
                            || spot.holds(spot.audience()) || !spot.holds(spot.player())
                            || !spot.holds(spot.player().m_7494_())) {
                        wrong.add(where + "plays at " + spot.player() + " looking " + spot.front()
                                + ", audience at " + spot.audience());
                    }

                    // place is tested on an empty side, so the side must be free first; otherwise
                    // it is skipped.
                    if (!ConcertStage.free(level, spot)) {
                        wrong.add(where + "something of the square stands there");
                        continue;
                    }

                    // The stage's box and one block around it, as they are now,
                    // so the square can be compared afterwards.
                    Map<BlockPos, BlockState> before = new HashMap<>();
                    // m_7949_ stores a separate position for each key, since the positions this
                    // iteration hands out may be one object reused between steps.
                    BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_() - 1, box.m_162398_() - 1,
                            box.m_162399_() + 1, box.m_162400_() + 1, box.m_162401_() + 1)
                            .forEach(cell -> before.put(cell.m_7949_(), level.m_8055_(cell)));

                    // If placing fails, nothing more is checked for this side.
                    if (!ConcertStage.place(level, spot)) {
                        wrong.add(where + "did not go up");
                        continue;
                    }

                    // Counts the non-air cells in the box. With the 60-cell box required above, 27
                    // must be filled.
                    int blocks = 0;
                    for (BlockPos q : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                            box.m_162399_(), box.m_162400_(), box.m_162401_())) {
                        blocks += level.m_8055_(q).m_60795_() ? 0 : 1;
                    }
                    BlockState underfoot = level.m_8055_(spot.player());
                    // Besides the count, the cell of the one who plays must be a slab, with air
                    // one and two blocks above it. The music stand must sit one up from the cell
                    // behind him, opposite the front.
                    if (blocks != BLOCKS
                            || !(underfoot.m_60734_() instanceof SlabBlock)
                            || !level.m_8055_(spot.player().m_7494_()).m_60795_()
                            || !level.m_8055_(spot.player().m_6630_(2)).m_60795_()
                            || !level.m_8055_(spot.player().m_121945_(spot.front().m_122424_()).m_7494_())
                                    .m_60713_(CruiseBlocks.MUSIC_STAND.get())) {
                        wrong.add(where + blocks + " blocks up, " + underfoot + " under the one who plays, at his back "
                                + level.m_8055_(spot.player().m_121945_(spot.front().m_122424_()).m_7494_()));
                    }

                    // Once a stage stands there, the side is no longer free.
                    if (ConcertStage.free(level, spot)) {
                        wrong.add(where + "a second stage would go up on the first");
                    }

                    // A block a player put on the stage stays when the stage is
                    // taken away.
                    BlockPos added = spot.player().m_121945_(spot.front()).m_7494_();
                    // Flag 3 here, unlike clear, includes the neighbour-update bit.
                    level.m_7731_(added, Blocks.f_50074_.m_49966_(), 3);
                    // remove returns how many blocks it took. It must be the same 27 and leave the
                    // added block in place, and that leftover block keeps the side from counting
                    // as free.
                    int gone = ConcertStage.remove(level, spot);
                    if (gone != BLOCKS
                            || !level.m_8055_(added).m_60713_(Blocks.f_50074_)
                            || ConcertStage.free(level, spot)) {
                        wrong.add(where + gone + " blocks taken away, the player's block " + level.m_8055_(added));
                    }
                    // The added block is removed by hand, so the snapshot comparison sees only
                    // what the stage left behind.
                    level.m_7731_(added, Blocks.f_50016_.m_49966_(), 3);

                    List<String> changed = new ArrayList<>();
                    before.forEach((cell, state) -> {
                        // Block states are compared by reference, which is enough because
                        // Minecraft keeps one shared instance for each combination of a block's
                        // properties.
                        if (level.m_8055_(cell) != state) {
                            changed.add(cell.m_123344_() + " " + state + " -> " + level.m_8055_(cell));
                        }
                    });
                    // No item entities within 3 blocks of the box shows that removal dropped
                    // nothing.
                    if (changed.size() != 0 || !ConcertStage.free(level, spot)
                            || level.m_45976_(ItemEntity.class, AABB.m_82321_(box).m_82400_(3.0)).size() != 0) {
                        wrong.add(where + "the square is not as it was: " + changed);
                    }
                }
            } finally {
                clear(level, square);
            }
        }

        // All failures from all turns go into one message, joined by "; ".
        helper.m_246336_(wrong.size() == 0, String.join("; ", wrong));
        helper.m_177412_();
    }

    /**
     * A concert as a world event: it puts up its stage and brings the
     * travelling musician, who sells score recipes; a tune played on the
     * stage pays more and is heard by the audience; when it ends the stage
     * and the musician go.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "concert_event")
    public static void aConcertIsHeldOnTheSquare(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // The concert's type must be registered among the world events under ConcertEvent.ID.
        helper.m_246336_(AkumaWorldEvents.type(ConcertEvent.ID).isPresent(), "the concert is no world event");
        // A concert is held every 5 to 8 days and lasts a day.
        helper.m_246336_(CruiseConfig.CONCERT.get() && CruiseConfig.CONCERT_LEAST_DAYS.get() == 5
                        && CruiseConfig.CONCERT_MOST_DAYS.get() == 8 && CruiseConfig.CONCERT_STAY_HOURS.get() == 24,
                "a concert is not held every 5 to 8 days for a day");
        // Fifty draws from the level's random source. Each delay must fall between 120000 and
        // 192000 ticks, that is 5 and 8 days of 24000 ticks.
        for (int i = 0; i < 50; i++) {
            long delay = ConcertEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(delay >= 5 * 24000L && delay <= 8 * 24000L,
                    "the next concert is in " + delay + " ticks");
        }
        // The duration must be exactly one day of 24000 ticks.
        helper.m_246336_(ConcertEvent.INSTANCE.duration(level.f_46441_) == 24000L,
                "a concert lasts " + ConcertEvent.INSTANCE.duration(level.f_46441_));

        long never = 2305843009213693951L;
        // The asserted cases are these. With never as the second argument, wouldPlay is true for 0
        // and 999, false for 1000 and true for 2400. At 2400, it is false with 1199 and true with
        // 1200.
        helper.m_246336_(TravellingMusicianEntity.wouldPlay(0L, never)
                        && TravellingMusicianEntity.wouldPlay(999L, never) && !TravellingMusicianEntity.wouldPlay(1000L, never)
                        && TravellingMusicianEntity.wouldPlay(2400L, never) && !TravellingMusicianEntity.wouldPlay(2400L, 1199L)
                        && TravellingMusicianEntity.wouldPlay(2400L, 1200L),
                "the travelling musician's rounds are not his set, then his stall, a player's tune first");

        // The square uses turn 1. guests holds the test players so the finally can take them out
        // of the level's player list.
        VillageBuildingPiece square = square(helper, 1);
        List<ServerPlayer> guests = new ArrayList<>();
        try {
            BlockPos middle = middle(square);

            // Started without a village, the concert puts up no stage.
            ConcertStage.Spot first = ConcertStage.spots(square).get(0);
            // Started at the middle with null as write's last argument, the event has no square to
            // use and places nothing.
            Optional<WorldEvent> started = AkumaWorldEvents.startAt(level, ConcertEvent.INSTANCE, middle,
                    ConcertEvent.write(new CompoundTag(), 0L, middle, null));
            helper.m_246336_(started.isPresent(), "the concert did not start");
            WorldEvent event = started.get();
            helper.m_246336_(!ConcertEvent.isPlaced(event) && ConcertEvent.stage(event).isEmpty()
                    && ConcertStage.free(level, first) && ConcertEvent.stageOf(level.m_7654_(), middle) == null,
                    "a concert went up on a square with no village");

            // Placed on the square, the stage takes its first side.
            helper.m_246336_(ConcertEvent.place(level, event, square, null), "the concert did not go up on the square");
            // The placed stage must match the first spot's box and rotation, and that side must no
            // longer be free.
            ConcertStage.Spot stage = ConcertEvent.stage(event).orElse(null);
            helper.m_246336_(ConcertEvent.isPlaced(event) && stage != null && stage.box().equals(first.box())
                            && stage.rotation() == first.rotation() && !ConcertStage.free(level, first),
                    "the stage is at " + stage + ", not on the first side " + first);
            // After placing, the event must run for 24000 ticks from its start.
            helper.m_246336_(event.endTime() - event.startTime() == 24000L,
                    "the concert lasts " + (event.endTime() - event.startTime()));

            // onStage must find this event from the player's cell but not from the audience's
            // cell. stageOf must find the stage box from the middle, and no stage 200 blocks east
            // of it.
            helper.m_246336_(ConcertEvent.onStage(level, stage.player()).filter(found -> found == event).isPresent()
                            && ConcertEvent.onStage(level, stage.audience()).isEmpty()
                            && ConcertEvent.stageOf(level.m_7654_(), middle) != null
                            && ConcertEvent.stageOf(level.m_7654_(), middle).box().equals(stage.box())
                            && ConcertEvent.stageOf(level.m_7654_(), middle.m_7918_(200, 0, 0)) == null,
                    "the stage is not where the concert says: on it " + ConcertEvent.onStage(level, stage.player()));

            // The concert's news say where it is held.
            String news = ConcertEvent.INSTANCE.startMessage(event).getString()
                    + ConcertEvent.INSTANCE.rumour(event).getString();
            // The start message and the rumour are joined, and the text must contain the middle's
            // x and z as numbers.
            helper.m_246336_(news.contains(String.valueOf(middle.m_123341_()))
                            && news.contains(String.valueOf(middle.m_123343_())),
                    "the concert's news do not say where it is: " + news);

            // One travelling musician came with it and stands at the first
            // stall, near the stage.
            List<TravellingMusicianEntity> musicians = level.m_45976_(TravellingMusicianEntity.class,
                    AABB.m_82321_(square.m_73547_()).m_82400_(4.0));
            // Musicians are searched in the square's box grown by 4.
            helper.m_246336_(musicians.size() == 1, musicians.size() + " travelling musicians came");
            TravellingMusicianEntity musician = musicians.get(0);
            BlockPos at = musician.m_20183_();
            // His position must equal the first entry of VillageStalls.stands(square, null, 3,
            // false) and his post. It must also lie within Manhattan distance 10 of the player's
            // cell. He must carry this event's id, not come from a spawner, and return false from
            // the distance check with 500.
            helper.m_246336_(VillageStalls.stands(square, null, 3, false).get(0).at().equals(at)
                            && at.equals(musician.post())
                            && at.m_123333_(stage.player()) <= 10
                            && musician.eventId() == event.id() && !musician.isSpawnedViaSpawner() && !musician.m_6785_(500.0),
                    "the travelling musician is at " + at + ", his post " + musician.post()
                            + ", his concert " + musician.eventId());
            // He sells two different score recipes at their tunes' prices, and
            // buys nothing.
            Set<String> recipes = new HashSet<>();
            // Every entry must be a score recipe whose tune is in LostTunes.ALL. Its price must be
            // the PRICES entry at that tune's index, so a tune at index 2 costs PRICES[2].
            for (TradeEntry entry : musician.getTradingItems()) {
                ItemStack stock = entry.getItemStack();
                Tune sold = LostTunes.tuneOf(stock);
                helper.m_246336_(stock.m_150930_(CruiseItems.SCORE_RECIPE.get()) && sold != null
                                && LostTunes.ALL.contains(sold)
                                && entry.getPrice() == LostTunes.PRICES[LostTunes.ALL.indexOf(sold)],
                        "the travelling musician sells " + stock + " " + stock.m_41783_() + " at " + entry.getPrice());
                recipes.add(sold.key());
            }
            // Two entries with two distinct tune keys mean no recipe is offered twice.
            helper.m_246336_(recipes.size() == 2 && musician.getTradingItems().size() == 2,
                    "his stall has " + musician.getTradingItems().size()
                            + " goods, " + recipes.size() + " different recipes");
            // He must not buy, hold contracts, or have wares that match a bamboo flute.
            helper.m_246336_(!musician.canBuyFromPlayers() && musician.contracts().isEmpty()
                            && !musician.wares().looksLike(level, new ItemStack(CruiseItems.BAMBOO_FLUTE.get())),
                    "the travelling musician buys, or posts orders");

            // Saved and loaded, he keeps his concert and his stall.
            CompoundTag saved = new CompoundTag();
            // Saves into a tag and loads it into a fresh entity, which must come back with the
            // same event id and post.
            musician.m_7380_(saved);
            TravellingMusicianEntity again = CruiseEntities.TRAVELLING_MUSICIAN.get().m_20615_(level);
            again.m_7378_(saved);
            helper.m_246336_(again.eventId() == event.id() && at.equals(again.post()),
                    "saved, he forgets his concert or his stall");

            // His recipes are named after their tunes, the cheaper first.
            TradeEntry cheaper = musician.getTradingItems().get(0);
            TradeEntry second = musician.getTradingItems().get(1);
            Tune firstTune = LostTunes.tuneOf(cheaper.getItemStack());
            Tune secondTune = LostTunes.tuneOf(second.getItemStack());
            // named checks the translation key and its single argument, which must be the tune's
            // own name key. Stall entries use "inocruise.score_recipe.on_a_stall", a recipe from
            // scoreRecipe uses "item.inocruise.score_recipe.of", and a bare recipe keeps the plain
            // item key. The first entry must also cost less.
            helper.m_246336_(firstTune != null && secondTune != null
                            && cheaper.getPrice() < second.getPrice()
                            && named(second.getItemStack(), "inocruise.score_recipe.on_a_stall", secondTune)
                            && named(cheaper.getItemStack(), "inocruise.score_recipe.on_a_stall", firstTune)
                            && named(LostTunes.scoreRecipe(secondTune), "item.inocruise.score_recipe.of", secondTune)
                            && new ItemStack(CruiseItems.SCORE_RECIPE.get()).m_41786_().m_214077_() instanceof TranslatableContents blank
                            && blank.m_237508_().equals("item.inocruise.score_recipe"),
                    "his two recipes are not named after their tunes, the cheaper first: "
                            + cheaper.getItemStack().m_41786_() + ", " + second.getItemStack().m_41786_()
                            + "; in the hand " + LostTunes.scoreRecipe(secondTune).m_41786_());
            // The buyer stands one block from the musician, in the direction his yaw points.
            ServerPlayer buyer = player(helper, at.m_121945_(Direction.m_122364_(musician.m_146908_())));
            // The balance is read after giving, so paid below is exactly what the purchase took.
            AkumaCurrency.give(buyer, Currency.BELLY, 20_000L);
            long belly = AkumaCurrency.get(buyer, Currency.BELLY);

            // The price is read before buying, while the dearer entry is still on the stall.
            int price = second.getPrice();
            // The dearer recipe is bought through the trade packet's handler.
            buy(buyer, musician, second.getItemStack().m_41777_());
            // The buyer's inventory starts empty, so the non-empty slot the scan finds is the one
            // the purchase filled.
            ItemStack bought = ItemStack.f_41583_;
            for (int slot = 0; slot < buyer.m_150109_().m_6643_(); slot++) {
                if (!buyer.m_150109_().m_8020_(slot).m_41619_()) {
                    bought = buyer.m_150109_().m_8020_(slot);
                }
            }
            long paid = belly - AkumaCurrency.get(buyer, Currency.BELLY);
            // The bought item must match scoreRecipe(secondTune) in item and tags, and the stall
            // must be left with only the cheaper recipe.
            helper.m_246336_(bought.m_150930_(CruiseItems.SCORE_RECIPE.get()) && LostTunes.tuneOf(bought) == secondTune
                            && paid == price
                            && ItemStack.m_150942_(bought, LostTunes.scoreRecipe(secondTune))
                            && musician.getTradingItems().size() == 1
                            && LostTunes.tuneOf(musician.getTradingItems().get(0).getItemStack()) == firstTune,
                    "asked for the recipe of " + secondTune + " at " + price + ": got " + bought + " " + bought.m_41783_()
                            + " for " + paid + " Belly, and the stall is left with "
                            + musician.getTradingItems().stream().map(e -> String.valueOf(e.getItemStack().m_41783_())).toList());

            // Two players: a musician on the stage and a stranger in the
            // audience.
            ServerPlayer onStage = player(helper, stage.player());
            // A profession is chosen only when the mode is not SOLO. Then the musician level is
            // set to 5 in either case.
            if (AkumaProfessions.getMode(onStage) != ProfessionMode.SOLO) {
                AkumaProfessions.choose(onStage, CruiseProfessions.MUSICIAN.get());
            }
            AkumaProfessions.setLevel(onStage, CruiseProfessions.MUSICIAN.get(), 5);
            // A bamboo flute is added to his inventory, apart from the score that is later passed
            // to perform.
            onStage.m_150109_().m_36054_(new ItemStack(CruiseItems.BAMBOO_FLUTE.get()));

            ServerPlayer stranger = player(helper, stage.audience());
            // The two players must not be of one crew, so the one in the audience counts as a
            // stranger.
            helper.m_246336_(!Music.sameCrew(onStage, stranger), "the two test players are of one crew");
            guests.add(onStage);
            guests.add(stranger);
            // The test players are added to the level's own player list so that lookups of players
            // in the level find them. The finally removes them again.
            level.m_6907_().addAll(guests);

            // Three villagers in a row before the audience.
            for (int i = 0; i < 3; i++) {
                // Offsets -1, 0 and 1 run along the direction clockwise of the front, and each
                // then steps one block further toward the front. This puts three villagers in a
                // row just past the audience cell.
                villager(level, stage.audience().m_5484_(stage.front().m_122427_(), i - 1).m_121945_(stage.front()), middle);
            }

            // Three scores of SWIFT_SHANTY, used both for the villager click and for perform.
            ItemStack score = new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get(), 3);
            // A villager clicked with a score in hand passes; empty-handed he
            // answers.
            CivilianEntity before = villager(level, stage.audience(), middle);
            // Slot 5 is selected before setting the main hand, so the score goes into the slot the
            // main hand reads from.
            onStage.m_150109_().f_35977_ = 5;
            onStage.m_21008_(InteractionHand.MAIN_HAND, score);
            InteractionResult withScore = before.m_6096_(onStage, InteractionHand.MAIN_HAND);
            onStage.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            InteractionResult emptyHanded = before.m_6096_(onStage, InteractionHand.MAIN_HAND);
            // The clicked villager is discarded so it is not among the listeners of the tune that
            // follows.
            before.m_146870_();
            helper.m_246336_(withScore == InteractionResult.PASS && emptyHanded.m_19077_(),
                    "a villager clicked with a score in hand answered " + withScore + ", empty-handed " + emptyHanded);

            // Played on the stage, the tune is heard by the stranger and pays
            // the stage's XP.
            long xp = AkumaProfessions.getXp(onStage, CruiseProfessions.MUSICIAN.get());
            // perform returns the players who heard the tune.
            List<ServerPlayer> heard = Music.perform(onStage, Tune.SWIFT_SHANTY, score);
            long earned = AkumaProfessions.getXp(onStage, CruiseProfessions.MUSICIAN.get()) - xp;
            // Two players must hear it, the stranger among them, and the stranger must carry the
            // tune's effect afterwards.
            helper.m_246336_(heard.size() == 2 && heard.contains(stranger)
                            && stranger.m_21023_(Tune.SWIFT_SHANTY.effect()),
                    "a tune played on the stage was heard by " + heard.size() + ", not by the stranger before it");
            // Earned XP must equal stageXp(tune, 1, 4) and 2 × (xp(tune, 0) + 40); a plain XP of
            // 10 would give 100. stageXp must return the same value for 16 and 40 as its third
            // argument.
            helper.m_246336_(earned == Music.stageXp(Tune.SWIFT_SHANTY, 1, 4)
                            && earned == 2L * (Music.xp(Tune.SWIFT_SHANTY, 0) + 40L)
                            && Music.stageXp(Tune.SWIFT_SHANTY, 1, 40)
                                    == Music.stageXp(Tune.SWIFT_SHANTY, 1, 16),
                    "a tune played on the stage to a stranger and three villagers paid " + earned + " XP");
            // The concert must record the current game time as its last tune.
            helper.m_246336_(ConcertEvent.lastTune(event) == level.m_46467_(),
                    "the concert does not know a player played on its stage");

            // Off the stage, the tune pays only its plain XP and the stranger
            // does not hear it.
            stranger.m_21219_();
            // The stranger's effects were cleared just before this, so the next check shows
            // whether this tune gives the effect again. The performer moves to the audience cell,
            // which is off the stage.
            onStage.m_6034_(stage.audience().m_123341_() + 0.5, stage.audience().m_123342_(), stage.audience().m_123343_() + 0.5);
            xp = AkumaProfessions.getXp(onStage, CruiseProfessions.MUSICIAN.get());
            heard = Music.perform(onStage, Tune.SWIFT_SHANTY, score);
            earned = AkumaProfessions.getXp(onStage, CruiseProfessions.MUSICIAN.get()) - xp;
            // Only one player hears it now, the stranger gains no effect, and the XP is the plain
            // xp(tune, 0).
            helper.m_246336_(heard.size() == 1 && !stranger.m_21023_(Tune.SWIFT_SHANTY.effect())
                            && earned == Music.xp(Tune.SWIFT_SHANTY, 0),
                    "a tune played before the stage was heard by " + heard.size() + " and paid " + earned + " XP");

            // When the concert ends, the stage and the musician go.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id()), "the concert could not be ended");
            // After stopping, the first side is free, the musician is no longer alive, and neither
            // onStage nor stageOf finds a stage.
            helper.m_246336_(ConcertStage.free(level, first) && !musician.m_6084_()
                            && ConcertEvent.onStage(level, stage.player()).isEmpty()
                            && ConcertEvent.stageOf(level.m_7654_(), middle) == null,
                    "the concert over, its stage or its musician is still there");
        } finally {
            // The test players leave the level's list before clear runs, since clear spares
            // ServerPlayer entities.
            level.m_6907_().removeAll(guests);
            clear(level, square);
        }

        helper.m_177412_();
    }

    /**
     * The name must be a translatable with the given key and exactly one argument. That argument
     * must itself be translatable with key "inocruise.tune." plus the tune's key.
     */
    private static boolean named(ItemStack stack, String key, Tune tune) {
        return stack.m_41786_().m_214077_() instanceof TranslatableContents name
                && name.m_237508_().equals(key) && name.m_237523_().length == 1
                && name.m_237523_()[0] instanceof Component of
                && of.m_214077_() instanceof TranslatableContents tuneName
                && tuneName.m_237508_().equals("inocruise.tune." + tune.key());
    }

    /**
     * On four squares at once, the travelling musician goes onto the stage,
     * plays there facing its front, and goes back to his stall; a villager is
     * given a place before the stage and one standing on the stage leaves it.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "concert_musician", m_177042_ = 1400)
    public static void theTravellingMusicianPlaysAndGivesWay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // All four turns are tested at once, within a single wait.
        int turns = 4;
        VillageBuildingPiece[] squares = new VillageBuildingPiece[turns];
        WorldEvent[] events = new WorldEvent[turns];
        ConcertStage.Spot[] stages = new ConcertStage.Spot[turns];
        TravellingMusicianEntity[] musicians = new TravellingMusicianEntity[turns];
        BlockPos[] stalls = new BlockPos[turns];
        // Progress per turn: 0 until he plays on the stage, 1 until he is back at his stall, 2
        // when done.
        int[] phase = new int[turns];

        // The last check of the wait runs at this game time, when the test times out.
        long deadline = level.m_46467_() + 1400;
        try {
        // One square per turn, each 16 blocks above the previous one, built
        // from the highest down.
        for (int turn = turns - 1; turn >= 0; turn--) {
            // Squares at heights 120, 136, 152 and 168.
            squares[turn] = square(helper, turn, 120 + 16 * turn);
        }
        for (int turn = 0; turn < turns; turn++) {
            BlockPos middle = middle(squares[turn]);
            // orElseThrow makes a failed start throw into the outer catch, which clears everything
            // laid out so far.
            events[turn] = AkumaWorldEvents.startAt(level, ConcertEvent.INSTANCE, middle,
                    ConcertEvent.write(new CompoundTag(), 0L, middle, null)).orElseThrow();
            helper.m_246336_(ConcertEvent.place(level, events[turn], squares[turn], null),
                    "the concert did not go up on the square, turn " + turn + ": " + whyNot(level, squares[turn]));
            stages[turn] = ConcertEvent.stage(events[turn]).orElseThrow();
            // The musician the concert brought, and the stall he starts at.
            musicians[turn] = level.m_45976_(TravellingMusicianEntity.class,
                    AABB.m_82321_(squares[turn].m_73547_()).m_82400_(2.0)).get(0);
            stalls[turn] = musicians[turn].post();
            // He must not be playing yet and must have a post, which becomes the stall position he
            // has to return to.
            helper.m_246336_(musicians[turn].playing() == null && stalls[turn] != null,
                    "the travelling musician plays at his stall, turn " + turn);
        }

        // A villager between the middle and the stage, and a second one put
        // on the stage itself.
        BlockPos square = middle(squares[0]);
        // The first villager stands 3 blocks from the middle toward the stage's front. The second
        // is put at the stage's local (4, 0, 2).
        CivilianEntity villager = villager(level, square.m_5484_(stages[0].front(), 3), square);
        CivilianEntity strayed = villager(level, stages[0].at(4, 0, 2), square);
        helper.m_246336_(stages[0].holds(strayed.m_20183_()), "the second villager was not put on the stage");

        // The check re-runs each tick until it completes without throwing, and the test then
        // succeeds. phase persists between runs, so a turn that has advanced does not fall back.
        helper.m_177361_(() -> {
            try {
            List<String> waiting = new ArrayList<>();
            for (int t = 0; t < turns; t++) {
                TravellingMusicianEntity musician = musicians[t];
                ConcertStage.Spot stage = stages[t];
                // Phase 0 waits for him to play on the stage, phase 1 for him
                // to be back, silent, at his stall; phase 2 is done.
                BlockPos spot = phase[t] == 0 ? stage.player() : stalls[t];
                // Horizontal distance only, because the musician's own y is used. Standing at x +
                // 0.8, z + 0.5 of the target block gives 0.3, which is within the 0.5 allowed.
                double off = Math.sqrt(musician.m_20275_(spot.m_123341_() + 0.5, musician.m_20186_(), spot.m_123343_() + 0.5));

                // At least 3 notes played; a first sign of playing is not enough.
                if (phase[t] == 0 && musician.playing() != null && musician.notesPlayed() >= 3) {
                    // He must stand on his spot and face the stage's front.
                    if (off <= 0.5 && Direction.m_122364_(musician.m_146908_()) == stage.front()) {
                        // Reports the play to the event at the current game time, and the turn
                        // moves on to waiting for his return.
                        ConcertEvent.played(events[t], level.m_46467_());
                        phase[t] = 1;
                    }
                } else if (phase[t] == 1 && musician.playing() == null && off <= 0.5) {
                    phase[t] = 2;
                }

                if (phase[t] < 2) {
                    waiting.add("turn " + t + (phase[t] == 0 ? ", not yet playing on the stage: " : ", not yet back at his stall: ")
                            + String.format("%.2f", off) + " blocks from " + spot.m_123344_() + " at " + musician.m_20182_()
                            + ", plays " + musician.playing() + ", " + musician.notesPlayed() + " notes"
                            + ", way done " + musician.m_21573_().m_26571_() + ", looks " + Direction.m_122364_(musician.m_146908_())
                            + " (the stage's front " + stage.front() + ")");
                }
            }

            // The first villager's place is the audience's, and the second
            // one has left the stage.
            CivilianEntity.Place place = villager.place();
            // The first villager's place must be centred on the audience cell with radius 4.
            helper.m_246336_(place != null && place.centre().equals(stages[0].audience()) && place.radius() == 4,
                    "the villager's place is " + place + ", not before the stage at " + stages[0].audience());
            helper.m_246336_(!stages[0].holds(strayed.m_20183_()),
                    "a villager stays on the stage, at " + strayed.m_20183_());
            helper.m_246336_(waiting.size() == 0, String.join("; ", waiting));
            } catch (RuntimeException | Error e) {
                // On the last check before the test times out, the squares are cleared as well.
                if (level.m_46467_() >= deadline) {
                    // Earlier failures leave the squares standing, because the wait goes on and
                    // the next tick checks them again.
                    clearAll(level, squares, events);
                }
                throw e;
            }

            // Reached only when every check passed, just before the test succeeds.
            clearAll(level, squares, events);
        });
        } catch (RuntimeException | Error e) {
            // Covers failures during setup, before the wait is registered.
            clearAll(level, squares, events);
            throw e;
        }
    }

    /**
     * Stops every concert started so far and clears every square laid out so far.
     */
    private static void clearAll(ServerLevel level, VillageBuildingPiece[] squares, WorldEvent[] events) {
        // Null entries belong to squares not yet laid out or concerts not yet started and are
        // skipped, so clearAll works from any point of setup.
        for (int t = 0; t < squares.length; t++) {
            if (events[t] != null) {
                AkumaWorldEvents.stop(level.m_7654_(), events[t].id());
            }
            if (squares[t] != null) {
                clear(level, squares[t]);
            }
        }
    }
}
