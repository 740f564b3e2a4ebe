package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageDamage;
import com.garrezo.inocruise.village.VillageMending;
import com.garrezo.inocruise.village.VillagePlaces;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.NuWorld;

/**
 * Harming a village and the village putting itself back:
 *
 * <ul>
 *   <li>every place of a village that changes goes down in {@link VillageDamage},</li>
 *   <li>what a player builds there is cleared away and handed back,</li>
 *   <li>a village mends from the ground up, and waits for what a block stands on,</li>
 *   <li>a place that keeps on coming back is left alone,</li>
 *   <li>and all of it inside the village's own ground.</li>
 * </ul>
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageDamageGameTests {

    /** The template every test runs on. */
    private static final String FLOOR = "empty";
    /** Something to break, and to bring back. */
    private static final BlockState PLANKS = Blocks.f_50741_.m_49966_();
    private static final BlockState COBBLE = Blocks.f_50652_.m_49966_();
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private VillageDamageGameTests() {}

    /**
     * A village whose ground is the box from (0, 1, 0) to (4, 4, 4) of the test's room.
     */
    private static long village(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos corner = test.m_177449_(new BlockPos(0, 1, 0));
        BlockPos back = test.m_177449_(new BlockPos(4, 4, 4));
        // The id depends only on the room's corner. XOR with one fixed constant keeps distinct
        // corner values distinct, so each room gets its own id.
        long id = corner.m_121878_() ^ 0x612L;
        KnownVillages villages = KnownVillages.of(level);
        // Places centred on (2, 2, 2) of the room, with 5 people. The third argument is what
        // people() reads back later.
        villages.note(id, new VillagePlaces(test.m_177449_(new BlockPos(2, 2, 2)), null, null, null, List.of()),
                5);
        // Without ground no block finds the village (see aVillageKnowsItsGround), so nothing in
        // the room would be written down.
        villages.ground(id, BoundingBox.m_162375_(corner, back));
        return id;
    }

    /**
     * Takes a village off the map, forgets its damage and clears away what lies around it.
     */
    private static void over(GameTestHelper test, long village) {
        // The village is killed first, so nothing done during cleanup is written against it. Then
        // its list is forgotten, and the items lying around are removed so the next count in this
        // room starts at zero.
        KnownVillages.of(test.m_177100_()).kill(village, 0);
        VillageDamage.of(test.m_177100_()).forget(village);
        for (ItemEntity item : items(test)) item.m_146870_();
    }

    /** A place in the test's room, relative to its corner. */
    private static BlockPos at(GameTestHelper test, int x, int y, int z) {
        return test.m_177449_(new BlockPos(x, y, z));
    }

    /** Every item lying in and around the village. */
    private static List<ItemEntity> items(GameTestHelper test) {
        // Grown by 3 on every side, so drops that land just outside the village's box are still
        // counted.
        return test.m_177100_().m_45976_(ItemEntity.class,
                new AABB(at(test, 0, 1, 0), at(test, 4, 4, 4)).m_82400_(3.0));
    }

    /** How many of an item are lying around the village. */
    private static int lying(GameTestHelper test, Item item) {
        int count = 0;
        // Stack sizes are added up, so one entity holding two of an item counts 2.
        for (ItemEntity of : items(test))
            if (of.m_32055_().m_150930_(item)) count += of.m_32055_().m_41613_();
        return count;
    }

    /** How many places of the village are written down right now. */
    private static int listed(ServerLevel level, long village) {
        VillageDamage.Wounds wounds = VillageDamage.of(level).wounds(village);
        // A village with no list yet counts as 0 places.
        return wounds == null ? 0 : wounds.size();
    }

    /** A real player standing in the village, with a hand to build and break with. */
    private static ServerPlayer player(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Each call makes a player with a fresh random UUID. Counts and refusals kept per player
        // never carry over from another player made here.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level,
                new GameProfile(UUID.randomUUID(), "cruise-test"));
        // Stands at the front edge of the village, inside its ground, at the height of the first
        // row above the floor.
        Vec3 where = test.m_177227_(new Vec3(2.5, 2.0, 0.5));
        player.m_6034_(where.f_82479_, where.f_82480_, where.f_82481_);
        // Attaches a packet listener to the player, so acting through his game mode has a
        // connection to reply on.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /** Every way the village changes, written down as it changes — and its living left out. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageWritesDownWhatChanges(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* a wall, a hatch, a pot and the turf of the village, an open place and a place to build on */
        BlockPos wall = at(test, 2, 2, 2);
        BlockPos hatch = at(test, 1, 2, 1);
        BlockPos pot = at(test, 3, 2, 3);
        BlockPos turf = at(test, 0, 1, 0);
        BlockPos open = at(test, 0, 2, 4);
        BlockPos built = at(test, 4, 2, 0);
        level.m_7731_(wall, PLANKS, 3);
        level.m_7731_(hatch, Blocks.f_50217_.m_49966_(), 3);
        level.m_7731_(pot, Blocks.f_50256_.m_49966_(), 3);
        // Blocks set before the village is noted are the village as found. Only changes after this
        // line are written down.
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the village's living: a hatch opened, the pot filled, the turf changing and growing back,
               things coming and going in the open place — none of it is damage */
            level.m_7731_(hatch, Blocks.f_50217_.m_49966_().m_61124_(TrapDoorBlock.f_57514_, true), 3);
            level.m_7731_(pot, Blocks.f_152476_.m_49966_(), 3);
            level.m_7731_(turf, Blocks.f_50493_.m_49966_(), 3);
            level.m_7731_(turf, Blocks.f_50440_.m_49966_(), 3);
            level.m_7731_(open, Blocks.f_50125_.m_49966_(), 3);
            level.m_7731_(open, AIR, 3);
            level.m_7731_(open, Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 3), 2);
            level.m_7731_(open, AIR, 2);
            // Only the village's living has changed so far. A single entry here would mean one of
            // those changes was taken for damage.
            test.m_246336_(listed(level, village) == 0,
                    "the village living is written down as damage: " + listed(level, village) + " places");

            /* a wall broken, changed again and put back — what first stood there is what is kept */
            level.m_7731_(wall, AIR, 3);
            // The same Wounds is checked again after each later change, so these checks hold only
            // while wounds() hands back the village's live list and not a copy of it.
            VillageDamage.Wounds wounds = damage.wounds(village);
            test.m_246336_(wounds != null && wounds.size() == 1
                            && wounds.was(wall) != null && wounds.was(wall).state() == PLANKS,
                    "a wall broken is not written down as the wall it was");
            // A second change keeps the planks as the first state.
            level.m_7731_(wall, COBBLE, 3);
            test.m_246336_(wounds.size() == 1 && wounds.was(wall).state() == PLANKS,
                    "a place changed twice forgot what first stood there");
            // Planks set again match that first state, so the entry goes and the list is empty.
            level.m_7731_(wall, PLANKS, 3);
            test.m_246336_(wounds.isEmpty(), "a wall put back by hand is still to be mended");

            /* what is built there takes its place — to be cleared away, not mended */
            level.m_7731_(built, COBBLE, 3);
            // A block set where there was air records the air as what was there.
            test.m_246336_(wounds.was(built) != null && wounds.was(built).state().m_60795_(),
                    "what is built in a village is not written down as the air it took");

            /* a block far over the village, outside the village's own ground — not the village's */
            BlockPos above = at(test, 2, 4, 2).m_6630_(13);
            // The room's top row is y 4, and a village's ground reaches 12 rows over its box (see
            // aVillageKnowsItsGround: 90 + 12 = 102 is in, 103 is out). So 4 + 13 = 17 is one row
            // past the reach, and the list must stay at the single built entry.
            level.m_7731_(above, COBBLE, 3);
            test.m_246336_(wounds.size() == 1, "a block far over a village is the village's");

            /* and it is calm three minutes after it was last harmed */
            level.m_7731_(above, AIR, 3);
            long now = level.m_46467_();
            damage.harmed(village, now);
            // At 20 ticks a second, 3600 ticks is 180 seconds, the three minutes. Calm turns true
            // at exactly harmed + 3600 and not one tick before.
            test.m_246336_(!wounds.calm(now + 3600L - 1L) && wounds.calm(now + 3600L),
                    "a village is not calm three minutes after it was last harmed, or before");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** One place put right per round: rubble cleared from the top, the village put back from the ground up. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageMendsFromTheGroundUp(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos foot = at(test, 2, 2, 2);
        BlockPos top = at(test, 2, 3, 2);
        BlockPos torch = at(test, 2, 4, 2);
        BlockPos lowRubble = at(test, 0, 2, 0);
        BlockPos highRubble = at(test, 0, 3, 0);
        level.m_7731_(foot, PLANKS, 3);
        level.m_7731_(top, PLANKS, 3);
        level.m_7731_(torch, Blocks.f_50081_.m_49966_(), 3);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the wall broken with its drops, taking the torch on it along, and rubble left beside it:
               five places, and nothing of the village's on the ground */
            level.m_46961_(top, true);
            level.m_46961_(foot, true);
            level.m_7731_(lowRubble, COBBLE, 3);
            level.m_7731_(highRubble, COBBLE, 3);
            // Breaking top takes the torch standing on it. That makes five places: top, foot,
            // torch and the two rubble blocks.
            test.m_246336_(listed(level, village) == 5 && level.m_8055_(torch).m_60795_(),
                    "five places changed, " + listed(level, village) + " written down");
            // The wall and torch were the village's, so breaking them with drops leaves nothing on
            // the ground.
            test.m_246336_(items(test).isEmpty(),
                    "what was the village's gave something when it broke: " + items(test).size()
                            + " things on the ground");

            /* six rounds: the rubble cleared from the top down, the wall put back from its foot up, the
               torch once there is a wall for it, and then nothing left */
            int[] done = new int[6];
            BlockState[][] seen = new BlockState[6][];
            for (int round = 0; round < 6; round++) {
                // A budget of one place a round. The return value is how many places were done.
                done[round] = VillageMending.mend(level, damage, village, 1);
                seen[round] = new BlockState[] {level.m_8055_(highRubble), level.m_8055_(lowRubble),
                        level.m_8055_(foot), level.m_8055_(top), level.m_8055_(torch)};
            }
            // Each row of seen is highRubble, lowRubble, foot, top, torch, in that order. After
            // round 0 only the upper rubble is gone, and the lower still stands.
            test.m_246336_(done[0] == 1 && seen[0][0].m_60795_() && !seen[0][1].m_60795_() && seen[0][2].m_60795_(),
                    "the first thing done is not the rubble's top cleared away");
            test.m_246336_(done[1] == 1 && seen[1][1].m_60795_() && seen[1][2].m_60795_(),
                    "the second is not the rubble's foot cleared away");
            test.m_246336_(done[2] == 1 && seen[2][2] == PLANKS && seen[2][3].m_60795_(),
                    "the third is not the wall's foot put back");
            test.m_246336_(done[3] == 1 && seen[3][3] == PLANKS && seen[3][4].m_60795_(),
                    "the fourth is not the wall's top put back");
            test.m_246336_(done[4] == 1 && seen[4][4].m_60713_(Blocks.f_50081_),
                    "the fifth is not the torch put back on its wall");
            // Five places take five rounds. The sixth finds nothing and returns 0.
            test.m_246336_(done[5] == 0 && listed(level, village) == 0, "a village whole again still mends");
            /* rubble nobody placed is not handed out */
            test.m_246336_(lying(test, Items.f_42594_) == 0,
                    "rubble nobody put there was handed to somebody");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** What a thing stands on comes back first, and sand over a hole never comes back. */
    @GameTest(m_177046_ = FLOOR)
    public static void aBlockWaitsForWhatItStandsOn(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* a lantern hanging from a beam, sand on two footings, and a post */
        BlockPos beam = at(test, 2, 4, 2);
        BlockPos torch = at(test, 2, 3, 2);
        BlockPos footing = at(test, 1, 2, 1);
        BlockPos sand = at(test, 1, 3, 1);
        BlockPos footingBeside = at(test, 1, 2, 2);
        BlockPos sandBeside = at(test, 1, 3, 2);
        BlockPos post = at(test, 3, 2, 3);
        /* hung from its beam */
        BlockState lantern = Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
        level.m_7731_(beam, PLANKS, 3);
        level.m_7731_(torch, lantern, 3);
        level.m_7731_(footing, PLANKS, 3);
        level.m_7731_(sand, Blocks.f_49992_.m_49966_(), 3);
        level.m_7731_(footingBeside, PLANKS, 3);
        level.m_7731_(sandBeside, Blocks.f_49992_.m_49966_(), 3);
        level.m_7731_(post, PLANKS, 3);
        long village = village(test);
        Pig pig = null;
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the lantern and its beam gone: the beam comes back first, the lantern waits for it */
            level.m_7731_(torch, AIR, 2);
            level.m_7731_(beam, AIR, 2);
            // The budget is five, yet only the beam comes back. A block whose support is still on
            // the list waits for a later round even when the round has room left.
            int first = VillageMending.mend(level, damage, village, 5);
            test.m_246336_(first == 1 && level.m_8055_(beam) == PLANKS && level.m_8055_(torch).m_60795_(),
                    "the lantern did not wait for its beam: " + first + " put back in the first round");
            int second = VillageMending.mend(level, damage, village, 5);
            test.m_246336_(second == 1 && level.m_8055_(torch) == lantern,
                    "the lantern did not come back once its beam had");

            /* the sand and its footings gone, the footings settled: the sand has nothing to stand on */
            level.m_7731_(sand, AIR, 2);
            level.m_7731_(sandBeside, AIR, 2);
            level.m_7731_(footing, AIR, 2);
            level.m_7731_(footingBeside, AIR, 2);
            // Settling the footings keeps them off the list, so no round will put anything back
            // under the sand.
            damage.settled(village, footing);
            damage.settled(village, footingBeside);
            int third = VillageMending.mend(level, damage, village, 5);
            test.m_246336_(third == 0 && listed(level, village) == 2,
                    "sand was put back over a hole, or given up at the first round");
            /* and sand that can never stand is given up in the next round */
            int fourth = VillageMending.mend(level, damage, village, 5);
            test.m_246336_(fourth == 0 && listed(level, village) == 0 && level.m_8055_(sand).m_60795_(),
                    "sand that can never stand is still awaited: " + listed(level, village) + " places wait for each other");

            /* a block is not put back into a boat... */
            level.m_7731_(post, AIR, 2);
            Boat boat = EntityType.f_20552_.m_20615_(level);
            boat.m_6034_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5);
            level.m_7967_(boat);
            // The boat stands in the post's place. The round does nothing rather than setting the
            // planks into it.
            int withBoat = VillageMending.mend(level, damage, village, 5);
            boat.m_146870_();
            test.m_246336_(withBoat == 0 && level.m_8055_(post).m_60795_(),
                    "a block was put back into a boat");

            /* ...and a beast in the way is lifted onto the block, but only when there is room over it */
            pig = EntityType.f_20510_.m_20615_(level);
            pig.m_21557_(true);
            pig.m_6034_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5);
            level.m_7967_(pig);
            damage.settled(village, post.m_7494_());
            level.m_7731_(post.m_7494_(), COBBLE, 2);
            // Settled again after the cobble goes in, so the cobble is not a built block that the
            // round would clear away first. The place over the post stays full, and the pig has
            // nowhere to be lifted to.
            damage.settled(village, post.m_7494_());
            test.m_246336_(VillageMending.mend(level, damage, village, 5) == 0 && level.m_8055_(post).m_60795_(),
                    "a block was put back into a beast that had no room to be lifted");
            level.m_7731_(post.m_7494_(), AIR, 2);
            // Settled once more so that the post is the only entry left. The 1 returned below is
            // then the post itself.
            damage.settled(village, post.m_7494_());
            // The pig stood at the post's own height. Lifted, its feet rest at post y + 1, on top
            // of the planks put back.
            test.m_246336_(VillageMending.mend(level, damage, village, 5) == 1
                            && level.m_8055_(post) == PLANKS
                            && pig.m_20186_() == post.m_123342_() + 1.0,
                    "a beast in the way was not lifted onto the block: it stands at " + pig.m_20186_()
                            + ", the block at " + post.m_123342_());
            pig.m_146870_();
            pig = null;
        } finally {
            // pig is set to null once removed, so this only runs when a check threw before that
            // point.
            if (pig != null) pig.m_146870_();
            over(test, village);
        }
        test.m_177412_();
    }

    /** A round goes on where it left off, and a place that keeps coming back is left alone. */
    @GameTest(m_177046_ = FLOOR)
    public static void aRoundIsGoneThroughAndARestlessPlaceIsLeftAlone(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* two holes, one place mended a round */
        BlockPos low = at(test, 1, 2, 1);
        BlockPos high = at(test, 3, 4, 3);
        level.m_7731_(low, PLANKS, 3);
        level.m_7731_(high, PLANKS, 3);
        long village = village(test);
        try {
            /* what water does by itself is living; a wall washed away or a pond emptied or filled in is not */
            BlockState water = Blocks.f_49990_.m_49966_();
            test.m_246336_(VillageDamage.living(water, Blocks.f_50628_.m_49966_())
                            && VillageDamage.living(Blocks.f_50628_.m_49966_(), water)
                            && VillageDamage.living(water, Blocks.f_50575_.m_49966_())
                            && !VillageDamage.living(PLANKS, water) && !VillageDamage.living(water, AIR)
                            && !VillageDamage.living(water, COBBLE),
                    "water bubbling or kelp growing in it is damage, or a wall washed away, a pond emptied or filled in is not");

            VillageDamage damage = VillageDamage.of(level);

            level.m_7731_(low, AIR, 3);
            level.m_7731_(high, AIR, 3);
            // With a budget of one, low (y 2) goes before high (y 4).
            test.m_246336_(VillageMending.mend(level, damage, village, 1) == 1 && level.m_8055_(low) == PLANKS,
                    "the lowest block was not put back first");

            /* broken again at once: the round goes on where it left off */
            level.m_7731_(low, AIR, 3);
            // The list keeps its place between rounds. Low came back, but high comes next and is
            // mended before low gets a second turn. A round that started over at the lowest place
            // would never reach high while low kept breaking.
            test.m_246336_(VillageMending.mend(level, damage, village, 1) == 1 && level.m_8055_(high) == PLANKS
                            && level.m_8055_(low).m_60795_(),
                    "the round began again at the place that came back: what lies further on is never reached");
            test.m_246336_(VillageMending.mend(level, damage, village, 1) == 1 && level.m_8055_(low) == PLANKS,
                    "the place that came back was not put right in the next round");

            /* a place that keeps on coming back is left alone */
            level.m_7731_(low, AIR, 3);
            // This is the third time low has gone, and it is still written down and mended.
            test.m_246336_(listed(level, village) == 1 && VillageMending.mend(level, damage, village, 1) == 1,
                    "a place that came back twice is already left alone");
            // The fourth time, low is marked restless and kept off the list. Later changes there
            // are not written either.
            level.m_7731_(low, AIR, 3);
            VillageDamage.Wounds wounds = damage.wounds(village);
            test.m_246336_(wounds.isEmpty() && wounds.restless(low),
                    "a place that comes back for ever is put right for ever");
            /* and a restless place is not written down again */
            level.m_7731_(low, COBBLE, 3);
            // Cobble on a restless place is not written down either.
            test.m_246336_(wounds.isEmpty(), "a restless place is written down again");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** A fence and a pane let go of the wall they stood against, and get their joins back with it. */
    @GameTest(m_177046_ = FLOOR)
    public static void whatStandsBesideKeepsItsJoins(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos wall = at(test, 2, 2, 2);
        BlockPos fence = at(test, 3, 2, 2);
        BlockPos pane = at(test, 1, 2, 2);
        BlockPos hatch = at(test, 2, 2, 3);
        /* quiet: set without neighbour updates, so the joins stay as they are set */
        int quiet = 18;
        level.m_7731_(wall, PLANKS, quiet);
        /* joined to the wall they stand against */
        BlockState fenceJoined = Blocks.f_50479_.m_49966_().m_61124_(FenceBlock.f_52312_, true);
        BlockState paneJoined = Blocks.f_50185_.m_49966_()
                .m_61124_(IronBarsBlock.f_52310_, true).m_61124_(IronBarsBlock.f_52309_, true);
        level.m_7731_(fence, fenceJoined, quiet);
        level.m_7731_(pane, paneJoined, quiet);
        level.m_7731_(hatch, Blocks.f_50217_.m_49966_(), quiet);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the wall goes, and the fence and the pane let go of it */
            level.m_46961_(wall, false);
            VillageDamage.Wounds wounds = damage.wounds(village);
            // If breaking the wall left the neighbours joined, the join checks below would pass
            // with nothing kept. This makes sure they really changed.
            test.m_246336_(level.m_8055_(fence) != fenceJoined && level.m_8055_(pane) != paneJoined,
                    "the fence and the pane did not let go of the wall: the test tests nothing");
            // Only the wall counts as a place. What the fence and pane were joined to is kept
            // apart as joins, which is why the size stays 1.
            test.m_246336_(wounds.size() == 1 && wounds.joins(fence) == fenceJoined
                            && wounds.joins(pane) == paneJoined,
                    "the joins of what stood beside the wall are not kept");
            /* a trapdoor opened beside the damage is no join */
            level.m_7731_(hatch, Blocks.f_50217_.m_49966_().m_61124_(TrapDoorBlock.f_57514_, true), 3);
            // A state change beside a wound is a join only when it comes from the wound. An opened
            // trapdoor is not one.
            test.m_246336_(wounds.joins(hatch) == null, "a trapdoor opened beside the damage is kept as a join");

            /* the pane goes after its wall: it is written down as it stood, joins and all */
            level.m_7731_(pane, AIR, quiet);
            // Once the pane itself goes, its wound holds the joined state from before the wall
            // went, not the let-go state it had just now, and its separate join entry is dropped.
            test.m_246336_(wounds.was(pane) != null && wounds.was(pane).state() == paneJoined
                            && wounds.joins(pane) == null,
                    "a pane that went after its wall is written down with the joins it had left");

            /* the joins are kept with the world, the way the wounds are */
            CompoundTag saved = damage.m_7176_(new CompoundTag());
            // The joins survive being written out and read back, the way the wounds do.
            VillageDamage.Wounds back = VillageDamage.load(saved).wounds(village);
            test.m_246336_(back.joins(fence) == fenceJoined && back.was(pane).state() == paneJoined,
                    "the joins are not kept with the world");

            /* put back together: the wall, the pane and the fence's joins, and the trapdoor left open */
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 2 && wounds.isEmpty(),
                    "the wall and the pane did not come back");
            // The round counted two places, the wall and the pane. The fence gets its joined state
            // back without counting as a place.
            test.m_246336_(level.m_8055_(wall) == PLANKS
                            && level.m_8055_(fence) == fenceJoined
                            && level.m_8055_(pane) == paneJoined,
                    "the fence or the pane did not get its joins back: " + level.m_8055_(fence) + ", "
                            + level.m_8055_(pane));
            // The trapdoor opened earlier stays open after mending, and no join is left over.
            test.m_246336_(level.m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_)
                            && wounds.joins(fence) == null,
                    "the trapdoor was shut, or a join is still kept");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** A path under a wall comes back as a path, and is not told to turn to earth. */
    @GameTest(m_177046_ = FLOOR)
    public static void aPathUnderAWallComesBackAsAPath(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos path = at(test, 2, 1, 2);
        BlockPos wall = at(test, 2, 2, 2);
        /* quiet: set without neighbour updates */
        int quiet = 18;
        level.m_7731_(path, Blocks.f_152481_.m_49966_(), quiet);
        level.m_7731_(wall, PLANKS, quiet);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the wall and the path under it both gone */
            level.m_7731_(wall, AIR, quiet);
            level.m_7731_(path, AIR, quiet);
            // Two places, the path and the wall over it, both done in one round of fifteen.
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 2 && listed(level, village) == 0,
                    "a path and its wall: " + listed(level, village) + " places still to mend");
            // The path must be back with nothing pending that would turn it to earth, as a path
            // under a full block would otherwise get.
            test.m_246336_(level.m_8055_(path).m_60713_(Blocks.f_152481_) && level.m_8055_(wall) == PLANKS
                            && !level.m_183326_().m_183582_(path, Blocks.f_152481_),
                    "the path under the wall did not come back, or is about to turn to earth");

            /* a wall put back over a path that is still there does not tell it to turn to earth */
            level.m_7731_(wall, AIR, quiet);
            // Only the wall was a wound this time. The path under it must still have nothing
            // pending.
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 1
                            && !level.m_183326_().m_183582_(path, Blocks.f_152481_),
                    "a wall put back over a path tells the path to turn to earth");

            /* a path turned to earth comes back as a path */
            level.m_7731_(path, Blocks.f_50493_.m_49966_(), quiet);
            // A path that turned to earth is one wound whose first state is the path.
            test.m_246336_(listed(level, village) == 1 && VillageMending.mend(level, damage, village, 15) == 1
                            && level.m_8055_(path).m_60713_(Blocks.f_152481_),
                    "a path turned to earth under its wall does not come back");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** What a player builds in a village is handed back, and a village's chest comes back empty. */
    @GameTest(m_177046_ = FLOOR)
    public static void whatIsBuiltIsHandedBackAndAChestComesBackEmpty(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* a village chest with a loot table, a village sign with words on it, a player's chest, and
           ground for a player to build on */
        BlockPos villageChest = at(test, 1, 2, 1);
        BlockPos sign = at(test, 3, 2, 3);
        BlockPos playerChest = at(test, 3, 2, 1);
        BlockPos ground = at(test, 1, 1, 3);
        // The loot table (with seed 7) makes this a village chest whose loot is not yet rolled.
        // After mending it must carry no LootTable tag, so opening it rolls nothing.
        level.m_7731_(villageChest, Blocks.f_50087_.m_49966_(), 3);
        ((ChestBlockEntity) level.m_7702_(villageChest))
                .m_59626_(new ResourceLocation("minecraft", "chests/village/village_plains_house"), 7L);
        level.m_7731_(sign, Blocks.f_50095_.m_49966_(), 3);
        SignBlockEntity written = (SignBlockEntity) level.m_7702_(sign);
        written.m_276956_(written.m_277142_().m_276913_(0, Component.m_237113_("Harbour")), true);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* a player's chest, with a diamond in it */
            level.m_7731_(playerChest, Blocks.f_50087_.m_49966_(), 3);
            // The chest is set by the level and not by a hand, so it is marked as the player's
            // here.
            damage.placedBy(village, playerChest);
            ((ChestBlockEntity) level.m_7702_(playerChest)).m_6836_(0, new ItemStack(Items.f_42415_));

            /* a block a player puts down by hand is known as his, and harms the village */
            ServerPlayer player = player(test);
            // Three cobble in hand. Using one leaves two, so only the placed one can be handed
            // back later.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42594_, 3));
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(ground).m_82520_(0.0, 0.5, 0.0), Direction.UP, ground, false));
            VillageDamage.Wounds wounds = damage.wounds(village);
            // A block placed by hand is marked as the player's, and placing it counts as harm, so
            // the village is not calm.
            test.m_246336_(level.m_8055_(ground.m_7494_()) == COBBLE && wounds.placed(ground.m_7494_())
                            && !wounds.calm(level.m_46467_()),
                    "a block a player put down in a village is not known as his, or the village is calm after it");

            /* the village's chest and sign broken: the chest is written down without what it held, the
               sign with its words */
            level.m_7731_(villageChest, AIR, 3);
            level.m_7731_(sign, AIR, 3);
            // Drops from the two breaks are removed, so the counts after mending show only what is
            // handed back.
            for (ItemEntity item : items(test)) item.m_146870_();
            // Four places: the player's chest, his cobble, the village chest and the sign.
            test.m_246336_(wounds.size() == 4 && wounds.was(villageChest).carried() == null
                            && wounds.was(sign).carried() != null,
                    "a village's chest is written down with what it held, or its sign without its words");

            // All four places are done in one round of fifteen.
            int done = VillageMending.mend(level, damage, village, 15);
            test.m_246336_(done == 4 && wounds.isEmpty(), done + " places mended of four");
            // Handing back gives one chest, the diamond that was in it and one cobble, and leaves
            // both places as air.
            test.m_246336_(level.m_8055_(playerChest).m_60795_() && lying(test, Items.f_42009_) == 1
                            && lying(test, Items.f_42415_) == 1 && level.m_8055_(ground.m_7494_()).m_60795_()
                            && lying(test, Items.f_42594_) == 1,
                    "what a player built was not handed back: " + lying(test, Items.f_42009_) + " chest, "
                            + lying(test, Items.f_42415_) + " diamond, " + lying(test, Items.f_42594_)
                            + " cobblestone on the ground");
            /* the village's chest is back as a chest, with no loot in it */
            test.m_246336_(level.m_7702_(villageChest) instanceof ChestBlockEntity back
                            && back.m_7983_() && !back.m_187482_().m_128441_("LootTable"),
                    "the village's chest came back with loot");
            /* and the sign with its words */
            test.m_246336_(level.m_7702_(sign) instanceof SignBlockEntity again
                            && "Harbour".equals(again.m_277142_().m_277138_(0, false).getString()),
                    "the village's sign came back without its words");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** What a village is made of gives nothing when broken, and its crop pays nothing. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillagesOwnBlockGivesNothing(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos wall = at(test, 2, 2, 2);
        BlockPos built = at(test, 3, 2, 3);
        BlockPos crop = at(test, 1, 2, 3);
        /* quiet: set without neighbour updates */
        int quiet = 18;
        CruiseCropBlock herb = (CruiseCropBlock) CruiseBlocks.BITTER_GRASS.crop().get();
        level.m_7731_(wall, PLANKS, 3);
        /* a ripe crop on farmland */
        level.m_7731_(crop.m_7495_(), Blocks.f_50093_.m_49966_(), quiet);
        level.m_7731_(crop, herb.m_52289_(herb.m_7419_()), quiet);
        long village = village(test);
        try {
            /* the village's wall gives nothing, what a player built there gives what it always gives */
            test.m_246336_(VillageMending.yieldsNothing(level, wall, PLANKS)
                            && Block.m_49869_(PLANKS, level, wall, null).isEmpty(),
                    "a village's wall gives " + Block.m_49869_(PLANKS, level, wall, null));
            level.m_7731_(built, COBBLE, 3);
            // Cobble set after the village was noted is a built block, so it keeps its normal
            // drops.
            test.m_246336_(!VillageMending.yieldsNothing(level, built, COBBLE)
                            && !Block.m_49869_(COBBLE, level, built, null).isEmpty(),
                    "what a player built in a village gives nothing");

            /* a block outside the village gives what it always gave */
            BlockPos above = wall.m_6630_(20);
            // The wall is at room y 2, so + 20 is y 22. That is 18 over the top row and past the
            // 12-row reach, so no village owns it.
            test.m_246336_(!Block.m_49869_(PLANKS, level, above, null).isEmpty(),
                    "a block outside every village gives nothing");

            /* a wall rebuilt by hand is still the village's */
            level.m_7731_(wall, AIR, 3);
            // Set by the level, not by a player, so the place stays the village's.
            level.m_7731_(wall, PLANKS, 3);
            test.m_246336_(VillageMending.yieldsNothing(level, wall, PLANKS),
                    "a wall rebuilt by hand is no longer the village's");

            /* the village's own crop can be reaped, but pays the Farmer nothing and gives nothing */
            ServerPlayer farmer = player(test);
            long before = AkumaProfessions.getXp(farmer, CruiseProfessions.FARMER.get());
            test.m_246336_(farmer.f_8941_.m_9280_(crop) && level.m_8055_(crop).m_60795_(),
                    "a village's crop cannot be reaped");
            // The XP is read before and after the reaping. Equal values and no items mean the
            // reaping paid nothing.
            test.m_246336_(AkumaProfessions.getXp(farmer, CruiseProfessions.FARMER.get()) == before
                            && items(test).isEmpty(),
                    "a village's crop paid the Farmer " + (AkumaProfessions.getXp(farmer, CruiseProfessions.FARMER.get()) - before)
                            + " XP, or gave " + items(test).size() + " things");

            /* a dead village's wall gives what any wall gives */
            KnownVillages.of(level).kill(village, 0);
            // After kill the wall is no village's, so the same planks drop as anywhere else.
            test.m_246336_(!VillageMending.yieldsNothing(level, wall, PLANKS)
                            && !Block.m_49869_(PLANKS, level, wall, null).isEmpty(),
                    "a dead village's wall gives nothing");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** An explosion in a village is written down, harms it, drops nothing of the village's and is mended. */
    @GameTest(m_177046_ = FLOOR)
    public static void anExplosionIsMended(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* four blocks of wool around one middle */
        List<BlockPos> wool = List.of(at(test, 1, 2, 2), at(test, 3, 2, 2),
                at(test, 2, 2, 1), at(test, 2, 2, 3));
        for (BlockPos place : wool) {
            level.m_7731_(place, Blocks.f_50041_.m_49966_(), 3);
        }
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            Vec3 middle = Vec3.m_82512_(at(test, 2, 2, 2));
            // The four wool places are handed to the explosion as the blocks it takes, so exactly
            // four places are expected.
            Explosion blast = new Explosion(level, null, middle.f_82479_, middle.f_82480_, middle.f_82481_, 1.5F, wool);
            /* the order a real explosion goes in: the event first, the blocks afterwards */
            ForgeEventFactory.onExplosionDetonate(level, blast, new ArrayList<>(), 3.0);
            // The blocks go only after the event above, in the order the comment gives.
            blast.m_46075_(false);

            VillageDamage.Wounds wounds = damage.wounds(village);
            // harmedAt equals the current game time, so the explosion counts as harm at once.
            test.m_246336_(wounds != null && wounds.size() == 4
                            && wounds.harmedAt() == level.m_46467_() && !wounds.calm(level.m_46467_()),
                    "an explosion in a village: " + listed(level, village) + " places written down of four, or the village calm at once");
            test.m_246336_(lying(test, Items.f_41870_) == 0,
                    "a village's wool blown up lies on the ground");

            /* one round puts all of it back */
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 4
                            && level.m_8055_(wool.get(0)).m_60713_(Blocks.f_50041_),
                    "what an explosion took did not come back");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** Three blocks broken by hand in a day are a crime. */
    @GameTest(m_177046_ = FLOOR)
    public static void threeBlocksByHandAreACrime(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        List<BlockPos> walls = List.of(at(test, 1, 2, 1), at(test, 2, 2, 2), at(test, 3, 2, 3));
        BlockPos grass = at(test, 0, 2, 4);
        BlockPos builders = at(test, 4, 2, 4);
        for (BlockPos wall : walls) level.m_7731_(wall, PLANKS, 3);
        level.m_7731_(grass, Blocks.f_50034_.m_49966_(), 3);
        level.m_7731_(builders, PLANKS, 3);
        long village = village(test);
        try {
            /* the crime starts with the third block */
            test.m_246336_(!VillageMending.crime(1) && !VillageMending.crime(2) && VillageMending.crime(3),
                    "the third block broken in a day is not the first crime");

            /* whether a hand may break a village at all is the server's rule */
            test.m_246336_(VillageMending.lets(VillageMending.Rule.MEND)
                            && !VillageMending.lets(VillageMending.Rule.FORBID),
                    "a server that forbids damage lets a hand break a village");
            /* where damage is forbidden, only the village's own blocks are refused */
            test.m_246336_(VillageMending.refusesBreaking(VillageMending.Rule.FORBID, true)
                            && !VillageMending.refusesBreaking(VillageMending.Rule.FORBID, false)
                            && !VillageMending.refusesBreaking(VillageMending.Rule.MEND, true),
                    "where damage is forbidden a meteorite on the village's ground cannot be mined, or the village's own wall can");

            ServerPlayer player = player(test);
            VillageCrimes crimes = VillageCrimes.of(level);

            /* grass brushed aside counts for nothing; each wall broken by hand counts, and two are no
               crime yet */
            test.m_246336_(player.f_8941_.m_9280_(grass) && VillageMending.brokenToday(player, village) == 0,
                    "grass brushed aside is held against the player");
            // The count is per player and per village. After 1 and 2 walls the village still lets
            // the player in, since crime starts at 3.
            for (int broken = 1; broken <= 2; broken++) {
                test.m_246336_(player.f_8941_.m_9280_(walls.get(broken - 1)),
                        "a village's wall cannot be broken by hand");
                test.m_246336_(VillageMending.brokenToday(player, village) == broken
                                && !crimes.refuses(village, player.m_20148_(), CruiseClock.time(level)),
                        "after " + broken + " blocks broken by hand, " + VillageMending.brokenToday(player, village)
                                + " are held against the player, or the village is closed to him");
            }
            /* walls broken by hand give nothing and are still to be mended */
            test.m_246336_(lying(test, Items.f_42700_) == 0 && listed(level, village) == 3,
                    "walls broken by hand gave planks, or are not to be mended");

            /* what a creative hand breaks is neither mended nor held against it */
            ServerPlayer builder = player(test);
            builder.m_143403_(GameType.CREATIVE);
            // The builder is a different player. A creative break leaves the list at the three
            // walls and his own count at zero.
            test.m_246336_(builder.f_8941_.m_9280_(builders) && listed(level, village) == 3
                            && VillageMending.brokenToday(builder, village) == 0,
                    "what a creative hand broke is to be mended, or is held against it");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** What a guest builds is left alone, and what it stood in comes back once it leaves. */
    @GameTest(m_177046_ = FLOOR)
    public static void aGuestIsLeftAlone(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* an empty place for a guest's stage, and a fern of the village a guest builds over */
        BlockPos stage = at(test, 2, 2, 2);
        BlockPos fern = at(test, 1, 2, 1);
        BlockState boards = Blocks.f_50705_.m_49966_();
        level.m_7731_(fern, Blocks.f_50035_.m_49966_(), 3);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* a guest's blocks are written down, but neither mended nor harm to the village */
            VillageMending.asGuest(() -> level.m_7731_(stage, boards, 2));
            // The fern is the first state under the guest's boards, which is what comes back once
            // the guest leaves.
            VillageMending.asGuest(() -> level.m_7731_(fern, boards, 2));
            VillageDamage.Wounds wounds = damage.wounds(village);
            // Both guest places are listed, yet none is to mend and the village is calm. A guest's
            // change is written down only to tell it apart later.
            test.m_246336_(wounds != null && wounds.size() == 2 && wounds.guest(stage)
                            && wounds.toMend() == 0 && wounds.calm(level.m_46467_()),
                    "a guest's blocks are damage to mend, or harm the village");
            // The round leaves the guest's boards standing.
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 0
                            && level.m_8055_(stage) == boards,
                    "the village cleared its guest away");
            // A guest's block keeps its normal drops.
            test.m_246336_(!VillageMending.yieldsNothing(level, stage, boards),
                    "a guest's block gives nothing, as if it were the village's");
            /* a guest's block broken is not rebuilt */
            level.m_7731_(stage, AIR, 3);
            // Breaking a guest's block drops its entry rather than turning it into a wound.
            test.m_246336_(wounds.was(stage) == null, "a guest's block that was broken is to be rebuilt");

            /* the guest leaving: the fern it built over is to be put back */
            VillageMending.asGuestLeaving(() -> level.m_7731_(fern, AIR, 2));
            // The fern place becomes an ordinary wound with the fern as its first state, so one
            // place is to mend.
            test.m_246336_(wounds.size() == 1 && !wounds.guest(fern) && wounds.toMend() == 1,
                    "the plant a guest stood in is not to be put back");
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 1
                            && level.m_8055_(fern).m_60713_(Blocks.f_50035_),
                    "the plant did not come back");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** An ability harms a village, and a dead village writes nothing down. */
    @GameTest(m_177046_ = FLOOR)
    public static void aDeadVillageKeepsItsRuinsAndAnAbilityHarms(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos first = at(test, 1, 2, 1);
        BlockPos second = at(test, 3, 2, 3);
        level.m_7731_(first, PLANKS, 3);
        level.m_7731_(second, PLANKS, 3);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* a block changed by an ability harms the village and is written down */
            NuWorld.setBlockState(level, first, AIR, 3, null);
            VillageDamage.Wounds wounds = damage.wounds(village);
            // harmedAt equals the current time, so a change made through NuWorld counts as harm.
            test.m_246336_(wounds != null && wounds.harmedAt() == level.m_46467_(),
                    "an ability changing a village's block does not harm the village");
            // The place is written down exactly when it ended up as air.
            test.m_246336_(level.m_8055_(first).m_60795_() == (wounds.was(first) != null),
                    "what an ability broke is not written down");

            /* once the village is dead, what is broken in it is no longer written down */
            int before = wounds.size();
            KnownVillages.of(level).kill(village, 0);
            level.m_7731_(second, AIR, 3);
            // kill takes effect at once: the same live list keeps its size after the second wall
            // goes.
            test.m_246336_(wounds.size() == before, "a dead village still writes down what is broken in it");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** The middle of a block's side, to aim at. */
    private static BlockHitResult on(BlockPos against, Direction side) {
        // For UP this is (x + 0.5, y + 1.0, z + 0.5), the middle of the top face. For NORTH the z
        // offset is -0.5.
        return new BlockHitResult(
                Vec3.m_82512_(against).m_82520_(side.m_122429_() * 0.5, side.m_122430_() * 0.5, side.m_122431_() * 0.5),
                side, against, false);
    }

    /** Uses an item on a block the way a player would, holding it and clicking. */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos against, Direction side) {
        // The hand holds this very stack, so whatever the use takes comes out of the caller's
        // ItemStack.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21205_(),
                InteractionHand.MAIN_HAND, on(against, side));
    }

    /** What a player builds in a village stays his. */
    @GameTest(m_177046_ = FLOOR)
    public static void whatIsAPlayersOwnStaysHis(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos ground = at(test, 1, 1, 1);
        BlockPos pot = at(test, 3, 2, 1);
        BlockPos glass = at(test, 1, 2, 3);
        BlockPos shelf = at(test, 3, 2, 3);
        /* the room above the floor cleared */
        for (BlockPos above : BlockPos.m_121940_(at(test, 0, 2, 0), at(test, 4, 4, 4)))
            level.m_46597_(above, Blocks.f_50016_.m_49966_());
        // The room was cleared before the village is noted, so none of that clearing is written
        // down.
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);
            ServerPlayer player = player(test);

            /* a block he put down by hand gives itself back when he breaks it */
            use(player, new ItemStack(Items.f_42594_), ground, Direction.UP);
            // If the block did not go down, the break below would show nothing.
            test.m_246336_(level.m_8055_(ground.m_7494_()) == COBBLE,
                    "the player could not put his block down");
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
            // The cobble came from the player's hand, so breaking it gives exactly one back
            // instead of nothing.
            test.m_246336_(player.f_8941_.m_9280_(ground.m_7494_())
                            && lying(test, Items.f_42594_) == 1,
                    "a player's own block, broken by his hand, gave " + lying(test, Items.f_42594_)
                            + " of itself");

            /* his cauldron stays his once the rain has filled it */
            level.m_7731_(pot, Blocks.f_50256_.m_49966_(), 3);
            damage.placedBy(village, pot);
            // Filling the cauldron changes its state. It must still count as placed, and it is
            // handed back as a plain cauldron.
            level.m_7731_(pot, Blocks.f_152476_.m_49966_(), 3);
            level.m_7731_(glass, Blocks.f_50058_.m_49966_(), 3);
            damage.placedBy(village, glass);
            level.m_7731_(shelf, Blocks.f_50078_.m_49966_(), 3);
            damage.placedBy(village, shelf);

            VillageDamage.Wounds wounds = damage.wounds(village);
            test.m_246336_(wounds.placed(pot),
                    "a player's cauldron is no longer his once the rain has filled it");

            // Drops so far, including the cobble just broken, are removed so the counts below show
            // only what mending hands back.
            for (ItemEntity item : items(test)) item.m_146870_();
            /* what he built is cleared away and handed back as it was */
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 3,
                    "what the player built was not all cleared away");
            // The bookshelf comes back whole: one bookshelf and no books.
            test.m_246336_(lying(test, Items.f_41904_) == 1 && lying(test, Items.f_41997_) == 1
                            && lying(test, Items.f_42517_) == 0 && lying(test, Items.f_42544_) == 1,
                    "what a player built was not handed back as it was: " + lying(test, Items.f_41904_)
                            + " glass, " + lying(test, Items.f_41997_) + " bookshelf, "
                            + lying(test, Items.f_42517_) + " books, " + lying(test, Items.f_42544_) + " cauldron");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** What is the village's is not to be had by tricks — a flower taken, a log stripped, sand let fall, ore mined. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillagesOwnIsNotToBeHadByCunning(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pot = at(test, 1, 2, 1);
        BlockPos log = at(test, 3, 2, 1);
        BlockPos sand = at(test, 1, 2, 3);
        BlockPos fallen = at(test, 2, 2, 3);
        BlockPos ore = at(test, 3, 2, 3);
        int quiet = 18;
        // Set before the village is noted, so these are the village's own.
        level.m_7731_(pot, Blocks.f_50232_.m_49966_(), quiet);
        level.m_7731_(log, Blocks.f_50000_.m_49966_(), quiet);
        level.m_7731_(sand, Blocks.f_49992_.m_49966_(), quiet);
        level.m_7731_(ore, Blocks.f_50089_.m_49966_(), quiet);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);
            ServerPlayer player = player(test);
            VillageCrimes crimes = VillageCrimes.of(level);

            /* a flower taken from the village's pot is written down, and harms the village */
            use(player, ItemStack.f_41583_, pot, Direction.UP);
            VillageDamage.Wounds wounds = damage.wounds(village);
            test.m_246336_(level.m_8055_(pot).m_60713_(Blocks.f_50276_)
                            && wounds != null && wounds.was(pot) != null,
                    "the flower was not taken: the test tests nothing");
            // The pot is written down and the village harmed, so a taken flower is not undone by a
            // refill.
            test.m_246336_(!wounds.calm(level.m_46467_()),
                    "a flower taken from the village's pot does not harm the village: the pot is full again a second later");
            /* a village's log stripped with an axe is not a block the player put down */
            use(player, new ItemStack(Items.f_42386_), log, Direction.NORTH);
            test.m_246336_(level.m_8055_(log).m_60713_(Blocks.f_50005_),
                    "the log was not stripped: the test tests nothing");
            // A changed state on a village place stays the village's. It is not a block the player
            // put down.
            test.m_246336_(!wounds.placed(log),
                    "a village's log stripped with an axe is taken for a block the player put down");
            /* sand of the village that fell elsewhere is still the village's */
            level.m_7731_(sand, AIR, quiet);
            level.m_7731_(fallen, Blocks.f_49992_.m_49966_(), quiet);
            // Sand set at fallen is placed by no one, so it is the village's own sand strayed, and
            // yields nothing.
            test.m_246336_(VillageMending.yieldsNothing(level, fallen, Blocks.f_49992_.m_49966_()),
                    "a block of the village that fell elsewhere is no longer the village's");
            /* the flower and the log count against the player, but are no crime yet */
            test.m_246336_(VillageMending.brokenToday(player, village) == 2
                            && !crimes.refuses(village, player.m_20148_(), CruiseClock.time(level)),
                    "a flower taken and a log stripped are not two things held against the player, but "
                            + VillageMending.brokenToday(player, village));
            // The strayed sand is the village's, not a placed block.
            test.m_246336_(wounds.stray(fallen) && !wounds.placed(fallen),
                    "the sand that fell is not known for the village's own, strayed");

            /* the village's ore, mined by another player, pays neither orbs nor diamonds and counts
               against him */
            ServerPlayer miner = player(test);
            miner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
            test.m_246336_(miner.f_8941_.m_9280_(ore),
                    "the ore could not be mined");
            int orbs = level.m_45976_(ExperienceOrb.class,
                    new AABB(at(test, 0, 1, 0), at(test, 4, 4, 4)).m_82400_(3.0)).size();
            // The miner is a new player with his own count: one ore, one break held against him,
            // and no orbs or diamonds.
            test.m_246336_(orbs == 0 && lying(test, Items.f_42415_) == 0
                            && VillageMending.brokenToday(miner, village) == 1,
                    "a village's ore paid " + orbs + " orbs of XP, " + lying(test, Items.f_42415_) + " diamond");
            for (ItemEntity item : items(test)) item.m_146870_();

            /* the village put back as it was, the fallen sand cleared away, and nothing handed out */
            VillageMending.mend(level, damage, village, 15);
            // A single round of fifteen puts every place back and clears the strayed sand.
            test.m_246336_(level.m_8055_(pot).m_60713_(Blocks.f_50232_)
                            && level.m_8055_(log).m_60713_(Blocks.f_50000_)
                            && level.m_8055_(sand).m_60713_(Blocks.f_49992_)
                            && level.m_8055_(fallen).m_60795_()
                            && level.m_8055_(ore).m_60713_(Blocks.f_50089_),
                    "the village is not as it was: " + listed(level, village) + " places still to mend");
            test.m_246336_(lying(test, Items.f_41846_) == 0 && lying(test, Items.f_41830_) == 0,
                    "the village handed out a stripped log or sand");
        } finally {
            // Orbs are removed here, since over() only clears items.
            for (ExperienceOrb orb : level.m_45976_(ExperienceOrb.class,
                    new AABB(at(test, 0, 1, 0), at(test, 4, 4, 4)).m_82400_(3.0))) orb.m_146870_();
            over(test, village);
        }
        test.m_177412_();
    }

    /** A guest's hold, a door, leaves and a soaked stair. */
    @GameTest(m_177046_ = FLOOR)
    public static void aHoldADoorLeavesAndASoakedStair(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* water in the floor, a door on a floor of planks, a trunk with a leaf, and a stair */
        BlockPos sea = at(test, 1, 1, 1);
        /* what the floor was, to be put back when the test is over */
        BlockState turf = level.m_8055_(sea);
        BlockPos ground = at(test, 3, 2, 3);
        BlockPos foot = ground.m_7494_();
        BlockPos top = foot.m_7494_();
        BlockPos trunk = at(test, 1, 2, 3);
        BlockPos leaf = at(test, 1, 2, 4);
        BlockPos stair = at(test, 3, 2, 1);
        int quiet = 18;
        BlockState doorFoot = Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        BlockState doorTop = doorFoot.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
        BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54418_, 1);
        // The floor row y 1 is inside the village's ground. Its state is saved above and set back
        // in finally, after over(), when nothing is written any more.
        level.m_7731_(sea, Blocks.f_49990_.m_49966_(), quiet);
        level.m_7731_(ground, PLANKS, quiet);
        level.m_7731_(foot, doorFoot, quiet);
        level.m_7731_(top, doorTop, quiet);
        level.m_7731_(trunk, Blocks.f_49999_.m_49966_(), quiet);
        level.m_7731_(leaf, leaves, quiet);
        BlockState dry = Blocks.f_50269_.m_49966_();
        level.m_7731_(stair, dry, quiet);
        long village = village(test);
        Boat boat = null;
        try {
            VillageDamage damage = VillageDamage.of(level);

            /* the air a guest brings in place of the water is the guest's, not to be mended */
            VillageMending.asGuest(() -> level.m_7731_(sea, AIR, quiet));
            VillageDamage.Wounds wounds = damage.wounds(village);
            // A guest's air in place of water is the guest's, with nothing to mend.
            test.m_246336_(wounds != null && wounds.guest(sea) && wounds.toMend() == 0,
                    "the air a guest brings is to be mended: a ship's hold is filled with the sea again");
            /* a guest's block that somebody changed is still the guest's */
            BlockPos mast = at(test, 2, 2, 2);
            VillageMending.asGuest(() -> level.m_7731_(mast, Blocks.f_50000_.m_49966_(), quiet));
            // Changed by the level, not as a guest, yet the place must stay the guest's.
            level.m_7731_(mast, Blocks.f_50005_.m_49966_(), quiet);
            test.m_246336_(wounds.guest(mast) && wounds.toMend() == 0
                            && VillageMending.mend(level, damage, village, 15) == 0,
                    "a guest's block that somebody changed is the village's to clear away");
            /* and what the guest takes away and gives back leaves nothing on the list */
            VillageMending.asGuestLeaving(() -> level.m_7731_(mast, AIR, quiet));
            VillageMending.asGuestLeaving(() -> level.m_7731_(sea, Blocks.f_49990_.m_49966_(), quiet));
            // Leaving takes the mast to air and puts the water back, both first states again, so
            // the list is empty.
            test.m_246336_(wounds.isEmpty(), "what a guest takes away and the sea it gives back are still on the list");

            /* a soaked stair is damage, and comes back dry */
            level.m_7731_(stair, dry.m_61124_(StairBlock.f_56844_, true), quiet);
            // The soaked stair is written down with the dry state as what was there.
            test.m_246336_(wounds.was(stair) != null && wounds.was(stair).state() == dry,
                    "a stair soaked by a bucket is no damage: the house stays flooded");
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 1
                            && level.m_8055_(stair) == dry,
                    "the soaked stair was not dried");
            /* the trunk gone and its leaf decaying and gone: both come back, and the leaf is told to
               look for its trunk */
            level.m_7731_(trunk, AIR, quiet);
            // Distance 7 is the decaying state. Setting it and then air stands for the leaf
            // decaying away.
            level.m_7731_(leaf, leaves.m_61124_(LeavesBlock.f_54418_, 7), quiet);
            level.m_7731_(leaf, AIR, quiet);
            // Trunk and leaf: two places.
            test.m_246336_(VillageMending.mend(level, damage, village, 15) == 2
                            && level.m_8055_(leaf).m_60713_(Blocks.f_50050_),
                    "the trunk and its leaves did not come back");
            // The leaf has a pending tick after mending, so it looks for its trunk again.
            test.m_246336_(level.m_183326_().m_183582_(leaf, Blocks.f_50050_),
                    "leaves put back are not told to look for their trunk: they fall again, for ever");
            /* the door and its floor gone, with a boat where the floor was: the door waits for its
               floor, and does not come back by halves */
            level.m_7731_(top, AIR, quiet);
            level.m_7731_(foot, AIR, quiet);
            level.m_7731_(ground, AIR, quiet);
            boat = EntityType.f_20552_.m_20615_(level);
            boat.m_6034_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
            level.m_7967_(boat);
            // Three rounds with the boat in the way.
            for (int round = 0; round < 3; round++) VillageMending.mend(level, damage, village, 15);
            // The ground cannot come back, and neither half of the door is dropped while it waits.
            test.m_246336_(wounds.was(top) != null && wounds.was(foot) != null && wounds.was(ground) != null,
                    "a door's top was given up while its foot waited for the ground: half a door for good");
            boat.m_146870_();
            boat = null;
            // With the boat gone, three rounds bring back the ground and both halves and empty the
            // list.
            for (int round = 0; round < 3; round++) VillageMending.mend(level, damage, village, 15);
            test.m_246336_(level.m_8055_(ground) == PLANKS
                            && level.m_8055_(foot) == doorFoot
                            && level.m_8055_(top) == doorTop
                            && wounds.isEmpty(),
                    "the door did not come back whole once the way was free");
        } finally {
            if (boat != null) boat.m_146870_();
            over(test, village);
            // Runs after over(), so setting the floor back is written against no village.
            level.m_7731_(sea, turf, quiet);
        }
        test.m_177412_();
    }

    /** A break that is refused counts for nothing, and only words are carried with a block. */
    @GameTest(m_177046_ = FLOOR)
    public static void aBreakRefusedIsNoOffenceAndOnlyWordsAreCarried(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        /* an Adam log, a bell and a sign */
        BlockPos adam = at(test, 2, 2, 2);
        BlockPos bell = at(test, 1, 2, 1);
        BlockPos sign = at(test, 3, 2, 3);
        int quiet = 18;
        Block adamLog = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("inocruise", "adam_log"));
        level.m_7731_(adam, adamLog.m_49966_(), quiet);
        level.m_7731_(bell, Blocks.f_50680_.m_49966_(), quiet);
        level.m_7731_(sign, Blocks.f_50095_.m_49966_(), quiet);
        long village = village(test);
        try {
            // A name missing from the block registry gives air, so this makes sure the log is real
            // before a refusal means anything.
            test.m_246336_(adamLog != Blocks.f_50016_ && level.m_8055_(adam).m_60713_(adamLog),
                    "no Adam log to refuse: the test tests nothing");

            /* three refused breaks are not held against the player */
            ServerPlayer player = player(test);
            VillageCrimes crimes = VillageCrimes.of(level);
            // Each refused break returns false. Three of them would reach the crime count if
            // refusals were counted.
            for (int tries = 0; tries < 3; tries++)
                test.m_246336_(!player.f_8941_.m_9280_(adam),
                        "an Adam log was broken by a hand that has not earned it");
            test.m_246336_(VillageMending.brokenToday(player, village) == 0
                            && !crimes.refuses(village, player.m_20148_(), CruiseClock.time(level)),
                    "three breaks that were refused are held against the player: "
                            + VillageMending.brokenToday(player, village));

            /* a bell's own things are not carried after it, a sign's words are */
            test.m_246336_(VillageDamage.carried(level.m_7702_(bell)) == null
                            && VillageDamage.carried(level.m_7702_(sign)) != null,
                    "a bell's own things are carried back with it, or a sign's words are not");
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** The list is kept with the world. */
    @GameTest(m_177046_ = FLOOR)
    public static void theListIsKeptWithTheWorld(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos wall = at(test, 2, 2, 2);
        BlockPos sign = at(test, 3, 2, 3);
        BlockPos built = at(test, 1, 2, 1);
        BlockPos stage = at(test, 0, 2, 0);
        level.m_7731_(wall, PLANKS, 3);
        level.m_7731_(sign, Blocks.f_50095_.m_49966_(), 3);
        long village = village(test);
        try {
            VillageDamage damage = VillageDamage.of(level);
            /* every kind of place at once — broken, carrying words, built by a player, built by a
               guest — and when the village was harmed */
            level.m_7731_(wall, AIR, 3);
            level.m_7731_(sign, AIR, 3);
            level.m_7731_(built, COBBLE, 3);
            damage.placedBy(village, built);
            VillageMending.asGuest(() -> level.m_7731_(stage, COBBLE, 2));
            // A fixed time, so harmedAt can be compared exactly once read back.
            damage.harmed(village, 1234L);

            /* out, and back */
            VillageDamage back = VillageDamage.load(damage.m_7176_(new CompoundTag()));
            VillageDamage.Wounds wounds = back.wounds(village);
            // Four places: the wall, the sign with its words, the built cobble as air, and the
            // guest's stage.
            test.m_246336_(wounds != null && wounds.size() == 4
                            && wounds.was(wall).state() == PLANKS
                            && wounds.was(sign).state().m_60713_(Blocks.f_50095_)
                            && wounds.was(sign).carried() != null
                            && wounds.was(built).state().m_60795_(),
                    "the list read back is not the list written");
            test.m_246336_(wounds.placed(built) && !wounds.placed(wall)
                            && wounds.guest(stage) && !wounds.guest(built)
                            && wounds.harmedAt() == 1234L,
                    "the list read back lost whose a block is, or when the village was harmed");

            // The guest's cobble is taken away the way a guest leaving does, so it does not stay
            // in the room.
            VillageMending.asGuestLeaving(() -> level.m_7731_(stage, AIR, 2));
        } finally {
            over(test, village);
        }
        test.m_177412_();
    }

    /** Villages know their own ground, and only there. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageKnowsItsGround(GameTestHelper test) {
        // A fresh KnownVillages on no level, so nothing here touches the world's villages.
        KnownVillages villages = new KnownVillages();
        VillagePlaces here = new VillagePlaces(new BlockPos(100, 70, 100), null, null, null, List.of());
        VillagePlaces there = new VillagePlaces(new BlockPos(400, 70, 100), null, null, null, List.of());
        villages.note(1, here, 4);
        villages.note(2, there, 4);

        /* no ground of its own yet: no block finds the village */
        test.m_246336_(villages.at(new BlockPos(100, 70, 100)) == null,
                "a village whose ground is not known is found by a block");

        /* the ground is written down once, and only for a known village */
        BoundingBox box = new BoundingBox(60, 60, 70, 140, 90, 130);
        // ground() is true only the first time for a known id. A second call for 1, or any call
        // for unknown 3, returns false. The box's y runs from 60 to 90. The checks below find the
        // corners inside, no reach under the box (60 in, 59 out) and 12 rows over it (102 in, 103
        // out).
        test.m_246336_(villages.ground(1, box) && !villages.ground(1, box) && !villages.ground(3, box)
                        && villages.ground(2, new BoundingBox(360, 60, 70, 440, 90, 130)),
                "a village's ground is not written down once");

        /* a block inside a village's own ground is that village's */
        test.m_246336_(villages.at(new BlockPos(60, 60, 70)).id() == 1
                        && villages.at(new BlockPos(140, 90, 130)).id() == 1
                        && villages.at(new BlockPos(400, 75, 100)).id() == 2,
                "a block on a village's ground does not find its village");
        /* and outside of it, even close by, it is nobody's */
        test.m_246336_(villages.at(new BlockPos(59, 70, 100)) == null
                        && villages.at(new BlockPos(100, 70, 131)) == null
                        && villages.at(new BlockPos(250, 70, 100)) == null,
                "a block beside a village's ground finds a village");

        /* how far under and over its box a village's ground reaches */
        test.m_246336_(villages.at(new BlockPos(100, 60, 100)) != null
                        && villages.at(new BlockPos(100, 59, 100)) == null
                        && villages.at(new BlockPos(100, 102, 100)) != null
                        && villages.at(new BlockPos(100, 103, 100)) == null,
                "a village's ground does not reach a little under its box and over it, and no further");

        /* a dead village keeps its ground, its people and its box with the world */
        villages.note(1, here, 9);
        // After kill(1, 5), people() still reads the 9 from the note above.
        villages.kill(1, 5);
        KnownVillages back = KnownVillages.load(villages.m_7176_(new CompoundTag()));
        KnownVillages.Village village = back.at(new BlockPos(100, 70, 100));
        // The village read back is found by position, is dead, and keeps its people and its box.
        test.m_246336_(village != null && village.dead() && village.people() == 9 && box.equals(village.box()),
                "a village's ground is not kept with the world");

        test.m_177412_();
    }
}
