package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.FeastEvent;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageThanks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The rules of the market: what a merchant pays a player for goods, what a
 * player pays at a merchant's stall, and the Merchant experience a sale earns.
 *
 * <p>A sale price is {@code worth × factor ÷ (1 + glut / scale)}, where the
 * factor comes from the seller's Merchant level (and a feast), and the glut is
 * how much of that kind the seller has sold recently, halving every
 * {@link #HALF_LIFE} ticks.
 */
public final class Market {

    /**
     * Ledger tag, stored under the player's "PlayerPersisted" data.
     */
    private static final String TAG = "CruiseMarket";

    /** Depth of the glut curve before the Network talent's multiplier. */
    public static final float GLUT = 16;

    /** The glut fades by half every game-day. */
    public static final long HALF_LIFE = 24_000;

    /** The Merchant curve's slope: +0.5 % worth per level. */
    public static final double MERCHANT_PER_LEVEL = 0.005;

    /** The share taken off stall prices for a player with the Bargain talent. */
    public static final double MERCHANT_DISCOUNT = 0.15;

    /** Sale value per point of Merchant experience earned. */
    public static final long BELLY_PER_XP = 10;

    /** Merchant levels beyond this add nothing to the price factor. */
    public static final int MERCHANT_BONUS_LEVEL_CAP = 50;

    private Market() {
    }

    // --- What a merchant offers ---------------------------------------------------

    /** A full price read against the seller's own saturation. */
    public static long offer(Player player, Wares wares, ItemStack stack) {
        return offer(player, wares, stack, 0);
    }

    /**
     * A full price read against saturation plus {@code extra} units of the same
     * kind already counted in this batch.
     */
    public static long offer(Player player, Wares wares, ItemStack stack, double extra) {
        // An unpriced stack is offered 0, and the ledger is not read.
        long worth = wares.worth(player.m_9236_(), stack);
        if (worth <= 0) {
            return 0;
        }
        // The extra term lets batch pricing count units that are not yet booked in the ledger.
        double glut = glut(player, stack, player.m_9236_().m_46467_()) + extra;
        // Worth 100 at factor 1.25 with glut 16 and scale 16 gives round(125 / 2) = 63.
        return price(worth, priceFactor(player) * feastFactor(player), glut, glutScale(player));
    }

    /** Sales pay a tenth more while a feast is held where the seller stands. */
    public static double feastFactor(Player player) {
        return FeastEvent.feastAt(player) ? 1.0 + FeastEvent.SALES_MORE : 1.0;
    }

    private static long price(long worth, double factor, double glut, double scale) {
        // Any priced good fetches at least 1, however deep the glut.
        return Math.max(1, Math.round(worth * factor / (1 + glut / scale)));
    }

    // --- A batch sale -----------------------------------------------------------

    /**
     * What a batch sells for, and how much of each row sells.
     *
     * @param total what the merchant pays in all
     * @param sold  how many of each row are sold
     */
    public record Deal(long total, int[] sold) {
        /**
         * Each sold unit costs at least 1, so a total of 0 means nothing sold.
         */
        public boolean isEmpty() {
            return total <= 0;
        }
    }

    /**
     * Prices a batch without recording it. Each unit is priced against the
     * seller's saturation plus the units of the same kind sold ahead of it in
     * this batch. Selling stops at the first unit that would push the total past
     * the limit: {@code extraEmeralds}, or also {@code cash} when the purse binds.
     */
    public static Deal deal(Player player, Wares wares, List<ItemStack> kinds, long cash, long extraEmeralds) {
        // With the Credit talent the cash is ignored and only extraEmeralds limits the deal.
        long cap = purseBinds(player) ? Math.min(cash, extraEmeralds) : extraEmeralds;
        int[] sold = new int[kinds.size()];
        // Counts units of each kind already priced in this batch, so two rows of the same item do
        // not both start from the same glut.
        Map<String, Integer> squeezed = new HashMap<>();
        long total = 0;
        double factor = priceFactor(player) * feastFactor(player);
        double scale = glutScale(player);
        // One game time is used for the whole batch, so all rows decay alike.
        long gameTime = player.m_9236_().m_46467_();
        for (int i = 0; i < kinds.size(); i++) {
            ItemStack stack = kinds.get(i);
            // Empty or worthless rows stay at 0 sold.
            if (stack.m_41619_()) {
                continue;
            }
            long worth = wares.worth(player.m_9236_(), stack);
            if (worth <= 0) {
                continue;
            }
            String kind = key(stack);
            // Only booked sales are read here. This method books nothing itself.
            double glut = glut(player, stack, gameTime);
            int behind = squeezed.getOrDefault(kind, 0);
            for (int unit = 0; unit < stack.m_41613_(); unit++, behind++) {
                long price = price(worth, factor, glut + behind, scale);
                // Selling stops at the first unit that does not fit. Later rows are not tried even
                // if they are cheaper.
                if (total + price > cap) {
                    squeezed.put(kind, behind);
                    return new Deal(total, sold);
                }
                total += price;
                sold[i]++;
            }
            squeezed.put(kind, behind);
        }
        return new Deal(total, sold);
    }

    // --- Profession bonuses -------------------------------------------------------

    /** The Merchant curve: +0.5 % worth per level, 1.00 → 1.25. */
    public static double merchantFactor(int level) {
        // The level is clamped to 0..50: level 20 gives 1.10, level 50 or above gives 1.25, and a
        // negative level gives 1.00.
        return 1 + MERCHANT_PER_LEVEL * Mth.m_14045_(level, 0, MERCHANT_BONUS_LEVEL_CAP);
    }

    /** The seller's price factor from their Merchant level. */
    public static double priceFactor(Player player) {
        return merchantFactor(CruisePerks.level(player, CruiseProfessions.MERCHANT));
    }

    /** Whether the merchant's purse limits a sale; lifted by the Credit talent. */
    public static boolean purseBinds(Player player) {
        return !MerchantTalents.credit(player);
    }

    /** The glut curve's depth, widened by the Network talent. */
    public static double glutScale(Player player) {
        // A larger scale makes prices fall more slowly as the glut grows.
        return GLUT * MerchantTalents.network(player);
    }

    /**
     * The price a player pays at a cruise merchant's stall. The discount is the
     * largest of the Bargain talent's, the village thanks discount, and the
     * village friend discount; a feast at the trader takes a further tenth off.
     * Other traders quote the given price.
     */
    public static int stallPrice(Player player, Entity entity, int emeralds) {
        if (!(entity instanceof CruiseMerchantEntity)) {
            return emeralds;
        }
        double off = MerchantTalents.bargain(player) ? MERCHANT_DISCOUNT : 0.0;
        // The thanks discount counts only on a server level.
        if (player.m_9236_() instanceof ServerLevel level && VillageThanks.thanks(level, entity.m_20183_(), player)) {
            off = Math.max(off, VillageThanks.discountFor(player));
        }
        // Friends of the village get at least a tenth off.
        if (off < VillageHolds.FRIEND && player.m_9236_() instanceof ServerLevel level
                && VillageHolds.friend(level, entity.m_20183_(), player)) {
            // This raises the discount to the friend floor without lowering a larger thanks or
            // Bargain discount.
            off = VillageHolds.FRIEND;
        }
        // The feast is checked at the trader here, whereas sales check the seller's position.
        double feast = FeastEvent.feastAt(entity) ? 1.0 - FeastEvent.STALLS_OFF : 1.0;
        // With no discount and no feast the price is returned untouched, so rounding never shifts
        // it.
        if (off <= 0.0 && feast >= 1.0) {
            return emeralds;
        }
        // 20 emeralds at 0.15 off during a feast give round(20 × 0.85 × 0.9) = 15. The price never
        // falls below 1.
        return (int) Math.max(1, Math.round(emeralds * (1 - off) * feast));
    }

    // --- Merchant experience --------------------------------------------------------

    /**
     * Grants Merchant experience for a sale: one point per {@link #BELLY_PER_XP}
     * of its total, at least one, if the player can practise the profession.
     */
    public static void earnXp(ServerPlayer player, long worth) {
        Profession merchant = CruiseProfessions.MERCHANT.get();
        if (worth > 0 && AkumaProfessions.canPractice(player, merchant)) {
            // A sale worth 95 earns 9 points. Any positive sale below 10 still earns 1.
            AkumaProfessions.addXp(player, merchant, Math.max(1, worth / BELLY_PER_XP));
        }
    }

    // --- The ledger: how much has been sold before ----------------------------------

    /** The accumulated glut for this kind, as of {@code gameTime}. */
    public static double glut(Player player, ItemStack stack, long gameTime) {
        // A kind never sold reads as an empty tag and has no glut.
        CompoundTag kind = kinds(player).m_128469_(key(stack));
        if (kind.m_128456_()) {
            return 0;
        }
        // Age is clamped at 0 so a record stamped after gameTime does not grow. For example, 8
        // sold, 48,000 ticks later, reads as 2.
        long age = Math.max(0, gameTime - kind.m_128454_("At"));
        return kind.m_128459_("Sold") * Math.pow(0.5, age / (double) HALF_LIFE);
    }

    /** Books a sale — one more unit of this kind adds to its glut. */
    public static void sold(Player player, ItemStack stack, long gameTime) {
        CompoundTag kinds = kinds(player);
        CompoundTag kind = new CompoundTag();
        // Decayed to now before adding, so each record stays current.
        kind.m_128347_("Sold", glut(player, stack, gameTime) + 1);
        // The stamp resets the decay origin for the stored total.
        kind.m_128356_("At", gameTime);
        kinds.m_128365_(key(stack), kind);

        // Missing sub-tags are read as detached empty tags, so write them back.
        CompoundTag carrier = player.getPersistentData().m_128469_("PlayerPersisted");
        // Both levels are written back so the new record persists.
        carrier.m_128365_(TAG, kinds);
        player.getPersistentData().m_128365_("PlayerPersisted", carrier);
    }

    private static CompoundTag kinds(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(TAG);
    }

    private static String key(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items with no registry key share one "unknown" glut.
        return id == null ? "unknown" : id.toString();
    }
}
