package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Les commandes de dépôt, par ville : une commande par métier, postée au besoin et
 * livrée par les joueurs contre paiement en belly et expérience de métier.
 */
public class WarehouseOrders extends SavedData {
    /**
     * Bounds of the piece count of a new order, both inclusive.
     */
    public static final int LEAST = 16;
    public static final int MOST = 32;
    /** Bornes de la prime tirée à la pose d'une commande. */
    public static final double LEAST_PREMIUM = 1.10;
    public static final double MOST_PREMIUM = 1.30;
    /** Part de l'expérience de métier rendue par une pièce livrée. */
    public static final double XP_SHARE = 0.25;
    /** Jours après lesquels une commande non complète est remplacée. */
    public static final int STALE = 7;

    private static final String NAME = "inocruise_warehouse_orders";

    /**
     * Une commande ouverte : combien de pièces reste-t-il à livrer, et ce qu'elles
     * valent.
     *
     * <p>{@code worth} est le prix d'une pièce ; la paie suit le cumul des pièces livrées,
     * arrondi une seule fois. {@code left == 0} veut dire <em>complète</em> : elle reste
     * postée jusqu'au lendemain de {@code filled}.</p>
     */
    public record Bulk(Item item, int count, int left, long worth, double premium,
                       long xp, VillageOrders.Trade trade, long posted, long filled) {
        public boolean done() {
            return this.left <= 0;
        }

        private long paidFor(int pieces) {
            // One rounding over the cumulative count: with worth 10 and premium 1.15, one piece
            // pays round(11.5) = 12 and two pay 23, so two single deliveries pay 12 + 11, the same
            // as one delivery of two.
            return Math.round(pieces * this.worth * this.premium);
        }

        private long xpOf(int pieces) {
            return Math.round(pieces * this.xp * XP_SHARE);
        }

        /** La paie des {@code pieces} prochaines pièces, bornées au reste. */
        public long payFor(int pieces) {
            int before = this.count - this.left;
            // Pieces beyond left are not paid.
            return paidFor(before + Math.min(pieces, this.left)) - paidFor(before);
        }

        /**
         * Idem, mise à l'échelle de {@code factor}. L'arrondi porte sur le cumul, de sorte
         * que des livraisons partielles totalisent la même paie.
         */
        public long payFor(int pieces, double factor) {
            int before = this.count - this.left;
            // The factor scales the cumulative total before rounding, so partial deliveries at the
            // same factor add up to a single one.
            return Math.round(paidFor(before + Math.min(pieces, this.left)) * factor)
                    - Math.round(paidFor(before) * factor);
        }

        /**
         * L'expérience de marchand de ces {@code pieces} : une unité par {@code perXp}
         * de paie cumulée.
         */
        public long merchantXpFor(int pieces, double factor, long perXp) {
            int before = this.count - this.left;
            // Integer division on the cumulative pay carries remainders over: with perXp 10,
            // cumulative pay going 0, 15, 25 gives 1 and then 1.
            return Math.round(paidFor(before + Math.min(pieces, this.left)) * factor) / perXp
                    - Math.round(paidFor(before) * factor) / perXp;
        }

        /** L'expérience de métier des mêmes pièces. */
        public long xpFor(int pieces) {
            int before = this.count - this.left;
            return xpOf(before + Math.min(pieces, this.left)) - xpOf(before);
        }

        Bulk less(int pieces, long today) {
            // left is clamped at zero; filled is today only when this delivery completes the
            // order, else -1.
            int rest = Math.max(0, this.left - pieces);
            return new Bulk(this.item, this.count, rest, this.worth, this.premium, this.xp,
                    this.trade, this.posted, rest == 0 ? today : -1);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Item", BuiltInRegistries.f_257033_.m_7981_(this.item).toString());
            tag.m_128405_("Count", this.count);
            tag.m_128405_("Left", this.left);
            tag.m_128356_("Worth", this.worth);
            tag.m_128347_("Premium", this.premium);
            tag.m_128356_("Xp", this.xp);
            // Trade is stored by ordinal, so reordering VillageOrders.Trade changes saved orders.
            tag.m_128405_("Trade", this.trade.ordinal());
            tag.m_128356_("Posted", this.posted);
            tag.m_128356_("Filled", this.filled);
            return tag;
        }

        @Nullable
        static Bulk load(CompoundTag tag) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(
                    ResourceLocation.m_135820_(tag.m_128461_("Item")));
            int trade = tag.m_128451_("Trade");
            // An unknown item name resolves to air; such entries and out-of-range trade ordinals
            // are dropped on load.
            if (item == Items.f_41852_
                    || trade < 0 || trade >= VillageOrders.Trade.values().length) {
                return null;
            }
            return new Bulk(item, tag.m_128451_("Count"), tag.m_128451_("Left"),
                    tag.m_128454_("Worth"), tag.m_128459_("Premium"), tag.m_128454_("Xp"),
                    VillageOrders.Trade.values()[trade], tag.m_128454_("Posted"), tag.m_128454_("Filled"));
        }
    }

    public enum Delivery { PART, FILLED, TAKEN, SHORT, NO_ROOM, REFUSED, CLOSED }

    public record Receipt(Delivery result, int pieces, long paid, long xp) {
        static Receipt none(Delivery result) {
            return new Receipt(result, 0, 0L, 0L);
        }

        /**
         * Only PART and FILLED mean items and belly changed hands.
         */
        public boolean taken() {
            return this.result == Delivery.PART || this.result == Delivery.FILLED;
        }
    }

    /** Par ville, une commande par métier (indexée par ordinal), complète ou non. */
    private final Map<Long, Bulk[]> orders = new HashMap<>();

    public static WarehouseOrders of(ServerLevel level) {
        return level.m_8895_().m_164861_(
                WarehouseOrders::load, WarehouseOrders::new, NAME);
    }

    /** Faut-il poster une nouvelle commande à la place de celle-ci ? */
    public static boolean due(@Nullable Bulk order, long today) {
        // A complete order is replaced the day after it was filled; an open one STALE days after
        // posting, so posted on day 3 means replaced on day 10. Null is always due.
        return order == null
                || (order.done() ? today > order.filled() : today >= order.posted() + STALE);
    }

    /**
     * Une commande neuve pour ce métier, ou {@code null} si {@link VillageOrders#pick}
     * ne trouve rien à demander.
     */
    @Nullable
    public static Bulk post(RandomSource random, Level level, VillageOrders.Trade trade, long today) {
        VillageOrders.Pick pick = VillageOrders.pick(random, level, trade);
        if (pick == null) {
            return null;
        }
        // The bound is exclusive, giving 16..32.
        int count = LEAST + random.m_188503_(MOST - LEAST + 1);
        // The premium falls in [1.10, 1.30).
        double premium = LEAST_PREMIUM + (MOST_PREMIUM - LEAST_PREMIUM) * random.m_188500_();
        return new Bulk(pick.item(), count, count, pick.worth(), premium, pick.xp(), trade, today, -1);
    }

    /**
     * Ce qui compte pour cette commande : le même item, d'une valeur au plus égale à
     * celle de la commande.
     */
    public static boolean plain(Level level, Bulk order, ItemStack stack) {
        // A stack worth more than the order's price is refused, so it is never sold below its
        // value.
        return stack.m_150930_(order.item()) && order.trade().worth(level, stack) <= order.worth();
    }

    /** Combien de pièces livrables porte le joueur. */
    public static int carried(ServerPlayer player, Bulk order) {
        Inventory inventory = player.m_150109_();
        int carried = 0;
        // Every slot the inventory exposes is counted, matching the scan in deliver.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (plain(player.m_9236_(), order, inventory.m_8020_(slot))) {
                carried += inventory.m_8020_(slot).m_41613_();
            }
        }
        return carried;
    }

    /** Les commandes de la ville, postées au besoin. */
    public Bulk[] orders(ServerLevel level, long town) {
        long today = VillageOrders.today(level);
        VillageOrders.Trade[] trades = VillageOrders.Trade.values();
        Bulk[] kept = this.orders.computeIfAbsent(town, t -> new Bulk[trades.length]);
        for (int i = 0; i < trades.length; i++) {
            if (due(kept[i], today)) {
                // A null post stays due, so it is retried, and the data marked dirty, on every
                // call.
                kept[i] = post(level.m_213780_(), level, trades[i], today);
                m_77762_();
            }
        }
        // Returns a copy, so callers cannot swap orders without going through put.
        return kept.clone();
    }

    /** Pose une commande à la main, en remplaçant celle du même métier. */
    public void put(long town, Bulk order) {
        this.orders.computeIfAbsent(town, t -> new Bulk[VillageOrders.Trade.values().length])
                [order.trade().ordinal()] = order;
        m_77762_();
    }

    public void forgetTown(long town) {
        if (this.orders.remove(town) != null) {
            m_77762_();
        }
    }

    /** L'expérience de marchand, modulée par les talents du joueur. */
    public static long merchantXp(Player player, long xp) {
        return Math.round(xp * MerchantTalents.bulk(player));
    }

    /**
     * Livre à la commande {@code index} de la ville ce que le joueur porte, contre
     * paiement en belly.
     */
    public Receipt deliver(ServerPlayer player, long town, int index) {
        ServerLevel level = player.m_284548_();
        // Ville fermée à ce joueur.
        if (VillageCrimes.of(level).refuses(town, player.m_20148_(), CruiseClock.time(level))) {
            return Receipt.none(Delivery.CLOSED);
        }
        // Fresh orders may be posted first, so index refers to the refreshed set.
        Bulk[] kept = orders(level, town);
        // An out-of-range index reads as no order.
        Bulk order = index >= 0 && index < kept.length ? kept[index] : null;
        if (order == null || order.done()) {
            return Receipt.none(Delivery.TAKEN);
        }
        Inventory inventory = player.m_150109_();
        List<Integer> slots = new ArrayList<>();
        int carried = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (plain(level, order, inventory.m_8020_(slot))) {
                slots.add(slot);
                carried += inventory.m_8020_(slot).m_41613_();
            }
        }
        if (carried <= 0) {
            return Receipt.none(Delivery.SHORT);
        }
        // Never more than the order still needs, nor more than the player holds.
        int pieces = Math.min(carried, order.left());
        double factor = Market.priceFactor(player);
        long reward = order.payFor(pieces, factor);
        // One merchant experience per 10 belly of cumulative scaled pay.
        long merchantXp = order.merchantXpFor(pieces, factor, 10L);
        // Room and payment are checked before any item is taken, so a refusal leaves the inventory
        // as it was.
        if (AkumaCurrency.getRoom(player, Currency.BELLY) < reward) {
            return Receipt.none(Delivery.NO_ROOM);
        }
        // A zero reward skips the payment call.
        if (reward > 0L && !AkumaCurrency.give(player, Currency.BELLY, reward)) {
            return Receipt.none(Delivery.REFUSED);
        }
        // Les pièces les moins chères partent d'abord.
        slots.sort(Comparator.comparingLong(slot -> order.trade().worth(level, inventory.m_8020_(slot))));
        int owed = pieces;
        for (int slot : slots) {
            ItemStack stack = inventory.m_8020_(slot);
            int taken = Math.min(owed, stack.m_41613_());
            // Shrinks the inventory stack in place.
            stack.m_41774_(taken);
            owed -= taken;
            // owed always reaches zero because pieces never exceeds the sum of these slots.
            if (owed == 0) {
                break;
            }
        }
        inventory.m_6596_();
        long xp = order.xpFor(pieces);
        // Marks completion with today's day so due can replace the order the next day.
        Bulk after = order.less(pieces, VillageOrders.today(level));
        put(town, after);
        if (xp > 0) {
            AkumaProfessions.addXp(player, order.trade().profession(), xp);
        }
        // Merchant experience goes only to players who can practise the trade, after talent
        // scaling.
        if (merchantXp > 0 && AkumaProfessions.canPractice(player, CruiseProfessions.MERCHANT.get())) {
            AkumaProfessions.addXp(player, CruiseProfessions.MERCHANT.get(),
                    merchantXp(player, merchantXp));
        }
        if (after.done()) {
            // Filling an order marks the player as trusted by the town.
            VillageHolds.of(level).trusted(level, town, player.m_20148_());
        }
        return new Receipt(after.done() ? Delivery.FILLED : Delivery.PART, pieces, reward, xp);
    }

    // ── Persistance ──────────────────────────────────────────────────────

    public static WarehouseOrders load(CompoundTag tag) {
        WarehouseOrders orders = new WarehouseOrders();
        // 10 is the NBT compound tag type.
        ListTag towns = tag.m_128437_("Towns", 10);
        for (int i = 0; i < towns.size(); i++) {
            CompoundTag townTag = towns.m_128728_(i);
            Bulk[] kept = new Bulk[VillageOrders.Trade.values().length];
            ListTag list = townTag.m_128437_("Orders", 10);
            for (int j = 0; j < list.size(); j++) {
                Bulk order = Bulk.load(list.m_128728_(j));
                if (order != null) {
                    // One slot per trade; a later entry for the same trade overwrites an earlier
                    // one, and missing trades stay null and get posted on the next orders call.
                    kept[order.trade().ordinal()] = order;
                }
            }
            orders.orders.put(townTag.m_128454_("Town"), kept);
        }
        return orders;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag towns = new ListTag();
        this.orders.forEach((town, kept) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Town", town);
            ListTag list = new ListTag();
            for (Bulk order : kept) {
                // Empty slots are not saved and come back null.
                if (order != null) {
                    list.add(order.save());
                }
            }
            entry.m_128365_("Orders", list);
            towns.add(entry);
        });
        tag.m_128365_("Towns", towns);
        return tag;
    }
}
