package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageStalls;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests of the market hall: its stands, its Auction House, and the merchants who keep it.
 * The hall is built by hand at a site away from the test's own structure.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MarketHallGameTests {
    private static final String FLOOR = "empty";

    private MarketHallGameTests() {}

    private static BlockPos site(GameTestHelper helper) {
        BlockPos corner = helper.m_177449_(new BlockPos(0, 270, 0));
        // Rounds each coordinate down to a multiple of 16, then moves 40 blocks on, so the hall
        // starts 8 blocks into a chunk. For x = 37 that gives 32 + 40 = 72; for x = -5 the shift
        // floors to -16, giving 24.
        return new BlockPos((corner.m_123341_() >> 4 << 4) + 40, corner.m_123342_(),
                (corner.m_123343_() >> 4 << 4) + 40);
    }


    /** Removes every entity but players near the box, and clears the blocks in and around it. */
    private static void sweep(ServerLevel level, BoundingBox box) {
        // Entities are cleared over a wider margin (6) than blocks (2), so nothing left by an
        // earlier build stays near the next one. Players are spared.
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(6), entity -> !(entity instanceof Player))
                .forEach(Entity::m_146870_);
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_() - 2, box.m_162396_() - 2,
                box.m_162398_() - 2, box.m_162399_() + 2, box.m_162400_() + 2, box.m_162401_() + 2)) {
            // Only blocks that are not already air are set, so an empty site costs no block
            // updates.
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /** Lay the building the way the world does, chunk by chunk. */
    private static void put(ServerLevel level, VillageBuildingPiece piece, BlockPos pivot) {
        BoundingBox box = piece.m_73547_();
        // Walks every chunk the box touches. A box from x = 30 to x = 50 covers chunk columns 1 to
        // 3.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; ++cx) {
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; ++cz) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // Each call is clipped to one chunk column over the full height of the level. The
                // piece is placed a chunk at a time, as in world generation, so any seam between
                // chunks shows up here too.
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                        new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                                chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()),
                        chunk, pivot);
            }
        }
    }


    /** For every look, each turned another way, every stand is free and inside the hall, with an
     * aisle before it and a counter at its back; the hall also has its Auction House and three
     * people of its own. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void aHallHasAStandForEachMerchant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);

        // Every merchant needs his own stand, so the stand count must equal the merchant count,
        // and both must be 5.
        helper.m_246336_(VillageStalls.hallStands() == MerchantSpawner.MERCHANTS.size()
                        && VillageStalls.hallStands() == 5,
                "the hall has " + VillageStalls.hallStands() + " stands for "
                        + MerchantSpawner.MERCHANTS.size() + " merchants");

        Rotation[] turns = Rotation.values();
        int n = 0;
        for (VillageLook look : VillageLook.values()) {
            // Looks take the rotations in turn, wrapping round, so every rotation is used across
            // the looks.
            Rotation turn = turns[n++ % turns.length];
            VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(),
                    VillagePiece.MARKET_HALL, origin, turn, false, VillagePlaces.NONE, look);
            try {
                // Clears the site before building, so this look is not checked against blocks left
                // by the last one.
                sweep(level, hall.m_73547_());
                put(level, hall, origin);

                Set<BlockPos> stands = new HashSet<>();
                for (int k = 0; k < VillageStalls.hallStands(); ++k) {
                    VillageStalls.Stand stand = VillageStalls.hallStand(hall, k);
                    String who = look + " turned " + turn + ", "
                            + MerchantSpawner.MERCHANTS.get(k).name();

                    // Set.add returns false on a repeat, which catches two merchants given the
                    // same stand.
                    helper.m_246336_(stands.add(stand.at()) && hall.m_73547_().m_71051_(stand.at()),
                            who + ": his stand is another's, or outside the hall");

                    // There is room for him at his stand.
                    helper.m_246336_(VillageStalls.free(level, stand.at()),
                            who + ": no room at his stand, "
                                    + level.m_8055_(stand.at()) + " on " + level.m_8055_(stand.at().m_7495_()));

                    // An aisle before him, and the counter at his back.
                    helper.m_246336_(level.m_8055_(stand.facing()).m_60795_()
                                    && level.m_8055_(stand.facing().m_7494_()).m_60795_(),
                            who + ": the aisle before him holds " + level.m_8055_(stand.facing()));
                    // Reflects the facing block through the stand. With the stand at (10,64,10)
                    // and the facing block at (11,64,10), this gives (9,64,10).
                    BlockPos behind = stand.at().m_121996_(stand.facing().m_121996_(stand.at()));
                    helper.m_246336_(level.m_8055_(behind).m_60734_() instanceof StairBlock,
                            who + ": no counter at his back, " + level.m_8055_(behind));

                    // None of the hall's own people stands on his stand.
                    helper.m_246336_(level.m_45976_(CivilianEntity.class, new AABB(stand.at())).isEmpty(),
                            who + ": one of the hall's people was put on his stand");
                }

                // The Auction House sits at its place, turned with the hall.
                BlockState house = level.m_8055_(hall.at(VillageStalls.HALL_AUCTION.m_123341_(),
                        VillageStalls.HALL_AUCTION.m_123342_(), VillageStalls.HALL_AUCTION.m_123343_()));
                // The house's facing must be NORTH turned by the hall's rotation, so an unturned
                // hall has it facing north.
                helper.m_246336_(house.m_60713_(CruiseBlocks.AUCTION_HOUSE.get())
                                && house.m_61143_(BlockStateProperties.f_61374_) == turn.m_55954_(Direction.NORTH),
                        look + " turned " + turn + ": the hall's Auction House is " + house);

                helper.m_246336_(hall.inhabitants() == 3,
                        look + ": the hall has " + hall.inhabitants() + " people of its own");
            } finally {
                // Runs even when an assertion throws, so a failed look leaves no blocks behind for
                // the next look or test.
                sweep(level, hall.m_73547_());
            }
        }
        helper.m_177412_();
    }


    /** Each merchant is kept at his own stand of the hall, once only, and comes back when lost;
     * his hall and purse are kept through a save. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void aTownsMerchantsKeepItsHall(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        // A fixed seed makes the purses and orders the same on every run.
        RandomSource random = RandomSource.m_216335_(650);

        VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(), VillagePiece.MARKET_HALL,
                origin, Rotation.CLOCKWISE_90, false, VillagePlaces.NONE, VillageLook.PLAINS);
        MerchantSpawner.SpawnRules comes = MerchantSpawner.SpawnRules.fixed(true, false);
        try {
            sweep(level, hall.m_73547_());
            put(level, hall, origin);
            // Removes the civilians the hall placed, so only the merchants kept below end up in
            // the hall's box.
            level.m_45976_(CivilianEntity.class, AABB.m_82321_(hall.m_73547_())).forEach(Entity::m_146870_);

            // A merchant kept out of villages does not come to a hall.
            helper.m_246336_(MerchantSpawner.keepInHall(level, MerchantSpawner.FISHMONGER,
                            MerchantSpawner.SpawnRules.fixed(false, true), hall, random) == null,
                    "a merchant kept out of villages was put in a hall");

            List<CruiseMerchantEntity> keepers = new ArrayList<>();
            for (int k = 0; k < MerchantSpawner.MERCHANTS.size(); ++k) {
                MerchantSpawner.Merchant merchant = MerchantSpawner.MERCHANTS.get(k);
                VillageStalls.Stand stand = VillageStalls.hallStand(hall, k);

                CruiseMerchantEntity keeper = MerchantSpawner.keepInHall(level, merchant, comes, hall, random);
                // A failed assertion throws, so the lines below, which use keeper without a null
                // check, run only when keeper is not null.
                helper.m_246336_(keeper != null && keeper.m_6095_() == merchant.type().get()
                                && keeper.m_20183_().equals(stand.at()) && stand.at().equals(keeper.post()),
                        merchant.name() + " is not at his stall: "
                                + (keeper == null ? "nobody" : keeper.m_20183_()));

                // He is of the hall, kept from despawning, and not a spawner's.
                helper.m_246336_(keeper.ofAHall() && keeper.m_21532_() && !keeper.isSpawnedViaSpawner(),
                        merchant.name() + " is of those who leave: of a hall " + keeper.ofAHall()
                                + ", kept " + keeper.m_21532_());

                // His purse is full, between twice the smallest and twice the biggest.
                long full = keeper.getFullPurse();
                // The bounds are worked out in long (2L), so doubling a large purse cannot
                // overflow an int.
                helper.m_246336_(full >= 2L * keeper.smallestPurse() && full <= 2L * keeper.biggestPurse()
                                && keeper.getPurse() == full,
                        merchant.name() + " has a purse of " + keeper.getPurse() + " of " + full);

                List<Contract> orders = keeper.contracts();
                Set<Item> goods = new HashSet<>();
                orders.forEach(order -> goods.add(order.item()));
                // Five orders with no item repeated, where only the last one is reserved.
                helper.m_246336_(orders.size() == 5 && goods.size() == orders.size()
                                && orders.get(orders.size() - 1).reserved()
                                && orders.subList(0, orders.size() - 1).stream().noneMatch(Contract::reserved),
                        merchant.name() + " posts " + orders.size() + " orders: " + orders);

                helper.m_246336_(!keeper.getTradingItems().isEmpty(),
                        merchant.name() + " has nothing on his stall");

                keepers.add(keeper);
            }

            // No merchant comes to the hall a second time.
            for (MerchantSpawner.Merchant merchant : MerchantSpawner.MERCHANTS) {
                // Once each stand is taken, a second call for the same merchant must return null.
                helper.m_246336_(MerchantSpawner.keepInHall(level, merchant, comes, hall, random) == null,
                        "a second " + merchant.name() + " came to the hall");
            }

            // One is lost, and only he comes back.
            keepers.get(3).m_146870_();
            // Only the removed merchant (index 3) may be kept again, which brings the hall back to
            // 5 hall merchants.
            int back = 0;
            for (MerchantSpawner.Merchant merchant : MerchantSpawner.MERCHANTS) {
                back += MerchantSpawner.keepInHall(level, merchant, comes, hall, random) != null ? 1 : 0;
            }
            helper.m_246336_(back == 1
                            && level.m_6443_(CruiseMerchantEntity.class, AABB.m_82321_(hall.m_73547_()),
                            CruiseMerchantEntity::ofAHall).size() == 5,
                    back + " merchants came back for one lost");

            // His hall and his doubled purse survive a save.
            CruiseMerchantEntity one = keepers.get(0);
            CompoundTag saved = one.m_20240_(new CompoundTag());
            // The saved full purse is overwritten with twice the biggest, beyond what a merchant
            // without a hall may hold, so the load shows whether the hall's allowance survives.
            saved.m_128356_("FullPurse", 2L * one.biggestPurse());
            one.m_20258_(saved);
            helper.m_246336_(one.ofAHall() && one.getFullPurse() == 2L * one.biggestPurse()
                            && one.contracts().size() == 5,
                    "a hall's merchant came back from a save with a purse of " + one.getFullPurse()
                            + ", of a hall " + one.ofAHall());

            // Without a hall, his purse is held to the biggest.
            saved.m_128473_("Hall");
            // Loading the same tag without "Hall" must hold the purse down to the biggest.
            one.m_20258_(saved);
            helper.m_246336_(!one.ofAHall() && one.getFullPurse() == one.biggestPurse(),
                    "a merchant of no hall keeps a purse of " + one.getFullPurse());
        } finally {
            sweep(level, hall.m_73547_());
        }
        helper.m_177412_();
    }

    /**
     * A hall's merchant lays his stall out anew once a new day comes, never the day he arrives and
     * never twice a day. A merchant who only comes to a village is not taken for a hall's.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void aHallsMerchantHasNewOrdersEachDay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Raises the site 20 blocks.
        BlockPos origin = site(helper).m_6630_(20);
        // A fixed seed, different from the previous test's, so this test is repeatable too.
        RandomSource random = RandomSource.m_216335_(651);

        // The rule of when a new day is due, on its own, away from any world.
        helper.m_246336_(CruiseMerchantEntity.due(true, 5, 4, false)
                        && !CruiseMerchantEntity.due(true, 5, 5, false)
                        && !CruiseMerchantEntity.due(true, 5, 4, true)
                        && !CruiseMerchantEntity.due(false, 5, 4, false)
                        && CruiseMerchantEntity.due(true, 0, -1, false),
                "the rule of a hall merchant's new day is wrong");

        VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(), VillagePiece.MARKET_HALL,
                origin, Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);
        try {
            sweep(level, hall.m_73547_());
            put(level, hall, origin);

            CruiseMerchantEntity keeper = MerchantSpawner.keepInHall(level, MerchantSpawner.PROSPECTOR,
                    MerchantSpawner.SpawnRules.fixed(true, false), hall, random);
            // Just after arrival nothing is due, so the first renewIfDue must return false.
            helper.m_246336_(keeper != null && !keeper.renewIfDue(),
                    "a hall's merchant laid his stall out anew the day he came");

            // Set his stock day back to yesterday and mark some of his orders done.
            List<Contract> first = keeper.contracts();
            CompoundTag saved = keeper.m_20240_(new CompoundTag());
            // Setting the stock day one before today makes a new day due without waiting for world
            // time.
            saved.m_128356_("StockDay", keeper.today() - 1L);
            // 21 is binary 10101, marking orders 0, 2 and 4 done. Reading doneMask back confirms
            // the load took it.
            saved.m_128405_("ContractsDone", 21);
            keeper.m_20258_(saved);
            helper.m_246336_(keeper.doneMask() == 21, "the test could not mark his orders done");

            helper.m_246336_(keeper.renewIfDue(), "a new day, and a hall's merchant kept yesterday's stall");
            // Reference inequality, so the renewal must build a new list rather than keep the old
            // one. The done marks reset to 0.
            helper.m_246336_(keeper.contracts() != first && keeper.contracts().size() == 5
                            && keeper.doneMask() == 0 && !keeper.getTradingItems().isEmpty(),
                    "his new day gave " + keeper.contracts().size() + " orders, done " + keeper.doneMask());
            // A second renewal on the same day must do nothing.
            helper.m_246336_(!keeper.renewIfDue(), "he laid his stall out twice in one day");

            // A merchant spawned the ordinary way at a stand is not the hall's.
            Entity visitor = MerchantSpawner.spawnAt(level, MerchantSpawner.FISHMONGER.type().get(),
                    VillageStalls.hallStand(hall, 0).at(), random);
            // The pattern binds came only when the spawn is a CruiseMerchantEntity, and && stops
            // before came is used otherwise. An ordinary spawn has 3 orders and a purse held to
            // the biggest.
            helper.m_246336_(visitor instanceof CruiseMerchantEntity came
                            && !came.ofAHall() && came.contracts().size() == 3
                            && !came.renewIfDue() && came.getFullPurse() <= came.biggestPurse(),
                    "a merchant who came to a village is taken for a hall's");
        } finally {
            sweep(level, hall.m_73547_());
        }
        helper.m_177412_();
    }
}
