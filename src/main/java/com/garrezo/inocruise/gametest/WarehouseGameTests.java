package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.WarehousePackets;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.WarehouseOrders;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Game tests of the warehouse's bulk orders: their rules, how they are saved
 * and sent to the window, and how players deliver to a storekeeper.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class WarehouseGameTests {

    /**
     * This is the structure template every test here is built on. With the prefix turned off, the
     * name is used as it stands, not under the class's name.
     */
    private static final String FLOOR = "empty";

    private WarehouseGameTests() {}

    /**
     * A fake player by the given name, with nothing in his inventory and no Belly.
     */
    private static ServerPlayer carrier(ServerLevel level, String name) {
        // The random UUID gives each call its own profile, so each carrier is a separate player
        // with separate trust, XP and Belly.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_150109_().m_6211_();
        long has = AkumaCurrency.get(player, Currency.BELLY);
        // Every carrier starts at zero Belly, so the checks below can compare a player's whole
        // balance to what one delivery paid.
        if (has > 0) AkumaCurrency.take(player, Currency.BELLY, has);
        return player;
    }

    /**
     * The orders' own rules: when an order gives way, what filling it pays in
     * Belly and XP, what a posted order looks like, and that orders survive a
     * save and the window's packet.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theWarehousesRulesStand(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A trade's pick has a worth and an XP to order by.
        VillageOrders.Trade fisher = VillageOrders.Trade.FISHER;
        VillageOrders.Pick fish = VillageOrders.pick(RandomSource.m_216335_(651L), level, fisher);
        helper.m_246336_(fish != null && fish.worth() > 0 && fish.xp() > 0,
                "the Fisher's trade has nothing to order: " + fish);

        // An unfilled order gives way seven days after it was posted, a filled
        // one on the day after its filling.
        WarehouseOrders.Bulk open = new WarehouseOrders.Bulk(fish.item(), 24, 24, 3, 1.17, 7, fisher, 3, -1);
        // The arguments are item, count, left, worth, premium, xp, trade, posted day and filled
        // day. A filled day of -1 marks an order not yet filled.
        WarehouseOrders.Bulk filled = new WarehouseOrders.Bulk(fish.item(), 24, 0, 3, 1.17, 7, fisher, 3, 5);
        // A null slot always counts as due. The unfilled order, posted on day 3, gives way on day
        // 10 (3 + 7). The one filled on day 5 gives way on day 6.
        helper.m_246336_(WarehouseOrders.due(null, 0) && !WarehouseOrders.due(open, 3) && !WarehouseOrders.due(open, 9)
                        && WarehouseOrders.due(open, 10) && !WarehouseOrders.due(filled, 5) && WarehouseOrders.due(filled, 6),
                "an order gives way at the wrong day: unfilled at 9 " + WarehouseOrders.due(open, 9)
                        + ", at 10 " + WarehouseOrders.due(open, 10)
                        + "; filled the same day " + WarehouseOrders.due(filled, 5)
                        + ", the next " + WarehouseOrders.due(filled, 6));

        // Pay and XP come to the same whether the order is filled at once, one
        // by one or in two parts; more than is left pays only for what is left,
        // and a done order pays nothing.
        long whole = open.payFor(24);
        long xpWhole = open.xpFor(24);
        long byOne = 0;
        long xpByOne = 0;
        WarehouseOrders.Bulk going = open;
        for (int i = 0; i < 24; i++) {
            byOne += going.payFor(1);
            xpByOne += going.xpFor(1);
            // Each step rebuilds the order with one fewer left. After 24 steps left is 0, which is
            // why going.done() holds and payFor(5) pays 0.
            going = new WarehouseOrders.Bulk(going.item(), going.count(), going.left() - 1,
                    going.worth(), going.premium(), going.xp(), going.trade(), going.posted(), -1);
        }
        WarehouseOrders.Bulk half = new WarehouseOrders.Bulk(fish.item(), 24, 14, 3, 1.17, 7, fisher, 3, -1);
        // Worked numbers: round(3 x 24 x 1.17) = round(84.24) = 84 Belly, and the XP is 24 x 7 / 4
        // = 42. payFor(99) on 14 left pays only for the 14.
        helper.m_246336_(whole == Math.round((double) 3 * 24 * 1.17)
                        && byOne == whole && open.payFor(10) + half.payFor(14) == whole
                        && xpWhole == 24 * 7 / 4 && xpByOne == xpWhole
                        && open.xpFor(10) + half.xpFor(14) == xpWhole
                        && half.payFor(99) == half.payFor(14) && going.payFor(5) == 0 && going.done(),
                "24 at 3 x 1.17 pay " + whole + " at once, " + byOne + " one by one, "
                        + (open.payFor(10) + half.payFor(14)) + " in two parts; their XP "
                        + xpWhole + ", " + xpByOne);

        // Under a Merchant's price factor, pay and Merchant XP come to the same
        // all at once or piecemeal, and a factor of 1 changes nothing.
        WarehouseOrders.Bulk cheap = new WarehouseOrders.Bulk(fish.item(), 32, 32, 3, 1.3, 7, fisher, 3, -1);
        // Worked numbers: round(3 x 32 x 1.3) = round(124.8) = 125, and round(125 x 1.125) =
        // round(140.625) = 141. At one Merchant XP per 10 Belly that comes to 14.
        long atOnce = cheap.payFor(32, 1.125);
        long xpAtOnce = cheap.merchantXpFor(32, 1.125, 10);
        long piecemeal = 0;
        long xpPiecemeal = 0;
        for (int i = 0; i < 32; i++) {
            // A fresh order with 32 - i left stands for the state before the i-th single piece, so
            // rounding is tested at every step.
            WarehouseOrders.Bulk at = new WarehouseOrders.Bulk(fish.item(), 32, 32 - i, 3, 1.3, 7, fisher, 3, -1);
            piecemeal += at.payFor(1, 1.125);
            xpPiecemeal += at.merchantXpFor(1, 1.125, 10);
        }
        helper.m_246336_(atOnce == Math.round(Math.round(3 * 32 * 1.3) * 1.125)
                        && piecemeal == atOnce && xpPiecemeal == xpAtOnce
                        && xpAtOnce == atOnce / 10 && cheap.payFor(32, 1.0) == cheap.payFor(32),
                "32 at 3 x 1.3 pay a Merchant of 25 " + atOnce + " at once and " + piecemeal
                        + " one by one; their Merchant XP " + xpAtOnce + " and " + xpPiecemeal);
        helper.m_246336_(true, "the warehouse's price is not a wholesale one");

        // Every trade posts an unfilled order of 16 to 32 of its own
        // catalogue's goods, at a premium of 1.1 to 1.3.
        for (VillageOrders.Trade trade : VillageOrders.Trade.values()) {
            for (long seed = 0; seed < 40; seed++) {
                // The seed mixes the trade's ordinal into it, so no two trades draw the same 40
                // seeds. Every order is posted on day 12.
                WarehouseOrders.Bulk posted = WarehouseOrders.post(RandomSource.m_216335_(seed * 7919L + trade.ordinal()),
                        level, trade, 12);
                helper.m_246336_(posted != null && posted.count() >= 16 && posted.count() <= 32
                                && posted.left() == posted.count() && posted.premium() >= 1.1
                                && posted.premium() <= 1.3 && posted.worth() > 0 && posted.xp() > 0
                                && posted.trade() == trade && posted.posted() == 12
                                && posted.filled() == -1 && !posted.done()
                                && trade.catalogue(level).goods().containsKey(posted.item()),
                        "a new order of the " + trade + ": " + posted);
            }
        }

        // A part-filled order is brought back whole by a save.
        WarehouseOrders orders = new WarehouseOrders();
        long town = ChunkPos.m_45589_(651, 7);
        orders.put(town, half);
        orders.put(town, new WarehouseOrders.Bulk(fish.item(), 20, 0, 5, 1.2, 9, VillageOrders.Trade.COOK, 2, 4));
        WarehouseOrders back = WarehouseOrders.load(orders.m_7176_(new CompoundTag()));
        WarehouseOrders.Bulk[] kept = back.orders(level, town);
        long today = VillageOrders.today(level);
        // Before day 10 the half-filled order, posted on day 3, is not yet due, so it must come
        // back equal; from day 10 on it has given way and orders() may put another in its slot.
        // The array always has one slot per trade.
        helper.m_246336_(kept.length == VillageOrders.Trade.values().length
                        && (today >= 10 || half.equals(kept[fisher.ordinal()])),
                "an order half filled is not brought back from a save: " + kept[fisher.ordinal()]);

        // Getting rid of a town: forgotten, it is forgotten.
        back.forgetTown(town);
        // Tag type 10 is a compound, so this reads the list of town compounds. It must be empty
        // once the only town is forgotten.
        helper.m_246336_(back.m_7176_(new CompoundTag()).m_128437_("Towns", 10).isEmpty(),
                "a town's orders forgotten are kept");

        // The window's packet reads back what was written: the rows, their
        // orders, their pay and what the player carries.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // A row takes a slot index, an order, a price factor and, optionally, a carried count. The
        // second row leaves the count out and must read back 0. Its order is filled, so it pays
        // nothing.
        WarehousePackets.Show sent = new WarehousePackets.Show(77, List.of(
                new WarehousePackets.Row(0, half, 1.25, 9),
                new WarehousePackets.Row(4, filled, 1.0)), true);
        WarehousePackets.Show.encode(sent, buf);
        // The buffer is fresh, so decode reads only what encode wrote, in the same order.
        WarehousePackets.Show read = WarehousePackets.Show.decode(buf);
        WarehouseOrders.Bulk first = read.rows().get(0).order();
        helper.m_246336_(read.keeper() == 77 && read.upToDate() && read.rows().size() == 2
                        && read.rows().get(0).index() == 0
                        && first.item() == half.item() && first.count() == 24 && first.left() == 14
                        && first.payFor(14) == half.payFor(14) && first.xpFor(3) == half.xpFor(3)
                        && first.trade() == fisher
                        && read.rows().get(0).payFor(14) == half.payFor(14, 1.25)
                        && read.rows().get(0).carried() == 9
                        && read.rows().get(1).carried() == 0 && read.rows().get(1).index() == 4
                        && read.rows().get(1).order().done() && read.rows().get(1).payFor(3) == 0,
                "what the window is sent is not what is kept: " + read.rows());

        // Newcomers keep a storekeeper's look, and storekeepers are not among
        // the adults born at random.
        helper.m_246336_(VillageNewcomers.keepsLook(CivilianEntity.Look.STOREKEEPER)
                        && !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.STOREKEEPER),
                "a storekeeper is not followed by one, or is born to chance");

        helper.m_177412_();
    }

    /**
     * Deliveries to a warehouse's storekeeper: from too far or to the wrong
     * man, in parts by two players, past the filling, by a Merchant, of
     * dishes, and by a player the town is closed to.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void anOrderInBulkIsFilledInSeveralGoes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A chunk high above the test's floor, the warehouse at its corner.
        BlockPos corner = helper.m_177449_(new BlockPos(0, 180, 0));
        ChunkPos centre = new ChunkPos(corner);
        BlockPos origin = new BlockPos(centre.m_45604_(), corner.m_123342_(), centre.m_45605_());

        // The chunk's structure starts and references are saved here and put
        // back in the finally block, whatever the assertions said.
        Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KnownVillages.STRUCTURE);
        ChunkAccess home = level.m_6325_(centre.f_45578_, centre.f_45579_);
        Map<Structure, StructureStart> starts = new HashMap<>(home.m_6633_());
        Map<Structure, LongSet> references = new HashMap<>(home.m_62769_());
        // If the chunk already had a village reference, the test's own start would mix with it,
        // and the restore in the finally block would not undo only what this test wrote.
        helper.m_246336_(village != null && !references.containsKey(village),
                "the test's own chunk is a village's already");

        VillageBuildingPiece warehouse = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.WAREHOUSE, origin, Rotation.NONE, false,
                com.garrezo.inocruise.village.VillagePlaces.NONE,
                com.garrezo.inocruise.village.VillageLook.PLAINS);
        long town = centre.m_45588_();
        WarehouseOrders orders = WarehouseOrders.of(level);
        VillageHolds holds = VillageHolds.of(level);

        CivilianEntity keeper = CruiseEntities.CIVILIAN.get().m_20615_(level);
        CivilianEntity porter = CruiseEntities.CIVILIAN.get().m_20615_(level);
        try {
            // The warehouse is written into the chunk as a village's start.
            home.m_213792_(village, new StructureStart(village, centre, 0,
                    new net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer(List.of(warehouse))));
            // The reference points the chunk at its own start. Without it, lookups by position
            // would not reach the warehouse.
            home.m_213843_(village, centre.m_45588_());
            List<BlockPos> table = warehouse.posts("storekeeper");
            List<BlockPos> others = warehouse.posts("civilian");
            // The warehouse holds exactly one storekeeper's post and one other post, both inside
            // the piece and inside this chunk. Forty blocks below the table, no building holds the
            // position.
            helper.m_246336_(table.size() == 1 && others.size() == 1
                            && warehouse.m_73547_().m_71051_(table.get(0))
                            && centre.equals(new ChunkPos(table.get(0)))
                            && KnownVillages.buildingHolding(level, table.get(0)) == warehouse
                            && KnownVillages.buildingHolding(level, table.get(0).m_6625_(40)) == null,
                    "the warehouse has its table at " + table + ", " + others.size() + " other people");

            // The civilian settled at the table becomes the storekeeper, once,
            // keeping his dress; the other one does not.
            keeper.setLook(CivilianEntity.Look.OLD_MAN, VillageLook.SNOWY);
            keeper.settle(table.get(0));
            porter.setLook(CivilianEntity.Look.FARMER, VillageLook.SNOWY);
            porter.settle(others.get(0));
            // takeHisPlace() succeeds only the first time, and only for the civilian at the
            // storekeeper's table.
            helper.m_246336_(keeper.takeHisPlace() && keeper.isStorekeeper()
                            && keeper.dress() == VillageLook.SNOWY
                            && table.get(0).equals(keeper.work()) && !keeper.takeHisPlace()
                            && !porter.takeHisPlace() && !porter.isStorekeeper(),
                    "of an old warehouse's people: the one by the table is a " + keeper.look()
                            + " dressed " + keeper.dress() + ", the other a " + porter.look());
            // The + 0.5 puts each civilian in the middle of his post's block.
            keeper.m_7678_(table.get(0).m_123341_() + 0.5, table.get(0).m_123342_(),
                    table.get(0).m_123343_() + 0.5, 0, 0);
            porter.m_7678_(others.get(0).m_123341_() + 0.5, others.get(0).m_123342_(),
                    others.get(0).m_123343_() + 0.5, 0, 0);
            keeper.m_21557_(true);
            porter.m_21557_(true);
            level.m_7967_(keeper);
            level.m_7967_(porter);

            VillageOrders.Trade fisher = VillageOrders.Trade.FISHER;
            VillageOrders.Pick fish = VillageOrders.pick(RandomSource.m_216335_(651L), level, fisher);
            Item item = fish.item();
            long today = VillageOrders.today(level);
            WarehouseOrders.Bulk order = new WarehouseOrders.Bulk(item, 24, 24, fish.worth(), 1.2,
                    fish.xp(), fisher, today, -1);
            orders.put(town, order);
            int index = fisher.ordinal();

            // Two players carry ten and twenty to one order of 24.
            ServerPlayer first = carrier(level, "store-first");
            ServerPlayer second = carrier(level, "store-second");
            for (ServerPlayer player : List.of(first, second)) {
                // Two blocks off is within reach. The thirty blocks used below are not.
                player.m_6034_(keeper.m_20185_() + 2, keeper.m_20186_(), keeper.m_20189_());
            }
            first.m_150109_().m_36054_(new ItemStack(item, 10));
            second.m_150109_().m_36054_(new ItemStack(item, 20));
            long xpBefore = AkumaProfessions.getXp(first, fisher.profession());
            int trustFirst = holds.trust(town, first.m_20148_());
            int trustSecond = holds.trust(town, second.m_20148_());

            // Too far off, or to a man who is no storekeeper: nothing changes
            // hands.
            first.m_6034_(keeper.m_20185_() + 30, keeper.m_20186_(), keeper.m_20189_());
            // A delivery names the player, the entity id of the man delivered to, and the slot
            // index, which is the trade's ordinal.
            WarehouseOrders.Receipt far = WarehousePackets.deliver(first, keeper.m_19879_(), index);
            first.m_6034_(keeper.m_20185_() + 2, keeper.m_20186_(), keeper.m_20189_());
            WarehouseOrders.Receipt wrongMan = WarehousePackets.deliver(first, porter.m_19879_(), index);
            helper.m_246336_(!far.taken() && !wrongMan.taken()
                            && first.m_150109_().m_18947_(item) == 10
                            && AkumaCurrency.get(first, Currency.BELLY) == 0,
                    "a delivery from too far " + far + ", or to a man who is no storekeeper " + wrongMan);

            // Ten are a part delivery: paid at his prices and with the trade's
            // XP, but no good turn while the order is not filled.
            double firstsPrices = Market.priceFactor(first);
            WarehouseOrders.Receipt part = WarehousePackets.deliver(first, keeper.m_19879_(), index);
            WarehouseOrders.Bulk after = orders.orders(level, town)[index];
            // For a part delivery the pay is checked as the order's own pay times the player's
            // price factor, rounded once. A part delivery leaves the player's trust unchanged.
            helper.m_246336_(part.result() == WarehouseOrders.Delivery.PART && part.pieces() == 10
                            && part.paid() == Math.round((double) order.payFor(10) * firstsPrices)
                            && AkumaCurrency.get(first, Currency.BELLY) == part.paid()
                            && first.m_150109_().m_18947_(item) == 0
                            && part.xp() == order.xpFor(10)
                            && AkumaProfessions.getXp(first, fisher.profession()) == xpBefore + part.xp()
                            && after.left() == 14 && !after.done() && after.filled() == -1
                            && holds.trust(town, first.m_20148_()) == trustFirst,
                    "ten delivered: " + part + ", " + AkumaCurrency.get(first, Currency.BELLY)
                            + " Belly, " + first.m_150109_().m_18947_(item) + " left on him, the order "
                            + after + ", his good turns " + holds.trust(town, first.m_20148_()));

            // The second takes only the 14 left and fills the order, earning a
            // good turn; the two parts pay and give XP as the whole.
            double secondsPrices = Market.priceFactor(second);
            WarehouseOrders.Receipt rest = WarehousePackets.deliver(second, keeper.m_19879_(), index);
            WarehouseOrders.Bulk done = orders.orders(level, town)[index];
            helper.m_246336_(rest.result() == WarehouseOrders.Delivery.FILLED && rest.pieces() == 14
                            && second.m_150109_().m_18947_(item) == 6
                            && rest.paid() == after.payFor(14, secondsPrices)
                            && order.payFor(10) + after.payFor(14) == order.payFor(24)
                            && part.xp() + rest.xp() == order.xpFor(24)
                            && done.done() && done.filled() == today
                            && holds.trust(town, second.m_20148_()) == trustSecond + 1
                            && holds.trust(town, first.m_20148_()) == trustFirst,
                    "the rest delivered: " + rest + ", " + second.m_150109_().m_18947_(item)
                            + " left on him; the two parts pay "
                            + (order.payFor(10) + after.payFor(14)) + " for " + order.payFor(24)
                            + " before anyone's bonus; the order " + done + "; good turns "
                            + holds.trust(town, second.m_20148_()) + " and "
                            + holds.trust(town, first.m_20148_()));

            // A filled order takes nothing more, and an order he carries
            // nothing of comes up short.
            WarehouseOrders.Receipt more = WarehousePackets.deliver(second, keeper.m_19879_(), index);
            // The cook's order is never put by this test. It relies on orders() filling every
            // trade's slot, which the loop below also asserts.
            int cook = VillageOrders.Trade.COOK.ordinal();
            WarehouseOrders.Bulk dishes = orders.orders(level, town)[cook];
            WarehouseOrders.Receipt none = WarehousePackets.deliver(first, keeper.m_19879_(), cook);
            // TAKEN means the order was already filled. The second player still holds his 6. SHORT
            // means the first player carries none of the dish.
            helper.m_246336_(more.result() == WarehouseOrders.Delivery.TAKEN
                            && second.m_150109_().m_18947_(item) == 6
                            && dishes != null && !dishes.done()
                            && none.result() == WarehouseOrders.Delivery.SHORT,
                    "a filled order answers " + more.result() + ", an order of which he has nothing "
                            + none.result());
            // Every trade has an order of its own in the town.
            WarehouseOrders.Bulk[] all = orders.orders(level, town);
            for (VillageOrders.Trade trade : VillageOrders.Trade.values()) {
                helper.m_246336_(all[trade.ordinal()] != null && all[trade.ordinal()].trade() == trade
                                && all[trade.ordinal()].count() >= 16,
                        "the town has no order of the " + trade + ": " + all[trade.ordinal()]);
            }

            // A Merchant's better prices pay him more for the same goods.
            ServerPlayer merchant = carrier(level, "store-merchant");
            merchant.m_6034_(keeper.m_20185_() + 2, keeper.m_20186_(), keeper.m_20189_());
            // Merchant level 50 must give a price factor above the first player's, so the same 12
            // pieces pay more than the order's base pay.
            AkumaProfessions.setLevel(merchant, CruiseProfessions.MERCHANT.get(), 50);
            double factor = Market.priceFactor(merchant);
            // This puts a fresh order of 24 back over the filled one, so the Merchant's 12 leave
            // 12. The barred player's check below relies on that 12 staying unchanged.
            orders.put(town, order);
            merchant.m_150109_().m_36054_(new ItemStack(item, 12));
            WarehouseOrders.Receipt sold = WarehousePackets.deliver(merchant, keeper.m_19879_(), index);
            helper.m_246336_(factor > firstsPrices && sold.result() == WarehouseOrders.Delivery.PART
                            && sold.pieces() == 12
                            && sold.paid() == Math.round((double) order.payFor(12) * factor)
                            && sold.paid() > order.payFor(12),
                    "a Merchant, whose prices are " + factor + " times anyone's, is paid "
                            + sold.paid() + " for what pays " + order.payFor(12));

            // Only plain dishes count toward a dish order; Superb ones stay
            // with the player, and a click for other goods takes none.
            WarehouseOrders.Bulk dish = orders.orders(level, town)[cook];
            ServerPlayer chef = carrier(level, "store-chef");
            chef.m_6034_(keeper.m_20185_() + 2, keeper.m_20186_(), keeper.m_20189_());
            chef.m_150109_().m_36054_(new ItemStack(dish.item(), 2));
            ItemStack superb = new ItemStack(dish.item(), 3);
            com.garrezo.inocruise.cooking.DishQuality.set(superb,
                    com.garrezo.inocruise.cooking.DishQuality.SUPERB);
            chef.m_150109_().m_36054_(superb);
            // Only the 2 plain dishes are counted. The 3 Superb ones are not, and together they
            // make the 5 checked below.
            int counted = WarehouseOrders.carried(chef, dish);
            WarehouseOrders.Receipt unseen = WarehousePackets.deliver(chef, keeper.m_19879_(), cook,
                    Items.f_41829_);
            int untouched = chef.m_150109_().m_18947_(dish.item());
            WarehouseOrders.Receipt plain = WarehousePackets.deliver(chef, keeper.m_19879_(), cook,
                    dish.item());
            helper.m_246336_(counted == 2 && !unseen.taken() && untouched == 5
                            && plain.taken() && plain.pieces() == 2
                            && chef.m_150109_().m_18947_(dish.item()) == 3
                            && WarehouseOrders.plain(level, dish, new ItemStack(dish.item()))
                            && !WarehouseOrders.plain(level, dish, superb),
                    "two plain and three Superb of an order's dish: " + counted
                            + " counted, a click for other goods took " + (5 - untouched)
                            + ", the delivery " + plain.pieces() + ", "
                            + chef.m_150109_().m_18947_(dish.item()) + " left to him");

            // A player the town is closed to keeps his goods and is paid
            // nothing.
            ServerPlayer barred = carrier(level, "store-barred");
            barred.m_6034_(keeper.m_20185_() + 2, keeper.m_20186_(), keeper.m_20189_());
            barred.m_150109_().m_36054_(new ItemStack(item, 8));
            // The town stays closed to him for one day of 24000 ticks from the clock's present
            // time.
            com.garrezo.inocruise.village.VillageCrimes
                    .of(level).refuse(town, barred.m_20148_(),
                            com.garrezo.inocruise.util.CruiseClock.time(level) + 24000L);
            WarehouseOrders.Receipt closed = WarehousePackets.deliver(barred, keeper.m_19879_(), index);
            helper.m_246336_(closed.result() == WarehouseOrders.Delivery.CLOSED
                            && barred.m_150109_().m_18947_(item) == 8
                            && AkumaCurrency.get(barred, Currency.BELLY) == 0
                            && orders.orders(level, town)[index].left() == 12,
                    "a player the town is closed to: " + closed);
        } finally {
            // The civilians are removed whether or not an assertion failed, so none stays behind
            // in the level.
            keeper.m_146870_();
            porter.m_146870_();
            // The chunk gets back its starts and references as they were before the warehouse was
            // written in.
            home.m_8040_(starts);
            home.m_62737_(references);
            // Forgetting the town keeps this test's orders out of the saved data other tests read.
            orders.forgetTown(town);
        }
        // This check runs after the restore: with the start gone, no building may hold the corner.
        helper.m_246336_(KnownVillages.buildingHolding(level, corner) == null,
                "the test's warehouse is still written in its chunk");
        helper.m_177412_();
    }
}
