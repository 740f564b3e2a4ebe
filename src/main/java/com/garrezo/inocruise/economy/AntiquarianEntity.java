package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.cooking.DishQuality;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * The Antiquarian: buys only fine pieces, at a premium over the ordinary market, and sells a few rarities at a high price.
 */
public class AntiquarianEntity extends CruiseMerchantEntity {

    /**
     * Markup on a fine piece over what the ordinary market pays for it.
     */
    public static final double PREMIUM = 1.5;

    /**
     * How many rarities are on the stall at one time.
     */
    public static final int LEAST_RARITIES = 3;
    public static final int MOST_RARITIES = 4;

    /**
     * The lowest price a rarity sells for.
     */
    public static final long RARE_FLOOR = 20000;

    /**
     * Item ids of the rarities; ids with no registered item are skipped.
     */
    public static final List<String> RARITIES = List.of(
            "aurora_sunfish", "sea_king_head_crest", "rainbow_phoenix", "golden_hercules", "star_fragment", "golden_fruit", "golden_matsutake",
            "golden_egg", "masters_violin", "eternal_pose", "tone_dial");

    /**
     * The smallest purse this merchant carries.
     */
    public static final long ANTIQUARIAN_SMALLEST_PURSE = 40_000;

    /**
     * What they buy: dishes and materials above normal quality only, at {@link #PREMIUM} over their usual worth.
     */
    public static final Wares FINE_PIECES = new Wares() {
        private final Wares goods = Wares.any(Wares.DISHES, Wares.MATERIALS);

        @Override
        public long worth(Level level, ItemStack stack) {
            // A normal-quality piece is worth 0 here, so it is refused. Any better piece pays half
            // again its ordinary worth, so 400 becomes 600.
            return DishQuality.of(stack) == DishQuality.NORMAL ? 0
                    : Math.round(goods.worth(level, stack) * PREMIUM);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack) {
            // This must agree with worth(): a normal-quality piece never looks like a ware here,
            // even when the ordinary markets would take it.
            return DishQuality.of(stack) != DishQuality.NORMAL && goods.looksLike(level, stack);
        }
    };

    public AntiquarianEntity(EntityType<? extends AntiquarianEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public long smallestPurse() {
        return ANTIQUARIAN_SMALLEST_PURSE;
    }

    @Override
    protected String merchantName() {
        return "antiquarian";
    }

    @Override
    public Wares wares() {
        return FINE_PIECES;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(Items.f_42517_);
    }

    /**
     * The registered item for a rarity id, or null if no item by that id exists.
     */
    public static Item rarity(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("inocruise", id));
        // Both null and this fallback item count as no such rarity.
        return item != null && item != Items.f_41852_ ? item : null;
    }

    /**
     * A rarity's price: three times the best any market pays for it, never below {@link #RARE_FLOOR}.
     */
    public static long price(Level level, Item item) {
        long best = Wares.any(Wares.FISHMONGER, Wares.HUNTING, Wares.MINERALS, Wares.MATERIALS, Wares.DISHES).worth(level, new ItemStack(item));
        // A best market worth of 9000 gives 27000. A best worth of 5000 gives 15000, which is
        // lifted to the 20000 floor, as is a good no market prices.
        return Math.max(RARE_FLOOR, Math.round(best * 3.0f));
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        return rarities(this.m_9236_(), random);
    }

    /**
     * The rarities shown this visit: a few of the registered ones, each tagged with its price.
     */
    public static List<TradeEntry> rarities(Level level, RandomSource random) {
        List<Item> left = new ArrayList<>();
        for (String id : RARITIES) {
            Item item = rarity(id);
            if (item != null) {
                left.add(item);
            }
        }
        List<TradeEntry> stall = new ArrayList<>();
        // This gives 3 plus 0 or 1, so three or four rarities per visit.
        int count = LEAST_RARITIES + random.m_188503_((MOST_RARITIES - LEAST_RARITIES) + 1);
        // The loop stops early when fewer rarities are registered than the count. With none
        // registered, the stall is empty.
        for (int i = 0; i < count && !left.isEmpty(); i++) {
            // Each pick is removed from the pool, so no rarity shows twice in one visit.
            ItemStack stack = new ItemStack(left.remove(random.m_188503_(left.size())));
            // The tag holds an int, so the long price is capped at Integer.MAX_VALUE instead of
            // being cast straight down.
            stack.m_41784_().m_128405_("price", (int) Math.min(Integer.MAX_VALUE, price(level, stack.m_41720_())));
            stall.add(new TradeEntry(stack));
        }
        return stall;
    }

    @Override
    protected List<TradeEntry> extras(RandomSource random) {
        return List.of();
    }

    // They keep no noticeboard of their own.
    @Override
    protected List<Contract> postContracts(RandomSource random) {
        return List.of();
    }

    @Override
    public Contract.Catalogue catalogue() {
        return TravellingCookEntity.goods(this.m_9236_());
    }
}
