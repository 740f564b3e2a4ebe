package com.garrezo.inocruise.distress;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.farming.WoodFamily;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.treasure.TreasureHunts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.Tags;

/**
 * The repair of a stranded ship: a listed cargo of planks, wool and iron that players
 * deliver, tracked per helper, with rewards split by each helper's share.
 */
public final class ShipRepair {
    /** Units a log counts for. */
    public static final int LOG = 4;

    /** Part of the list's pay split among the helpers as a bonus. */
    public static final double BONUS = 0.5;

    public static final long MMNM_IRON_LOWEST = 30;

    /** Worth of the hold as a multiple of the list's pay. */
    public static final double HOLD = 1.25;

    /**
     * Wanted times pay for each need gives a list pay of 192*2 + 48*6 + 32*20 = 1312 Belly.
     */
    public enum Need {
        /** Units of planks; a log counts as four. */
        PLANKS(192, 2),

        /** Units of wool. */
        WOOL(48, 6),

        /** Iron ingots. */
        IRON(32, 20);

        private final int wanted;

        /** Belly paid per unit delivered. */
        private final long pay;

        Need(int wanted, long pay) { this.wanted = wanted; this.pay = pay; }

        /**
         * Used as the tag key under Delivered; renaming a constant orphans its saved count.
         */
        public String key() { return name().toLowerCase(Locale.ROOT); }

        public int wanted() { return wanted; }

        public long pay() { return pay; }

        /** The item shown for this need. */
        public Item icon() {
            return switch (this) {
                case PLANKS -> Items.f_42647_;
                case WOOL -> Items.f_41870_;
                case IRON -> Items.f_42416_;
            };
        }

        /** Units a single item of the stack counts for; the hull woods count for nothing. */
        public int units(ItemStack stack) {
            if (stack.m_41619_()) return 0;

            return switch (this) {
                // Hull woods are checked first, so they count for nothing even inside the planks
                // or logs tags.
                case PLANKS -> hullWood(stack) ? 0
                        : stack.m_204117_(ItemTags.f_13168_) ? 1
                        : stack.m_204117_(ItemTags.f_13182_) ? LOG : 0;
                case WOOL -> stack.m_204117_(ItemTags.f_13167_) ? 1 : 0;
                case IRON -> stack.m_204117_(Tags.Items.INGOTS_IRON) ? 1 : 0;
            };
        }
    }

    /** Whether the stack is a block of one of the hull wood families. */
    public static boolean hullWood(ItemStack stack) {
        if (!(stack.m_41720_() instanceof BlockItem wood)) return false;

        return List.of(CruiseBlocks.KUUIGOSU_WOOD, CruiseBlocks.BURNING_WOOD, CruiseBlocks.ADAM_WOOD).stream()
                .anyMatch(family -> family.all().stream().anyMatch(block -> block.get() == wood.m_40614_()));
    }

    private static final HullModule[] MODULES = {HullModule.PLATING, HullModule.RAM, HullModule.FINE_SAIL, HullModule.MASTER_SAIL};
    private static final int[] WEIGHTS = {3, 3, 3, 1};

    /** Parts the hold's worth is split into to size a lot. */
    public static final int LOTS = 8;

    /** Least worth of a single lot. */
    public static final long LEAST_LOT = 120;

    /** Most lots drawn for one helper. */
    public static final int MOST_LOTS = 12;

    /** Tries per lot to draw a fitting good. */
    private static final int DRAWS = 5;

    /** Torn map chances, scaled by the helper's share. */
    public static final double RUMOR_MAP = 2.0;
    public static final double OLD_MAP = 0.3;

    private static final String DELIVERED = "Delivered";
    private static final String HELPERS = "Helpers";
    private static final String ID = "Id";
    private static final String NAME = "Name";
    private static final String VALUE = "Value";

    private ShipRepair() {}

    public static int delivered(WorldEvent event, Need need) { return delivered(event.data(), need); }

    public static int delivered(CompoundTag data, Need need) {
        // Capped at wanted, so lacking is never negative.
        return Math.min(need.wanted(), data.m_128469_(DELIVERED).m_128451_(need.key()));
    }

    public static int lacking(WorldEvent event, Need need) { return need.wanted() - delivered(event, need); }

    public static boolean done(WorldEvent event) {
        for (Need need : Need.values()) if (lacking(event, need) > 0) return false;

        return true;
    }

    /** Pay for the whole list, in Belly. */
    public static long listPay() {
        long pay = 0;
        for (Need need : Need.values()) pay += need.wanted() * need.pay();

        return pay;
    }

