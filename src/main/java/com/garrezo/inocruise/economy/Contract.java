package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.treasure.TreasureHunts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A posted order: a number of one good, paid for with a reward when the goods are turned in.
 *
 * <p>An order may carry a bonus gift: a treasure map of some grade, or the score recipe of a tune.
 */
public record Contract(Item item, int count, long reward, boolean reserved, int bonus) {
    /**
     * The "no gift" value.
     */
    public static final int NO_MAP = -1;

    public Contract(Item item, int count, long reward, boolean reserved) {
        this(item, count, reward, reserved, NO_MAP);
    }

    /**
     * The bonus encoding: a value below {@link #SCORE_RECIPE} is a treasure grade's ordinal (a map), one at {@link #SCORE_RECIPE} and above is a tune's
     * index offset by {@link #SCORE_RECIPE} (its score recipe).
     */
    public static boolean isMap(int bonus) {
        // Negative values, NO_MAP among them, are neither a map nor a score recipe. Grade ordinals
        // must stay below SCORE_RECIPE, or a map would read as a tune.
        return bonus >= 0 && bonus < SCORE_RECIPE;
    }

    public static boolean isScoreRecipe(int bonus) {
        return bonus >= SCORE_RECIPE;
    }

    /**
     * The bonus gift as an item: a map of its grade, or a tune's score recipe. EMPTY if there is no gift or the tune no longer resolves.
     */
    public ItemStack bonusReward() {
        if (isMap(this.bonus)) {
            // The bonus stores the grade's ordinal, so reordering the grades changes which map a
            // saved order gives.
            return new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.values()[this.bonus]));
        }
        // A tune index past the end of the current list gives EMPTY instead of throwing.
        if (isScoreRecipe(this.bonus) && this.bonus - SCORE_RECIPE < LostTunes.ALL.size()) {
            return LostTunes.scoreRecipe(LostTunes.ALL.get(this.bonus - SCORE_RECIPE));
        }
        return ItemStack.f_41583_;
    }

    /**
     * The reward turning these in pays this player: the posted reward scaled by the player's market price factor.
     */
    public long rewardFor(Player player) {
        // A reward of 1000 at a price factor of 1.1 pays 1100.
        return Math.round(this.reward * Market.priceFactor(player));
    }

    /**
     * Whether a player may see reserved orders.
     */
    public static boolean seesReserved(Player player) {
        return MerchantTalents.reserved(player);
    }

    /**
     * Unreserved orders are visible to everyone, reserved ones only to players who see reserved orders.
     */
    public boolean visibleTo(Player player) {
        return !this.reserved || seesReserved(player);
    }

    /**
     * An order as sent to a client, with its index on the board.
     */
    public record Shown(int index, Item item, int count, long reward, boolean reserved, int bonus) {
    }

    /**
     * The goods a merchant knows with their xp, the price curve, and what each good is worth.
     */
    public record Catalogue(Map<Item, Long> goods, PriceCurve curve, ToLongFunction<Item> worth) {
    }

    /**
     * This offset keeps tune indices clear of grade ordinals. Tune 2 is stored as 102.
     */
    public static final int SCORE_RECIPE        = 100;

    /**
     * Chance of a map bonus on a public and on a reserved order.
     */
    public static final float PUBLIC_MAP_CHANCE = 0.2f;
    public static final float RESERVED_MAP_CHANCE = 0.5f;

    /**
     * Orders posted on a board by default, and on a hall's board.
     */
    public static final int POSTED = 3;
    public static final int HALL_POSTED = 5;

    public static final double LEAST_PREMIUM = 1.5;
    public static final double MOST_PREMIUM = 1.8;

    /**
     * The most of a good an ordinary order asks for, scaled down by the good's availability.
     */
    public static final int MOST = 8;
    public static final int LARGE_LEAST = 3;
    public static final int LARGE_MOST = 5;
    public static final int LARGE_RESERVED_LEAST = 5;
    public static final int LARGE_RESERVED_MOST = 8;
    /**
     * The share on the price curve from which a good counts as rare enough for a large order.
     */
    public static final double LARGE_FROM_SHARE = 0.5;

    /**
     * Posts {@link #POSTED} orders, goods picked weighted by their availability; the last order is reserved.
     *
     * @param catalogue the goods the merchant knows and their price curve
     */
    public static List<Contract> post(RandomSource random, Catalogue catalogue) {
        return post(random, catalogue, POSTED);
    }

    public static List<Contract> post(RandomSource random, Catalogue catalogue, int orders) {
        Map<Item, Long> left = new LinkedHashMap<>();
        catalogue.goods().forEach((item, xp) -> {
            // Goods worth nothing cannot be ordered, so they are dropped before any picking.
            if (catalogue.worth().applyAsLong(item) > 0) {
                left.put(item, xp);
            }
        });
        List<Contract> posted = new ArrayList<>();
        while (posted.size() < orders && !left.isEmpty()) {
            double total = 0.0;
            for (long xp : left.values()) {
                total += Stall.availability(catalogue.curve(), xp);
            }
            // This is a weighted pick. Availabilities are subtracted in map order until the
            // remainder drops below zero. If rounding never takes it below zero, the last good is
            // chosen.
            double pick = random.m_188500_() * total;
            Item chosen = null;
            for (Map.Entry<Item, Long> good : left.entrySet()) {
                chosen = good.getKey();
                pick -= Stall.availability(catalogue.curve(), good.getValue());
                if (pick < 0.0) {
                    break;
                }
            }
            // Removing the good means each good appears in at most one order.
            float chance = Stall.availability(catalogue.curve(), left.remove(chosen));
            // Only the final slot is reserved. If the goods run out before it, no reserved order
            // is posted.
            boolean reserved = posted.size() == orders - 1;
            // With availability 0.5, round(8 × 0.5) = 4, so the count is 1 to 4. The max keeps the
            // bound at 1 or more, so a scarce good still asks for one.
            int count = 1 + random.m_188503_(Math.max(1, Math.round(Contract.MOST * chance)));
            // A reserved order always pays the top premium of 1.8. A public order pays a random
            // premium between 1.5 and 1.8.
            double premium = reserved ? MOST_PREMIUM : LEAST_PREMIUM + (MOST_PREMIUM - LEAST_PREMIUM) * random.m_188500_();
            int bonus = random.m_188501_() < (reserved ? RESERVED_MAP_CHANCE : PUBLIC_MAP_CHANCE)
                    ? (reserved ? TreasureHunts.Grade.OLD : TreasureHunts.Grade.RUMOR).ordinal() : NO_MAP;
            // A tune is only tried when no map was rolled, at 20% for a reserved order and 5% for
            // a public one.
            if (bonus == NO_MAP && random.m_188501_() < (reserved ? LostTunes.RESERVED_CONTRACT_CHANCE : LostTunes.PUBLIC_CONTRACT_CHANCE)) {
                bonus = SCORE_RECIPE + LostTunes.ALL.indexOf(LostTunes.pick(random));
            }
            // The reward is count × worth × premium. For 4 goods worth 250 at 1.6, that is 1600.
            posted.add(new Contract(chosen, count,
                    Math.round(count * catalogue.worth().applyAsLong(chosen) * premium), reserved, bonus));
        }
        return posted;
    }

    /**
     * Large orders: one good from each of up to {@link #POSTED} randomly picked catalogues, preferring goods on the rarer half of the curve; a catalogue with
     * no priced goods gives no order. They pay {@link #MOST_PREMIUM} and always carry a bonus, a tune's score recipe or a map; the last order is reserved.
     */
    public static List<Contract> postLarge(RandomSource random, List<Catalogue> catalogues) {
        List<Catalogue> trades = new ArrayList<>(catalogues);
        List<Contract> posted = new ArrayList<>();
        while (posted.size() < POSTED && !trades.isEmpty()) {
            // Each catalogue gives at most one order.
            Catalogue catalogue = trades.remove(random.m_188503_(trades.size()));
            List<Item> goods = new ArrayList<>();
            List<Item> rarer = new ArrayList<>();
            catalogue.goods().forEach((item, xp) -> {
                if (catalogue.worth().applyAsLong(item) > 0) {
                    goods.add(item);
                    if (catalogue.curve().share(xp) >= LARGE_FROM_SHARE) {
                        rarer.add(item);
                    }
                }
            });
            // When no good sits on the rarer half of the curve, any priced good may be picked.
            List<Item> pool = rarer.isEmpty() ? goods : rarer;
            if (pool.isEmpty()) {
                // An empty catalogue is used up without taking an order slot.
                continue;
            }
            Item chosen = pool.get(random.m_188503_(pool.size()));
            boolean reserved = posted.size() == POSTED - 1;
            // A reserved order asks for 5 to 8 goods, a public one for 3 to 5.
            int count = reserved
                    ? LARGE_RESERVED_LEAST + random.m_188503_(LARGE_RESERVED_MOST - LARGE_RESERVED_LEAST + 1)
                    : LARGE_LEAST + random.m_188503_(LARGE_MOST - LARGE_LEAST + 1);
            // If no tune is chosen (50% reserved, 30% public), a map is given, so a large order
            // never goes without a bonus.
            boolean tune = random.m_188501_() < (reserved ? 0.5f : 0.3f);
            int bonus = tune ? SCORE_RECIPE + LostTunes.ALL.indexOf(LostTunes.pick(random))
                    : (reserved ? TreasureHunts.Grade.OLD : TreasureHunts.Grade.RUMOR).ordinal();
            posted.add(new Contract(chosen, count,
                    Math.round(count * catalogue.worth().applyAsLong(chosen) * MOST_PREMIUM), reserved, bonus));
        }
        return posted;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Item", BuiltInRegistries.f_257033_.m_7981_(this.item).toString());
        tag.m_128405_("Count", this.count);
        tag.m_128356_("Reward", this.reward);
        tag.m_128379_("Reserved", this.reserved);
        // The bonus is kept under the key "Map". load() reads the same key.
        tag.m_128405_("Map", this.bonus);
        return tag;
    }

    @Nullable
    public static Contract load(CompoundTag tag) {
        Item item = BuiltInRegistries.f_257033_
                .m_7745_(new ResourceLocation(tag.m_128461_("Item")));
        // An id that no longer resolves drops the order. Callers must skip the null.
        if (item == Items.f_41852_) {
            return null;
        }
        // A tag without "Map" loads with no gift.
        return new Contract(item, tag.m_128451_("Count"), tag.m_128454_("Reward"), tag.m_128471_("Reserved"),
                tag.m_128441_("Map") ? tag.m_128451_("Map") : NO_MAP);
    }

    /**
     * Writes the shown orders and the number of hidden ones; the bonus is sent shifted by one so that {@link #NO_MAP} goes out as zero.
     */
    public static void write(FriendlyByteBuf buffer, List<Shown> shown, int hidden) {
        buffer.m_130130_(shown.size());
        for (Shown one : shown) {
            buffer.m_130130_(one.index());
            buffer.m_236818_(BuiltInRegistries.f_257033_, one.item());
            buffer.m_130130_(one.count());
            buffer.m_130103_(one.reward());
            buffer.writeBoolean(one.reserved());
            // Shifting by one sends NO_MAP as 0.
            buffer.m_130130_(one.bonus() + 1);
        }
        buffer.m_130130_(hidden);
    }

    public static List<Shown> readShown(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<Shown> shown = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so these reads must stay in the same order
            // as the writes in write(). The last read undoes the shift by one.
            shown.add(new Shown(buffer.m_130242_(), buffer.<Item>m_236816_(BuiltInRegistries.f_257033_),
                    buffer.m_130242_(), buffer.m_130258_(), buffer.readBoolean(), buffer.m_130242_() - 1));
        }
        return shown;
    }
}
