package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.HuntingMerchantEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Daily delivery orders posted in each village. Each of the five trades posts at most one order a day
 * for a good from its own catalogue, paying above that good's worth. Whoever delivers it is paid, may
 * get a small bonus, earns the trade's experience, and is trusted by the village.
 */
public class VillageOrders extends SavedData {
    /** Fewest goods an order asks for; the most in {@link #MOST}. */
    public static final int LEAST = 1;
    public static final int MOST = 3;
    /** An order pays above the goods' worth: beli multiplier range and the share of the goods' xp it gives. */
    public static final double LEAST_PREMIUM = 1.30;
    public static final double MOST_PREMIUM = 1.50;
    public static final double XP_SHARE = 0.5;

    /** Chance that any one order tacks a small bonus onto its pay. */
    public static final float BONUS_CHANCE = 0.25f;

    /** Goods up to this share of the curve are preferred; the rest are only asked for when a trade has
     * no such goods. */
    public static final double PLAIN_SHARE = 0.5;

    /** One day in ticks. */
    public static final long DAY = 24000L;

    private static final String NAME = "inocruise_village_orders";

    /**
     * The five trades that post orders, each asking only for goods from its own catalogue and paying
     * out experience in its own profession.
     */
    public enum Trade {
        /**
         * Trades are saved by ordinal, so reordering or inserting constants remaps orders already
         * on saved boards.
         */
        FISHER(CruiseProfessions.FISHER, level -> FishmongerEntity.goods(), Wares.FISHMONGER),
        HUNTER(CruiseProfessions.HUNTER, level -> HuntingMerchantEntity.goods(), Wares.HUNTING),
        MINER(CruiseProfessions.MINER, ProspectorEntity::goods, Wares.MINERALS),
        FARMER(CruiseProfessions.FARMER, VillageOrders::produce, Wares.MATERIALS),
        COOK(CruiseProfessions.COOK, TravellingCookEntity::basicGoods, Wares.DISHES);

        /**
         * A supplier, so the profession is looked up on every call rather than when the enum is
         * built.
         */
        private final Supplier<Profession> profession;
        private final Function<Level, Contract.Catalogue> catalogue;
        private final Wares wares;

        Trade(Supplier<Profession> profession, Function<Level, Contract.Catalogue> catalogue, Wares wares) {
            this.profession = profession;
            this.catalogue = catalogue;
            this.wares = wares;
        }

        public Profession profession() {
            return profession.get();
        }

        public Contract.Catalogue catalogue(Level level) {
            return catalogue.apply(level);
        }

        public long worth(Level level, ItemStack stack) {
            return wares.worth(level, stack);
        }
    }

    /** The materials trader's goods that the mod's crops and fruit trees yield. */
    private static Contract.Catalogue produce(Level level) {
        // The items the mod's crops and fruit trees yield; only materials goods among them are
        // kept.
        var farmed = new java.util.HashSet<net.minecraft.world.item.Item>();
        for (var crop : com.garrezo.inocruise.init.CruiseBlocks.CROPS) {
            farmed.add(crop.produce().get());
            // Not every crop has a rare yield.
            if (crop.rare() != null)
                farmed.add(crop.rare().get());
        }
        for (var tree : com.garrezo.inocruise.init.CruiseBlocks.FRUIT_TREES)
            farmed.add(tree.fruitItem().get());

        var all = com.garrezo.inocruise.economy.MaterialsTraderEntity.goods(level);
        var goods = new java.util.LinkedHashMap<net.minecraft.world.item.Item, Long>();
        all.goods().forEach((item, xp) -> {
            if (farmed.contains(item))
                goods.put(item, xp);
        });
        // Keeps the full catalogue's curve and worth, so a farmed good's xp and price match the
        // materials trader's.
        return new Contract.Catalogue(goods, all.curve(), all.worth());
    }