    public static double progress(WorldEvent event) {
        long paid = 0;
        for (Need need : Need.values()) paid += delivered(event, need) * need.pay();

        // Weighted by pay, not units: all the iron alone gives 640 / 1312, about 0.49.
        return (double) paid / listPay();
    }

    /** Units of each need the inventory holds. */
    public static int[] carried(Inventory inventory) {
        int[] carried = new int[Need.values().length];
        for (ItemStack stack : inventory.f_35974_) {
            // Only the f_35974_ slots are counted, each stack's units times its count.
            for (Need need : Need.values()) carried[need.ordinal()] += need.units(stack) * stack.m_41613_();
        }

        return carried;
    }

    /** Units taken for each need, and their pay. */
    public record Delivery(int[] units, long pay) {
        public boolean isEmpty() { return pay <= 0; }
    }

    /** Takes from the inventory what is still lacking, single units before logs. */
    public static Delivery take(WorldEvent event, Inventory inventory) {
        int[] units = new int[Need.values().length];
        long pay = 0;

        for (Need need : Need.values()) {
            int lacking = lacking(event, need);
            // Single units go first, so logs are used only for what planks leave lacking.
            for (int worth : new int[]{1, LOG}) {
                for (int slot = 0; slot < inventory.f_35974_.size() && lacking > 0; ++slot) {
                    ItemStack stack = inventory.f_35974_.get(slot);
                    if (need.units(stack) != worth) continue;

                    // Ceiling division: with 5 lacking, 2 logs are taken, and the 3 units over are
                    // not counted.
                    int items = Math.min(stack.m_41613_(), (lacking + worth - 1) / worth);
                    // Counted never exceeds lacking, so delivered never passes wanted.
                    int counted = Math.min(lacking, items * worth);

                    // The inventory's own stack is shrunk in place.
                    stack.m_41774_(items);
                    lacking -= counted;
                    units[need.ordinal()] += counted;
                }
            }
            // Pay follows the units counted, not the items taken.
            pay += units[need.ordinal()] * need.pay();
        }

        return new Delivery(units, pay);
    }

    public static void record(WorldEvent event, UUID id, String name, Delivery delivery) {
        CompoundTag data = event.data();
        CompoundTag delivered = data.m_128469_(DELIVERED);
        for (Need need : Need.values()) {
            delivered.m_128405_(need.key(),
                    Math.min(need.wanted(), delivered.m_128451_(need.key()) + delivery.units()[need.ordinal()]));
        }
        data.m_128365_(DELIVERED, delivered);

        // A delivery with no pay still updates Delivered but adds no helper.
        if (delivery.pay() <= 0) return;

        ListTag helpers = data.m_128437_(HELPERS, 10);
        CompoundTag own = null;
        for (int i = 0; i < helpers.size(); ++i) {
            // Helpers match by ID, and a helper not yet listed gets a new entry appended.
            if (helpers.m_128728_(i).m_128342_(ID).equals(id)) own = helpers.m_128728_(i);
        }
        if (own == null) {
            own = new CompoundTag();
            own.m_128362_(ID, id);
            helpers.add(own);
        }
        // The name is overwritten on each delivery, so the latest one shows.
        own.m_128359_(NAME, name);
        // Value accumulates paid Belly and is the basis for share and bonus.
        own.m_128356_(VALUE, own.m_128454_(VALUE) + delivery.pay());

        data.m_128365_(HELPERS, helpers);
    }

    public record Helper(UUID id, String name, long value) {}

    /** The helpers, the one who brought the most first. */
    public static List<Helper> helpers(WorldEvent event) {
        List<Helper> helpers = new ArrayList<>();
        ListTag list = event.data().m_128437_(HELPERS, 10);
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag one = list.m_128728_(i);
            if (one.m_128403_(ID)) helpers.add(new Helper(one.m_128342_(ID), one.m_128461_(NAME), one.m_128454_(VALUE)));
        }
        // Highest value first; List.sort is stable, so ties keep their recorded order.
        helpers.sort(Comparator.comparingLong(Helper::value).reversed());

