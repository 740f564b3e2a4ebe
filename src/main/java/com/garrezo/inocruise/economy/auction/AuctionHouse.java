package com.garrezo.inocruise.economy.auction;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.mixins.MinecraftServerAccessor;
import com.garrezo.inocruise.mixins.PlayerListInvoker;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/**
 * The Auction House, kept in the overworld's saved data.
 *
 * <p>It holds the lots waiting for a buyer, and what waits for each player: the Belly
 * fetched by his sales, goods that did not fit in his inventory, lots taken back or
 * expired, and the Merchant XP left by his sales.
 */
public final class AuctionHouse extends SavedData
{
    private static final String NAME = "inocruise_auction_house";
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The largest price a lot can be listed at. */
    public static final long MAX_PRICE = 999_999_999L;

    /** The lot sizes a listing can be made in. */
    public static final int[] LOTS = { 1, 16, 64 };

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    public static final long DAY_MILLIS = 86_400_000L;

    /** The most sales of each kind kept in the price history. */
    public static final int HISTORY = 20;

    public record Listing(long id, UUID seller, String sellerName, ItemStack stack, long price, long listedAt,
            long expiresAt, AuctionCategory category, String kind)
    {
        /** The number of items of a lot. */
        public int lot()
        {
            return this.stack.m_41613_();
        }

        CompoundTag save()
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Id", this.id);
            tag.m_128362_("Seller", this.seller);
            tag.m_128359_("SellerName", this.sellerName);
            tag.m_128365_("Stack", this.stack.m_41739_(new CompoundTag()));
            tag.m_128356_("Price", this.price);
            tag.m_128356_("ListedAt", this.listedAt);
            tag.m_128356_("ExpiresAt", this.expiresAt);
            // The category is stored by constant name, so renaming a constant moves old lots to
            // OTHER on load.
            tag.m_128359_("Category", this.category.name());
            return tag;
        }