    /** What a bonus can be: rations, a dish, candies, flour, salt and iron scrap. */
    public static List<ItemStack> bonuses() {
        // Builds new stacks on every call.
        return List.<ItemStack>of(
                new ItemStack(CruiseItems.HARDTACK_RATION.get(), 2),
                new ItemStack(CruiseItems.BROILED_KILLIFISH.get()),
                new ItemStack(CruiseItems.HEALING_CANDY.get(), 2),
                new ItemStack(CruiseItems.MIX_CANDY.get(), 2),
                new ItemStack(CruiseItems.STAMINA_CANDY.get()),
                new ItemStack(CruiseItems.FLOUR.get(), 3),
                new ItemStack(CruiseItems.CRYSTALLISED_SALT.get(), 2),
                new ItemStack(CruiseItems.IRON_SCRAP.get(), 2));
    }

    /** One posted order: the goods, the pay, the trade, and what it adds up to in experience. */
    public record Order(Item item, int count, long reward, Trade trade, long xp, ItemStack bonus) {
        /** What it pays this player, scaled by his current market price factor. */
        public long rewardFor(Player player) {
            // The stored reward is unscaled; the player's price factor applies at hand-in. For
            // example, 28 at a factor of 1.1 gives 31.
            return Math.round(reward * Market.priceFactor(player));
        }

        CompoundTag save() {
            var tag = new CompoundTag();
            // The item is stored by registry id and reloaded through the registry.
            tag.m_128359_("Item", BuiltInRegistries.f_257033_.m_7981_(item).toString());
            tag.m_128405_("Count", count);
            tag.m_128356_("Reward", reward);
            tag.m_128405_("Trade", trade.ordinal());
            tag.m_128356_("Xp", xp);
            // An empty bonus is not written; load reads a missing one back as empty.
            if (!bonus.m_41619_())
                tag.m_128365_("Bonus", bonus.m_41739_(new CompoundTag()));
            return tag;
        }

        @Nullable
        static Order load(CompoundTag tag) {
            var item = BuiltInRegistries.f_257033_.m_7745_(new net.minecraft.resources.ResourceLocation(tag.m_128461_("Item")));
            int trade = tag.m_128451_("Trade");
            // Null when the saved item does not resolve or the trade ordinal is out of range; load
            // then stands a placeholder in its slot.
            if (item == Items.f_41852_ || trade < 0 || trade >= Trade.values().length)
                return null;
            return new Order(item, tag.m_128451_("Count"), tag.m_128454_("Reward"), Trade.values()[trade], tag.m_128454_("Xp"),
                    tag.m_128441_("Bonus") ? ItemStack.m_41712_(tag.m_128469_("Bonus")) : ItemStack.f_41583_);
        }
    }

    /** The orders posted in one village on one day, and which of them some player has delivered to. */
    public static final class Board {
        private final long day;
        private final List<Order> orders;

        /** One bit per order; a delivered order stays on the board until the next day. */
        private int done;

        Board(long day, List<Order> orders, int done) {
            this.day = day;
            this.orders = orders;
            this.done = done;
        }

        public long day() {
            return day;
        }

        public List<Order> orders() {
            return orders;
        }

        public boolean isDone(int index) {
            return (done & (1 << index)) != 0;
        }
    }

    /** village key → that village's last board. */
    private final Map<Long, Board> boards = new HashMap<>();