        return helpers;
    }

    public static long delivered(WorldEvent event, UUID id) {
        for (Helper helper : helpers(event)) if (helper.id().equals(id)) return helper.value();

        return 0;
    }

    /** The helper who brought the most, or null when there is none. */
    @Nullable
    public static Helper foremost(WorldEvent event) {
        List<Helper> helpers = helpers(event);

        return helpers.isEmpty() ? null : helpers.get(0);
    }

    /** A helper's part of the bonus, by what it brought. */
    public static long bonus(WorldEvent event, Helper helper) {
        long all = 0;
        for (Helper one : helpers(event)) all += one.value();

        // The bonus pool is 656; a helper with 300 of 1000 delivered gets round(196.8) = 197.
        return all <= 0 ? 0 : Math.round(listPay() * BONUS * helper.value() / all);
    }

    public static double share(WorldEvent event, Helper helper) {
        long all = 0;
        for (Helper one : helpers(event)) all += one.value();

        return all <= 0 ? 0 : (double) helper.value() / all;
    }

    /** Worth of the hold, in Belly. */
    public static long holdWorth() { return Math.round(listPay() * HOLD); }

    /**
     * Cargo drawn from the given trades, worth about the helper's share of the hold,
     * plus a chance at torn maps and, for the foremost helper, a devil fruit box.
     */
    public static List<ItemStack> loot(List<Contract.Catalogue> trades, double share, boolean foremost, RandomSource random) {
        List<ItemStack> loot = new ArrayList<>();
        // With no share or no trades, not even maps are given.
        if (share <= 0 || trades.isEmpty()) return loot;

        // Share is capped at 1 and left is at least 1 Belly; a 0.25 share of the 1640 hold aims at
        // 410.
        long left = Math.max(1, Math.round(holdWorth() * Math.min(1, share)));
        // The hold of 1640 over 8 lots gives 205 per lot, above the 120 floor.
        long lot = Math.max(LEAST_LOT, holdWorth() / LOTS);
        for (int lots = 0; lots < MOST_LOTS && left > 0; ++lots) {
            long aim = Math.min(left, lot);

            Item good = null;
            long worth = 1;
            boolean again = true;
            for (int tries = 0; tries < DRAWS && again; ++tries) {
                Contract.Catalogue trade = trades.get(random.m_188503_(trades.size()));
                Item drawn = ShipCargo.anyGood(random, trade).orElse(null);
                // A trade offering no good still uses up one try.
                if (drawn == null) continue;

                good = drawn;
                worth = Math.max(1, trade.worth().applyAsLong(drawn));
                // Redraws a good worth over twice the aim, or one already in the loot; after the
                // last try the final draw stands anyway.
                again = worth > aim * 2 || loot.stream().anyMatch(held -> held.m_150930_(drawn));
            }
            // A lot with nothing drawn still counts toward MOST_LOTS, and left stays the same.
            if (good == null) continue;

            // Count is round(aim / worth) kept within 1 and the max stack; aim 205 at worth 30
            // gives 7, taking 210 off left.
            int count = (int) Math.max(1, Math.min(new ItemStack(good).m_41741_(), Math.round((double) aim / worth)));
            add(loot, new ItemStack(good, count));
            left -= (long) count * worth;
        }

        // Torn maps, likelier with a bigger share.
        if (random.m_188500_() < share * RUMOR_MAP)
            loot.add(new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.RUMOR)));
        if (random.m_188500_() < share * OLD_MAP)
            loot.add(new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.OLD)));

        // The foremost helper may also get a devil fruit box.
        if (foremost) ShipCargo.devilFruitBox(random).ifPresent(loot::add);

        return loot;
    }

    /**
     * Fills matching stacks up to their max size before appending what is left.
     */
    private static void add(List<ItemStack> loot, ItemStack stack) {
        for (ItemStack held : loot) {
            if (!ItemStack.m_150942_(held, stack) || held.m_41613_() >= held.m_41741_()) continue;

            int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
            held.m_41769_(moved);
            stack.m_41774_(moved);
            if (stack.m_41619_()) return;
        }
        loot.add(stack);
    }

    /** A weighted random hull module given as a reward. */
    public static ItemStack module(RandomSource random) {
        int total = 0;
        for (int weight : WEIGHTS) total += weight;

        // Weights total 10, so MASTER_SAIL comes up one roll in ten.
        int roll = random.m_188503_(total);
        for (int i = 0; i < MODULES.length; ++i) {
            roll -= WEIGHTS[i];
            if (roll < 0) return new ItemStack(CruiseItems.module(MODULES[i]));
        }

        // Reached only if the loop ends without returning, which positive weights never allow.
        return new ItemStack(CruiseItems.module(MODULES[0]));
    }

    /** Whether the stack is one of the reward modules. */
    public static boolean isReward(ItemStack stack) {
        // Checks the same modules that module() draws from.
        for (HullModule module : MODULES) {
            if (stack.m_150930_(CruiseItems.module(module))) return true;
        }

        return false;
    }
}