        /** A lot is read back with its {@code kind} redone from the stack, not stored. */
        static Listing load(CompoundTag tag)
        {
            ItemStack stack = ItemStack.m_41712_(tag.m_128469_("Stack"));
            AuctionCategory category;
            try
            {
                category = AuctionCategory.valueOf(tag.m_128461_("Category"));
            }
            catch (IllegalArgumentException notACategory)
            {
                // A category name that matches no constant files the lot under OTHER instead of
                // losing it.
                category = AuctionCategory.OTHER;
            }
            return new Listing(tag.m_128454_("Id"), tag.m_128342_("Seller"), tag.m_128461_("SellerName"), stack,
                    tag.m_128454_("Price"), tag.m_128454_("ListedAt"), tag.m_128454_("ExpiresAt"), category,
                    AuctionHouse.kind(stack));
        }
    }

    /** The cheapest lot of a kind and size, and how many such lots are listed. */
    public record Offer(Listing cheapest, int available)
    {
    }

    /** What one player has waiting at the House. */
    public static final class Claims
    {
        long belly;
        long xp;
        final List<ItemStack> items = new ArrayList<>();

        /** The Belly waiting for him. */
        public long belly()
        {
            return this.belly;
        }

        public List<ItemStack> items()
        {
            return Collections.unmodifiableList(this.items);
        }

        /** The Merchant XP left by his sales. */
        public long xp()
        {
            return this.xp;
        }

        /** Whether nothing waits. */
        public boolean isEmpty()
        {
            return this.belly <= 0 && this.items.isEmpty() && this.xp <= 0;
        }
    }

    /** The outcome of a listing, cancellation or purchase. */
    public enum Result
    {
        OK,
        BAD_LOT,
        BAD_PRICE,
        NOT_ENOUGH,
        TOO_MANY,
        NO_MONEY,
        // under this reference, the lot is no more: sold, cancelled, expired
        GONE,
        // the price displayed has moved
        PRICE_CHANGED,
        // the lot is one's own when buying, or another's when cancelling
        OWN_LOT,
        NO_ROOM
    }

    /** The lots on sale, by id, in listing order. */
    private final Map<Long, Listing> listings = new LinkedHashMap<>();

    /** What waits for each player: a sale has to be able to land without its seller being online. */
    private final Map<UUID, Claims> claims = new HashMap<>();

    /** The prices per item of each kind's sales, most recent last. */
    private final Map<String, ArrayDeque<Double>> history = new HashMap<>();

    private long nextId = 1;

    // === Saved data =========================================================

    public static AuctionHouse get(MinecraftServer server)
    {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        AuctionHouse house = storage.m_164858_(AuctionHouse::load, NAME);

        if (house == null)
        {
            File file = file(server);

            // The file exists but could not be read: fall back on the copy kept at the
            // save before, so the market is rolled back rather than lost
            house = file.exists() ? recover(file) : null;
            if (house == null)
            {
                house = new AuctionHouse();
            }
            // The house is registered at once, so later calls find this same instance and the game
            // saves it.
            storage.m_164855_(NAME, house);
        }
        return house;
    }

    /** Where the Auction House is saved, beside the game's other saved data. */
    public static File file(MinecraftServer server)
    {
        return server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(NAME + ".dat").toFile();
    }

    /** The copy of the previous save, kept by {@link #m_77757_}. */
    public static File kept(File file)
    {
        return new File(file.getParentFile(), file.getName() + "_old");
    }

    /**
     * The market kept by the previous save, {@code null} when there is no copy
     * or it cannot be read either.
     */
    @Nullable
    public static AuctionHouse recover(File file)
    {
        File kept = kept(file);
        if (!kept.exists())
        {
            return null;
        }
        try
        {
            AuctionHouse house = load(NbtIo.m_128937_(kept).m_128469_("data"));

            // Marked dirty so that the next save writes it back
            house.m_77762_();
            LOGGER.error("The Auction House's file {} could not be read: the market was taken from the copy kept at the save before, {}", file, kept);
            return house;
        }
        catch (IOException | RuntimeException shared)
        {
            LOGGER.error("The Auction House's file {} could not be read, nor the copy kept beside it", file, shared);
            return null;
        }
    }

    /**
     * Written where the game itself writes its saved data, through a temporary file:
     * a write interrupted half way still leaves the file before intact.
     */
    @Override
    public synchronized void m_77757_(File file)
    {
        // Nothing changed: rewriting would overwrite the copy of the previous save
        if (!this.m_77764_())
        {
            return;
        }

        CompoundTag root = new CompoundTag();
        root.m_128365_("data", this.m_7176_(new CompoundTag()));
        NbtUtils.m_264171_(root);

        // The temporary file sits beside the file, on the same file system, so the move can be
        // atomic.
        File fresh = new File(file.getParentFile(), file.getName() + ".tmp");
        try
        {
            Files.createDirectories(file.getParentFile().toPath());
            // The temporary file is written first, so a failure here leaves both the file and its
            // kept copy as they were.
            NbtIo.m_128944_(root, fresh);

            // The previous save is kept beside the file before it is replaced
            if (file.exists())
            {
                // The file is copied, not moved, so it stays in place until the new one replaces
                // it.
                Files.copy(file.toPath(), kept(file).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            try
            {
                Files.move(fresh.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            }
            catch (AtomicMoveNotSupportedException noAtomicity)
            {
                // Where atomic moves are not supported, a plain replacing move is used.
                Files.move(fresh.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Only a completed move clears the dirty flag.
            this.m_77760_(false);
        }
        catch (IOException whileSaving)
        {
            // Still dirty: the next save tries again
            LOGGER.error("Could not save the Auction House to {}", file, whileSaving);
        }
    }

    /**
     * Writes the Auction House at once, along with the given players and, when one of them
     * is the singleplayer owner, level.dat.
     */
    public static void flush(MinecraftServer server, ServerPlayer... players)
    {
        AuctionHouse house = get(server);
        house.m_77757_(file(server));

        boolean owner = false;
        for (ServerPlayer player : players)
        {
            // only players still online are saved here
            if (player == null || server.m_6846_().m_11259_(player.m_20148_()) != player)
            {
                continue;
            }
            try
            {
                ((PlayerListInvoker) server.m_6846_()).inocruise$save(player);
                // Any one of the players being the singleplayer owner sets owner; a player whose
                // save failed does not.
                owner |= server.m_7779_(player.m_36316_());
            }
            catch (RuntimeException shared)
            {
                LOGGER.error("Could not save {} after his Auction House transaction", player.m_36316_().getName(), shared);
            }
        }

        // The singleplayer owner's data is kept in level.dat
        if (owner)
        {
            try
            {
                ((MinecraftServerAccessor) server).inocruise$storageSource()
                        .m_78290_(server.m_206579_(), server.m_129910_(), server.m_6846_().m_6960_());
            }
            catch (RuntimeException shared)
            {
                LOGGER.error("Could not write level.dat after an Auction House transaction", shared);
            }
        }
    }

    /**
     * Takes {@code amount} from a player, exactly, and never more. A price is paid exactly
     * right, or not at all.
     */
    static boolean takeExactly(ServerPlayer player, long amount)
    {
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // Amounts of 0 or less, and balances short of the amount, are refused before anything is
        // touched.
        if (amount <= 0 || before < amount)
        {
            return false;
        }

        boolean done = false;
        try
        {
            done = AkumaCurrency.take(player, Currency.BELLY, amount);
        }
        catch (RuntimeException shared)
        {
            LOGGER.error("Taking {} Belly from {} failed", amount, player.m_36316_().getName(), shared);
        }

        // The balance itself is checked, not only the answer
        long after = AkumaCurrency.get(player, Currency.BELLY);
        // Example: with before 500 and amount 200, only an after of exactly 300 counts. A take
        // that reports success but leaves 350 or 250 is undone back to 500.
        if (done && before - after == amount)
        {
            return true;
        }

        // Anything else is undone by restoring the balance from before
        if (after != before)
        {
            setBelly(player, before);
        }
        return false;
    }

    /**
     * Hands {@code amount} to a player — no more than he can carry.
     *
     * <p>Returns the amount actually given, {@code 0} if it did not land exactly.
     */
    static long giveUpTo(ServerPlayer player, long amount)
    {
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // The payment is cut to the room left under the currency's cap, and the rest stays in
        // claims. Example: with 1,000 waiting and room 300, 300 is given and 700 stays.
        long pay = Math.min(amount, AkumaCurrency.getRoom(player, Currency.BELLY));
        if (pay <= 0)
        {
            return 0;
        }

        try
        {
            AkumaCurrency.give(player, Currency.BELLY, pay);
        }
        catch (RuntimeException shared)
        {
            LOGGER.error("Giving {} Belly to {} failed", pay, player.m_36316_().getName(), shared);
        }

        long got = AkumaCurrency.get(player, Currency.BELLY) - before;
        if (got == pay)
        {
            return pay;
        }

        // A partial or wrong payment is undone
        if (got != 0)
        {
            setBelly(player, before);
        }
        return 0;
    }

    /**
     * This sets the balance directly on the stats capability, then syncs it; it does nothing for a
     * player without the capability.
     */
    private static void setBelly(ServerPlayer player, long belly)
    {
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setBelly(belly));
        AkumaCurrency.sync(player);
    }

    // === Items ==============================================================

    /** How many of {@code stack} the inventory's main slots can still take. */
    static int room(Inventory inventory, ItemStack stack)
    {
        // The cap per slot is the lower of the item's stack size and the inventory's own limit.
        int most = Math.min(stack.m_41741_(), inventory.m_6893_());
        int room = 0;
        // Only the main slots are walked, so armour and offhand are never counted.
        for (ItemStack slot : inventory.f_35974_)
        {
            if (slot.m_41619_())
            {
                room += most;
            }
            else if (slot.m_41753_() && ItemStack.m_150942_(slot, stack))
            {
                // Partly filled matching slots count their remaining space. Example: with a cap of
                // 64, a slot holding 40 of the same item adds 24.
                room += Math.max(0, most - slot.m_41613_());
            }
        }
        return room;
    }

    /**
     * Puts as much of {@code stack} as fits into the player's inventory and returns what is
     * left; {@code stack} itself is left untouched.
     */
    static ItemStack intoInventory(ServerPlayer player, ItemStack stack)
    {
        int total = stack.m_41613_();
        int moving = Math.min(room(player.m_150109_(), stack), total);
        if (moving <= 0)
        {
            // When nothing fits, a copy is returned, so the caller can keep or change it without
            // touching stack.
            return stack.m_41777_();
        }

        // part is a copy holding only the count that fits.
        ItemStack part = stack.m_255036_(moving);
        try
        {
            player.m_150109_().m_36054_(part);
        }
        catch (RuntimeException shared)
        {
            LOGGER.error("Handing {} to {} failed", stack, player.m_36316_().getName(), shared);
        }

        // What remains is what was not moved, plus whatever the inventory left in part
        int left = total - moving + part.m_41613_();
        // The result is empty when everything landed, and otherwise a fresh copy of stack with the
        // count left.
        return left <= 0 ? ItemStack.f_41583_ : stack.m_255036_(left);
    }

    /** The kind of a stack: its item id, and its NBT if it has any. */
    public static String kind(ItemStack stack)
    {
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        // Two stacks of one item with different NBT are different kinds, in the history, in offers
        // and in cheapest alike.
        return stack.m_41782_() ? id + stack.m_41783_() : id;
    }

    public static boolean lotFits(ItemStack stack, int lot)
    {
        for (int size : LOTS)
        {
            if (size == lot)
            {
                // A size in LOTS still has to fit in one stack: an item stacking to 16 cannot be
                // listed in lots of 64, and an unstackable one only in lots of 1.
                return lot <= stack.m_41741_();
            }
        }
        return false;
    }

    /** The share of {@code price} taken as a fee, rounded up and never less than one Belly. */
    public static long fee(long price, double share)
    {
        // Example: a price of 150 at a share of 0.05 gives 7.5, rounded up to 8. A price of 10 at
        // 0.01 gives 0.1, rounded up to 1. A share of 0 still costs 1.
        return Math.max(1, (long) Math.ceil(price * share));
    }

    // === Transactions =======================================================

    /** Lists a lot, taken off {@code source} against the listing fee. */
    public synchronized Result list(ServerPlayer seller, ItemStack source, int lot, long price, long now)
    {
        if (!lotFits(source, lot))
        {
            return Result.BAD_LOT;
        }
        if (price <= 0 || price > MAX_PRICE)
        {
            return Result.BAD_PRICE;
        }
        if (source.m_41619_() || source.m_41613_() < lot)
        {
            return Result.NOT_ENOUGH;
        }
        // The seller's current lots include ones past their date that expire has not yet moved.
        if (this.listingsOf(seller.m_20148_()).size() >= AuctionRules.maxListings(seller))
        {
            return Result.TOO_MANY;
        }

        // A copy of the lot: source is only shrunk once the fee is paid
        ItemStack goods = source.m_255036_(lot);

        // Example: a stay of 3 days adds 3 × 86,400,000 = 259,200,000 ms to now.
        long expires = now + AuctionRules.days(seller) * DAY_MILLIS;
        Listing listing = new Listing(this.nextId, seller.m_20148_(), seller.m_36316_().getName(), goods, price,
                now, expires, AuctionCategory.of(seller.m_9236_(), goods), kind(goods));

        // The fee is taken before the lot is put on sale
        if (!takeExactly(seller, fee(price, AuctionRules.tax(seller))))
        {
            return Result.NO_MONEY;
        }

        source.m_41774_(lot);

        // An id is only used up once its lot is on sale.
        this.nextId += 1;
        this.listings.put(listing.id(), listing);

        this.m_77762_();
        return Result.OK;
    }

    /** Takes a lot off sale; the goods wait for the seller in his claims. */
    public synchronized Result cancel(ServerPlayer seller, long id)
    {
        Listing listing = this.listings.get(id);
        if (listing == null)
        {
            return Result.GONE;
        }
        // There is no date check here: a lot past its date but not yet expired can still be taken
        // back, and it lands in the claims all the same.
        if (!listing.seller().equals(seller.m_20148_()))
        {
            return Result.OWN_LOT;
        }

        this.listings.remove(id);
        this.claimsOf(listing.seller()).items.add(listing.stack());

        this.m_77762_();
        return Result.OK;
    }

    /** Buys a lot whole, at the price {@code seenPrice} the buyer saw. */
    public synchronized Result buy(ServerPlayer buyer, long id, long seenPrice, long now)
    {
        Listing listing = this.listings.get(id);
        // A lot past its date is refused here even while it still waits for expire to move it.
        if (listing == null || listing.expiresAt() <= now)
        {
            return Result.GONE;
        }
        if (listing.price() != seenPrice)
        {
            return Result.PRICE_CHANGED;
        }
        if (listing.seller().equals(buyer.m_20148_()))
        {
            return Result.OWN_LOT;
        }

        if (!takeExactly(buyer, listing.price()))
        {
            return Result.NO_MONEY;
        }

        // Paid: the seller's Belly waits in his claims
        this.listings.remove(id);
        this.claimsOf(listing.seller()).belly += listing.price();

        this.remember(listing);
        this.m_77762_();

        ItemStack rest = intoInventory(buyer, listing.stack());
        if (!rest.m_41619_())
        {
            this.claimsOf(buyer.m_20148_()).items.add(rest);
        }

        // The sale already stands: a failure here only costs the seller's XP
        try
        {
            AuctionRules.sold(this, listing, buyer.m_20194_());
        }
        catch (RuntimeException shared)
        {
            LOGGER.error("The sale of lot {} is done, but its seller's XP could not be given", id, shared);
        }
        return Result.OK;
    }

    /** Gives a player what waits for him, as far as it fits, and returns what was given. */
    public synchronized Claims claim(ServerPlayer player)
    {
        Claims waiting = this.claimsOf(player.m_20148_());
        Claims given = new Claims();

        // The XP is paid first and apart from the rest, so it is given even when the Belly or the
        // goods do not fit.
        given.xp = this.payXp(player, waiting);

        // Only what landed is taken off the waiting Belly. A failed payment gives 0 and leaves it
        // all waiting.
        long paid = giveUpTo(player, waiting.belly);
        waiting.belly -= paid;
        given.belly = paid;

        var iterator = waiting.items.iterator();
        while (iterator.hasNext())
        {
            ItemStack stack = iterator.next();
            ItemStack rest = intoInventory(player, stack);
            int got = stack.m_41613_() - rest.m_41613_();
            if (got > 0)
            {
                // given holds copies, so later changes to the waiting stacks do not reach it.
                given.items.add(stack.m_255036_(got));
            }

            if (rest.m_41619_())
            {
                iterator.remove();
            }
            else
            {
                // A stack that moved only in part stays in the claims, cut down to what is left.
                stack.m_41764_(rest.m_41613_());
            }
        }

        // The entry is dropped once empty, so entries created by claimsOf do not pile up.
        if (waiting.isEmpty())
        {
            this.claims.remove(player.m_20148_());
        }
        if (!given.isEmpty())
        {
            this.m_77762_();
        }
        return given;
    }

    /** Gives the Merchant XP waiting for {@code player}; it is put back if giving fails. */
    private long payXp(ServerPlayer player, Claims waiting)
    {
        long xp = waiting.xp;
        if (xp <= 0)
        {
            return 0;
        }
        // The XP is cleared before giving and put back on failure, so a throw from the advancement
        // as well as from the XP leaves it waiting.
        waiting.xp = 0;
        this.m_77762_();

        try
        {
            CruiseAdvancements.award(player, CruiseAdvancements.AUCTION);
            AuctionRules.give(player, xp);
            return xp;
        }
        catch (RuntimeException shared)
        {
            waiting.xp = xp;
            LOGGER.error("The Merchant XP waiting for {} could not be given", player.m_36316_().getName(), shared);
            return 0;
        }
    }

    /** Records what a sold lot brought per item, keeping the last {@link #HISTORY} sales. */
    private void remember(Listing listing)
    {
        ArrayDeque<Double> sales = this.history.computeIfAbsent(listing.kind(), kind -> new ArrayDeque<>());
        // The price is kept per item so that lots of different sizes compare. Example: a lot of 64
        // sold for 640 records 10.0.
        sales.addLast((double) listing.price() / listing.lot());
        // The oldest sales go first: with HISTORY at 20, the 21st sale pushes out the first.
        while (sales.size() > HISTORY)
        {
            sales.removeFirst();
        }
    }

    /** The average price per item of the last sales of that kind, {@code -1} if none. */
    public synchronized double averagePerItem(ItemStack stack)
    {
        ArrayDeque<Double> sales = this.history.get(kind(stack));
        // -1 stands for no sale of that kind.
        return sales == null || sales.isEmpty() ? -1 : sales.stream().mapToDouble(Double::doubleValue).average().orElse(-1);
    }

    /**
     * Gives the Belly waiting for {@code player}, as much as he can hold, and returns what was
     * given; the Merchant XP waiting is given too.
     */
    public synchronized long claimBelly(ServerPlayer player)
    {
        Claims waiting = this.claimsOf(player.m_20148_());

        this.payXp(player, waiting);

        long paid = giveUpTo(player, waiting.belly);

        if (paid > 0)
        {
            waiting.belly -= paid;
            this.m_77762_();
        }
        return paid;
    }

    /** Moves the lots past their date back into their sellers' claims. */
    public synchronized void expire(long now)
    {
        boolean changed = false;
        Iterator<Listing> iterator = this.listings.values().iterator();
        while (iterator.hasNext())
        {
            Listing listing = iterator.next();
            // Lots are removed through the iterator while the map is being walked.
            if (listing.expiresAt() <= now)
            {
                this.claimsOf(listing.seller()).items.add(listing.stack());
                iterator.remove();
                changed = true;
            }
        }

        if (changed)
        {
            this.m_77762_();
        }
    }

    // === Queries ============================================================

    /** The cheapest lot of each kind and size in {@code category}, sorted by kind, then size. */
    public synchronized List<Offer> offers(AuctionCategory category, long now)
    {
        Map<String, Listing> cheapest = new LinkedHashMap<>();
        Map<String, Integer> count = new HashMap<>();

        for (Listing listing : this.listings.values())
        {
            // Lots past their date are hidden even before expire removes them.
            if (listing.expiresAt() <= now || !category.includes(listing.category()))
            {
                continue;
            }

            // The key splits a kind by lot size, so lots of 16 and of 64 of one item are separate
            // offers.
            String key = listing.kind() + "#" + listing.lot();
            count.merge(key, 1, Integer::sum);

            // on equal prices, the older lot wins
            Listing best = cheapest.get(key);
            if (best == null || listing.price() < best.price() || (listing.price() == best.price() && listing.listedAt() < best.listedAt()))
            {
                cheapest.put(key, listing);
            }
        }

        List<Offer> offers = new ArrayList<>();
        cheapest.forEach((key, listing) -> offers.add(new Offer(listing, count.get(key))));
        // Offers are sorted by the kind string, that is the item id then the NBT text, and then by
        // size.
        offers.sort(Comparator.comparing((Offer offer) -> offer.cheapest().kind()).thenComparingInt(offer -> offer.cheapest().lot()));
        return offers;
    }

    @Nullable
    public synchronized Listing cheapest(ItemStack stack, int lot, long now)
    {
        String kind = kind(stack);
        Listing best = null;
        for (Listing listing : this.listings.values())
        {
            // On equal prices, the strict comparison keeps the first lot in listing order, the one
            // with the oldest id.
            if (listing.expiresAt() > now && listing.lot() == lot && listing.kind().equals(kind)
                    && (best == null || listing.price() < best.price()))
            {
                best = listing;
            }
        }
        return best;
    }

    public synchronized List<Listing> listingsOf(UUID seller)
    {
        List<Listing> mine = new ArrayList<>();
        for (Listing listing : this.listings.values())
        {
            if (listing.seller().equals(seller))
            {
                mine.add(listing);
            }
        }
        return mine;
    }

    public synchronized Claims claimsOf(UUID player)
    {
        // An empty entry is created when none exists; such entries are skipped on save.
        return this.claims.computeIfAbsent(player, key -> new Claims());
    }

    /** Every lot on sale, as a copy. */
    public synchronized List<Listing> all()
    {
        return new ArrayList<>(this.listings.values());
    }

    // === Persistence ========================================================

    public synchronized CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag lots = new ListTag();
        this.listings.values().forEach(listing -> lots.add(listing.save()));
        tag.m_128365_("Listings", lots);

        ListTag waiting = new ListTag();
        this.claims.forEach((player, c) ->
        {
            // Empty claims are not written, so entries created only by a lookup are gone after a
            // reload.
            if (c.isEmpty())
            {
                return;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", player);
            entry.m_128356_("Belly", c.belly);
            entry.m_128356_("Xp", c.xp);

            ListTag items = new ListTag();
            c.items.forEach(stack -> items.add(stack.m_41739_(new CompoundTag())));
            entry.m_128365_("Items", items);

            waiting.add(entry);
        });
        tag.m_128365_("Claims", waiting);

        CompoundTag sales = new CompoundTag();
        this.history.forEach((kind, prices) ->
        {
            ListTag list = new ListTag();
            prices.forEach(price -> list.add(DoubleTag.m_128500_(price)));
            sales.m_128365_(kind, list);
        });
        tag.m_128365_("History", sales);

        tag.m_128356_("NextId", this.nextId);
        return tag;
    }

    public static AuctionHouse load(CompoundTag tag)
    {
        AuctionHouse house = new AuctionHouse();

        // 10: lists of compound tags
        for (Tag t : tag.m_128437_("Listings", 10))
        {
            // One unreadable lot is left out rather than losing the whole market
            try
            {
                Listing listing = Listing.load((CompoundTag) t);
                // The first lot read with a given id wins; later ones with the same id are
                // dropped.
                if (listing.stack().m_41619_() || listing.price() <= 0 || house.listings.containsKey(listing.id()))
                {
                    LOGGER.error("A lot of the Auction House is left out: no goods, no price or an id already taken: {}", t);
                    continue;
                }
                house.listings.put(listing.id(), listing);
            }
            catch (RuntimeException damaged)
            {
                LOGGER.error("A lot of the Auction House could not be read and is left out: {}", t, damaged);
            }
        }

        for (Tag t : tag.m_128437_("Claims", 10))
        {
            try
            {
                CompoundTag entry = (CompoundTag) t;
                Claims c = house.claimsOf(entry.m_128342_("Player"));
                // Negative amounts are read as 0.
                c.belly = Math.max(0, entry.m_128454_("Belly"));
                c.xp = Math.max(0, entry.m_128454_("Xp"));
                for (Tag item : entry.m_128437_("Items", 10))
                {
                    ItemStack stack = ItemStack.m_41712_((CompoundTag) item);
                    if (!stack.m_41619_())
                    {
                        c.items.add(stack);
                    }
                }
            }
            catch (RuntimeException damaged)
            {
                LOGGER.error("What waits for a player at the Auction House could not be read and is left out: {}", t, damaged);
            }
        }

        CompoundTag sales = tag.m_128469_("History");
        for (String kind : sales.m_128431_())
        {
            ArrayDeque<Double> prices = new ArrayDeque<>();
            // 6: lists of double tags
            for (Tag price : sales.m_128437_(kind, 6))
            {
                prices.addLast(((DoubleTag) price).m_7061_());
            }
            house.history.put(kind, prices);
        }

        // Ids never go back to ones already in use
        house.nextId = Math.max(tag.m_128454_("NextId"), house.listings.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1);
        return house;
    }
}