    /**
     * Loads the stored data under NAME the first time it is asked for, or starts empty.
     */
    public static VillageOrders of(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageOrders::load, VillageOrders::new, NAME);
    }

    /** A drawn good: the item, what one of it is worth, and its xp on the trade's curve. */
    public record Pick(net.minecraft.world.item.Item item, long worth, long xp) {
    }

    /**
     * Draws a good from one trade's catalogue, weighted by {@link Stall#availability}. Only goods with a
     * worth are drawn, and those within {@link #PLAIN_SHARE} of the curve are preferred when there are
     * any. Returns null when the trade has nothing to offer.
     */
    @Nullable
    public static Pick pick(net.minecraft.util.RandomSource random, Level level, Trade trade) {
        var catalogue = trade.catalogue(level);

        // Linked maps keep catalogue order, so one random draw always lands on the same good.
        var all = new LinkedHashMap<net.minecraft.world.item.Item, Long>();
        var plain = new LinkedHashMap<net.minecraft.world.item.Item, Long>();
        catalogue.goods().forEach((item, xp) -> {
            if (catalogue.worth().applyAsLong(item) > 0) {
                all.put(item, xp);
                if (catalogue.curve().share(xp) <= PLAIN_SHARE)
                    plain.put(item, xp);
            }
        });
        var goods = plain.isEmpty() ? all : plain;
        if (goods.isEmpty())
            return null;

        double total = 0;
        for (long xp : goods.values())
            total += Stall.availability(catalogue.curve(), xp);

        // Weighted draw. With availabilities 3 and 1, the total is 4. A roll of 3.5 leaves 0.5
        // after the first good and goes negative on the second, so the second good is picked.
        double pick = random.m_188500_() * total;
        var item = (net.minecraft.world.item.Item) null;
        for (var good : goods.entrySet()) {
            // The item is set before the test, so if rounding never takes pick below zero, the
            // last good is kept.
            item = good.getKey();
            pick -= Stall.availability(catalogue.curve(), good.getValue());
            if (pick < 0)
                break;
        }
        return new Pick(item, catalogue.worth().applyAsLong(item), goods.get(item));
    }

    /** Deals one day's orders: at most one per trade. */
    public static List<Order> post(net.minecraft.util.RandomSource random, Level level) {
        var bonuses = bonuses();
        var posted = new ArrayList<Order>();
        for (var trade : Trade.values()) {
            var good = pick(random, level, trade);
            if (good == null)
                continue;
            // Draws a count from LEAST to MOST inclusive.
            int count = LEAST + random.m_188503_(MOST - LEAST + 1);
            // Draws a multiplier from LEAST_PREMIUM up to MOST_PREMIUM.
            double premium = LEAST_PREMIUM + (MOST_PREMIUM - LEAST_PREMIUM) * random.m_188500_();
            // For example, 2 goods worth 10 at 1.4 pay 28. An order always pays at least 1.
            long reward = Math.max(1, Math.round(count * good.worth() * premium));
            // The order gives a share of the goods' own xp.
            long xp = Math.max(1, Math.round(count * good.xp() * XP_SHARE));
            // Each order gets its own copy of the bonus, so orders never share a stack.
            var bonus = random.m_188501_() < BONUS_CHANCE ? bonuses.get(random.m_188503_(bonuses.size())).m_41777_() : ItemStack.f_41583_;
            posted.add(new Order(good.item(), count, reward, trade, xp, bonus));
        }
        return posted;
    }

    public static long today(Level level) {
        return com.garrezo.inocruise.util.CruiseClock.day(level);
    }

    /** Today's board for a village, dealing a fresh one if the turn of the day has passed. */
    public Board board(ServerLevel level, long village) {
        return board(level, village, today(level));
    }

    public Board board(ServerLevel level, long village, long today) {
        var board = boards.get(village);
        // Any change of day deals a fresh board, even if the clock went back.
        if (board == null || board.day != today) {
            board = new Board(today, post(level.m_213780_(), level), 0);
            boards.put(village, board);
            // Drop boards older than yesterday.
            boards.values().removeIf(old -> old.day < today - 1);
            m_77762_();
        }
        return board;
    }

    /** Replaces today's board for a village with the given orders, none of them delivered yet. */
    public Board setBoard(ServerLevel level, long village, List<Order> orders) {
        // Copies the list, so later edits by the caller do not reach the board. Unlike board(),
        // this does not prune.
        var board = new Board(today(level), new ArrayList<>(orders), 0);
        boards.put(village, board);
        m_77762_();
        return board;
    }

    public enum Delivery {
        /** Order delivered. */
        DONE,
        /** Already delivered to today, or no such order today. */
        TAKEN,
        /** Not enough of the goods in his bag. */
        SHORT,
        /** His purse cannot carry the pay. */
        NO_ROOM,
        /** The pay could not be given. */
        REFUSED,
        /** The village refuses to deal with him. */
        CLOSED
    }

    /**
     * Hands an order in: pays the reward, takes the goods, gives any bonus and the trade's experience,
     * and marks the village as trusting the player. Refused while the village holds a crime against
     * him (see {@link VillageCrimes}).
     */
    public Delivery deliver(net.minecraft.server.level.ServerPlayer player, long village, int index) {
        var level = player.m_284548_();
        // Checked first, so a refused player learns nothing about the board.
        if (VillageCrimes.of(level).refuses(village, player.m_20148_(), com.garrezo.inocruise.util.CruiseClock.time(level)))
            return Delivery.CLOSED;
        // May deal a new board if the day has turned, so the index always refers to today's
        // orders.
        var board = board(level, village);
        if (index < 0 || index >= board.orders.size() || board.isDone(index))
            return Delivery.TAKEN;
        var order = board.orders.get(index);

        var inventory = player.m_150109_();
        var stacks = new ArrayList<Integer>();
        int found = 0;
        // Counts matching items across every slot, which can be spread over several stacks.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(order.item)) {
                stacks.add(i);
                found += inventory.m_8020_(i).m_41613_();
            }
        }
        if (found < order.count)
            return Delivery.SHORT;

        long reward = order.rewardFor(player);
        // Checked before paying, so a full purse leaves the goods and the order untouched.
        if (com.garrezo.akumalib.util.AkumaCurrency.getRoom(player, Currency.BELLY) < reward)
            return Delivery.NO_ROOM;

        // Pay first, then take the goods.
        if (!com.garrezo.akumalib.util.AkumaCurrency.give(player, Currency.BELLY, reward))
            return Delivery.REFUSED;

        // Take the least valuable stacks first.
        stacks.sort(java.util.Comparator.comparingLong(i -> order.trade.worth(level, inventory.m_8020_(i))));
        // Since found was at least the count, owed always reaches zero here.
        int owed = order.count;
        for (int i : stacks) {
            var stack = inventory.m_8020_(i);
            int take = Math.min(owed, stack.m_41613_());
            stack.m_41774_(take);
            owed -= take;
            if (owed == 0)
                break;
        }
        inventory.m_6596_();

        // Marked only after pay and goods have both gone through.
        board.done |= 1 << index;
        m_77762_();

        if (!order.bonus.m_41619_())
            inventory.m_150079_(order.bonus.m_41777_());

        com.garrezo.akumalib.api.professions.AkumaProfessions.addXp(player, order.trade.profession(), order.xp);
        // Market xp is earned on the scaled pay actually given.
        Market.earnXp(player, reward);

        // The village now trusts the deliverer.
        VillageHolds.of(level).trusted(level, village, player.m_20148_());
        return Delivery.DONE;
    }

    public static VillageOrders load(CompoundTag tag) {
        var all = new VillageOrders();
        // 10 is the compound tag type.
        var boards = tag.m_128437_("Boards", 10);
        for (int i = 0; i < boards.size(); i++) {
            var saved = boards.m_128728_(i);
            var orders = new ArrayList<Order>();
            int done = saved.m_128451_("Done");
            var list = saved.m_128437_("Orders", 10);
            for (int j = 0; j < list.size(); j++) {
                var order = Order.load(list.m_128728_(j));
                if (order == null) {
                    // An unreadable order keeps its slot, so later orders keep their bit
                    // positions. It is marked delivered so nobody can hand it in.
                    order = new Order(Items.f_42127_, 1, 0, Trade.FISHER, 0, ItemStack.f_41583_);
                    done |= 1 << j;
                }
                orders.add(order);
            }
            all.boards.put(saved.m_128454_("Village"), new Board(saved.m_128454_("Day"), orders, done));
        }
        return all;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var boards = new ListTag();
        this.boards.forEach((village, board) -> {
            var saved = new CompoundTag();
            saved.m_128356_("Village", village);
            saved.m_128356_("Day", board.day);
            saved.m_128405_("Done", board.done);
            var list = new ListTag();
            board.orders.forEach(order -> list.add(order.save()));
            saved.m_128365_("Orders", list);
            boards.add(saved);
        });
        tag.m_128365_("Boards", boards);
        return tag;
    }
}
