package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.VillageCrimes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * A trader paying in Belly out of a purse that refills each in-game day, with
 * a board of contracts players can deliver on. A merchant settled in a hall
 * is kept near his post, carries a bigger purse and restocks every new day.
 */
public abstract class CruiseMerchantEntity extends TraderEntity
{
    /** Bounds of a freshly spawned merchant's full purse. */
    public static final long SMALLEST_PURSE = 5_000;
    /**
     * The spawn draw can land on any whole amount from SMALLEST_PURSE to BIGGEST_PURSE, both
     * included. Subclasses can move these bounds through smallestPurse() and biggestPurse().
     */
    public static final long BIGGEST_PURSE  = 100_000;
    /** A Minecraft day in ticks. */
    public static final long  DAY                  = 24_000;
    /** Restriction radius around his post. */
    public static final int   AT_HIS_STALL         = 2;
    /** How many times the usual purse a hall merchant carries. */
    public static final int   HALL_PURSES          = 2;

    /** Ticks between restock checks of a hall merchant. */
    private static final int    LOOK_AT_THE_DAY = 100;
    /** Range within which a player counts as a customer at the counter. */
    private static final double AT_THE_COUNTER  = 5.0;

    /** The purse when full. */
    private long fullPurse = SMALLEST_PURSE;
    /** The purse as it stood on {@code purseDay}. {@code -1} is no day. */
    private long purse    = SMALLEST_PURSE;
    /**
     * While purseDay is -1, purseOn() reports the full purse for every day.
     */
    private long purseDay = -1;
    /** The posted contracts, and a bit per contract already delivered. */
    @Nullable private List<Contract> contracts;
    /**
     * Bit i is set once the contract at board index i is delivered. Java masks int shift counts to
     * five bits, so only indices 0 to 31 get a bit of their own.
     */
    private int contractsDone;

    /** The block he is kept to, if any. */
    @Nullable private BlockPos post;
    /**
     * Only a hall merchant restocks on his own. The flag is written to NBT only when true.
     */
    private boolean           hall;
    /** The in-game day his stall was last laid out on. {@code -1} is never. */
    private long              stockDay = -1;

    protected CruiseMerchantEntity(EntityType<? extends CruiseMerchantEntity> type, Level worldIn)
    {
        super(type, worldIn);
        // Never drops what he holds.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        this.setCanBuyFromPlayers();

        // The faction is set only when the level is not client-side, and never with a null level.
        if (worldIn != null && !worldIn.m_5776_())
        {
            this.getEntityStats().setFaction(ModFactions.CIVILIAN.get());
        }
    }

    /**
     * Ignores damage from living attackers that are not players; everything
     * else goes through as usual.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        var assailant = source.m_7639_();

        if (assailant instanceof LivingEntity && !(assailant instanceof Player))
        {
            return false;
        }

        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_8099_()
    {
        super.m_8099_();
        // Priority 2. This pulls him back toward the restriction that keepTo() sets, so a merchant
        // with a post stays within AT_HIS_STALL of it.
        this.f_21345_.m_25352_(2, new MoveTowardsRestrictionGoal(this, 1));
    }

    /**
     * Keeps the merchant to the given block.
     */
    public void keepTo(BlockPos place)
    {
        this.post = place.m_7949_();
        this.m_21446_(this.post, AT_HIS_STALL);
    }

    @Nullable
    public BlockPos post()
    {
        return this.post;
    }

    /**
     * Settles him in a hall at the given stand: kept there, persistent, with a
     * doubled full purse and a fresh contract board.
     */
    public void settleInHall(BlockPos stand)
    {
        this.keepTo(stand);
        this.hall = true;
        // Each call doubles the full purse again, for example 40,000 to 80,000. On reload, the
        // stored full purse is clamped to twice biggestPurse().
        this.m_21530_();
        this.fullPurse  *= HALL_PURSES;
        // This must come after the doubling, because setPurse() clamps to fullPurse and would
        // otherwise cap today's purse at the old size.
        this.setPurse(this.fullPurse);
        // hall is already true here, so the board gets five contracts.
        this.contracts   = postContracts(this.m_217043_());
        this.contractsDone = 0;
        // Marking today as stocked keeps renewIfDue() from restocking again until the next in-game
        // day.
        this.stockDay    = today();
    }

    public boolean ofAHall()
    {
        return this.hall;
    }

    /**
     * Lays the stall out afresh when he is in a hall, a new in-game day has
     * come and no player is at the counter. Returns whether he was restocked.
     */
    public boolean renewIfDue()
    {
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            return false;
        }
        // A player within AT_THE_COUNTER blocks the restock, so the stall does not change while
        // someone may be trading.
        if (!due(this.hall, today(), this.stockDay,
                 level.m_45930_(this, AT_THE_COUNTER) != null))
        {
            return false;
        }

        // Trade table loot first, then his own stall and the extras.
        List<TradeEntry> stall = new ArrayList<>();
        // Unlike at spawn, this replaces the whole stall rather than adding to the current trades.
        level.m_7654_().m_278653_().m_278676_(this.getTradeTable())
             .m_287195_(new LootParams.Builder(level).m_287235_(LootContextParamSets.f_81410_))
             .forEach(stack -> stall.add(new TradeEntry(stack)));
        stall.addAll(stall(this.m_217043_()));
        stall.addAll(extras(this.m_217043_()));
        this.setTradingItems(stall);
        // A new board clears every delivered bit, so yesterday's contracts can no longer be
        // claimed by index.
        this.contracts     = postContracts(this.m_217043_());
        this.contractsDone = 0;
        this.stockDay      = today();
        return true;
    }

    /**
     * Restocks like {@link #renewIfDue}, with every limited entry's count
     * multiplied by {@code times}; the contract board is left as it is.
     */
    public void layOutForFeast(int times)
    {
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            return;
        }

        // The table is rolled first, and then every count is multiplied below.
        List<TradeEntry> stall = new ArrayList<>();
        level.m_7654_().m_278653_().m_278676_(this.getTradeTable())
             .m_287195_(new LootParams.Builder(level).m_287235_(LootContextParamSets.f_81410_))
             .forEach(stack -> stall.add(new TradeEntry(stack)));
        stall.addAll(stall(this.m_217043_()));
        stall.addAll(extras(this.m_217043_()));
        this.setTradingItems(more(stall, times));
        // Counts as today's restock, so the regular renewal waits for the next day.
        this.stockDay = today();
    }

    /** Multiplies the count of every entry with a limited, positive stock.
     * Entries with infinite stock or none are left alone. */
    public static List<TradeEntry> more(List<TradeEntry> stall, int times)
    {
        for (TradeEntry entry : stall)
        {
            // Entries are changed in place, and the same list is returned. With times 3, a count
            // of 4 becomes 12.
            if (!entry.hasInfiniteStock() && entry.getCount() > 0)
            {
                entry.setCount(entry.getCount() * times);
            }
        }

        return stall;
    }

    /** A hall restocks once its day has passed and no customer is at the counter. */
    public static boolean due(boolean hall, long today, long stockDay, boolean customer)
    {
        // The day must be strictly later. With stockDay -1, any day from 0 on is due. A merchant
        // outside a hall is never due.
        return hall && today > stockDay && !customer;
    }

    /** A hall merchant checks for a restock every {@link #LOOK_AT_THE_DAY} ticks. */
    @Override
    public void m_8119_()
    {
        super.m_8119_();

        if (this.hall)
        {
            // At 20 ticks a second, this runs about every five seconds rather than every tick.
            if (this.f_19797_ % LOOK_AT_THE_DAY == 0)
            {
                this.renewIfDue();
            }
        }
    }

    // --- what every merchant supplies ------------------------------------------

    /** His name, used for his trade table and translation keys. */
    protected abstract String merchantName();

    /** What he deals in and what it is worth. */
    public abstract Wares wares();

    /** The smallest full purse he may spawn with. */
    public long smallestPurse() { return SMALLEST_PURSE; }

    /** The biggest full purse he may spawn with. */
    public long biggestPurse() { return BIGGEST_PURSE; }

    /** What he holds in his main hand. */
    protected abstract net.minecraft.world.item.ItemStack heldItem();

    /** His own stock for the day. */
    protected abstract List<TradeEntry> stall(RandomSource random);

    /** The contracts he can post. */
    public abstract Contract.Catalogue catalogue();

    /** Stock laid out beside his own: treasure maps and lost tunes. */
    protected List<TradeEntry> extras(RandomSource random)
    {
        List<TradeEntry> extras = new ArrayList<>(treasureMaps(random));
        extras.addAll(LostTunes.stall(random));
        return extras;
    }

    /**
     * Draws a fresh contract board: five contracts in a hall, three elsewhere.
     */
    protected List<Contract> postContracts(RandomSource random)
    {
        // This reads hall at call time. A board drawn before settling has three contracts.
        return Contract.post(random, this.catalogue(), this.hall ? Contract.HALL_POSTED : Contract.POSTED);
    }

    /** What is in the purse today. */
    public long getPurse()
    {
        return this.purseOn(today());
    }

    /**
     * The purse on the given day: what was left on the day it was last set,
     * and full again on any later day.
     */
    public long purseOn(long day)
    {
        // For example, after spending 3,000 of a 10,000 purse on day 7, the purse reads 7,000 on
        // day 7 and 10,000 again from day 8.
        return this.purseDay >= 0 && day <= this.purseDay ? this.purse : this.fullPurse;
    }

    public long today()
    {
        return CruiseClock.day(this.m_9236_());
    }

    public long getFullPurse()
    {
        return this.fullPurse;
    }

    public void spend(long amount)
    {
        long today    = today();
        // This starts from today's purse, so the first spend of a new day comes out of a full
        // purse. An overspend leaves 0, never a negative amount.
        this.purse    = Math.max(0, this.purseOn(today) - amount);
        this.purseDay = today;
    }

    /** Sets today's purse, clamped between zero and the full purse. */
    public void setPurse(long amount)
    {
        // Example: with a full purse of 10,000, setting 12,000 stores 10,000 and setting -5 stores
        // 0.
        this.purse    = Math.max(0, Math.min(this.fullPurse, amount));
        this.purseDay = today();
    }

    // --- treasure maps ----------------------------------------------------------

    /** Chance of carrying a map of each grade. */
    public static final float[] MAP_CHANCES = { 0.35F, 0.12F, 0.03F };
    /** Price of a map of each grade. */
    public static final int[] MAP_PRICES = { 600, 3_000, 15_000 };

    /** The maps he carries, drawn with the default chances. */
    public static List<TradeEntry> treasureMaps(RandomSource random)
    {
        return treasureMaps(random, MAP_CHANCES);
    }

    /** Draws a priced torn map of each grade with that grade's chance. */
    public static List<TradeEntry> treasureMaps(RandomSource random, float[] chances)
    {
        // Both arrays are indexed by grade ordinal. Each must have at least as many entries as
        // TreasureHunts.Grade has values.
        List<TradeEntry> maps = new ArrayList<>();

        for (TreasureHunts.Grade grade : TreasureHunts.Grade.values())
        {
            // Each grade is drawn independently, so one stall can carry several maps, or none.
            if (random.m_188501_() < chances[grade.ordinal()])
            {
                var stock = new net.minecraft.world.item.ItemStack(CruiseItems.tornMap(grade));
                // The price travels on the stack under the "price" tag.
                stock.m_41784_().m_128405_("price", MAP_PRICES[grade.ordinal()]);
                maps.add(new TradeEntry(stock));
            }
        }

        return maps;
    }

    // --- the contract board -----------------------------------------------------

    /** How a delivery went. */
    public enum Delivery { DONE, TAKEN, HIDDEN, SHORT, NO_ROOM, REFUSED }

    /**
     * The posted contracts, drawn on first ask on the server. The client gets
     * an empty list until they are known.
     */
    public List<Contract> contracts()
    {
        // The board is drawn lazily, on the server only. The client never draws one itself.
        if (this.contracts == null)
        {
            if (this.m_9236_().m_5776_())
            {
                return List.of();
            }

            this.contracts     = postContracts(this.m_217043_());
            this.contractsDone = 0;
        }

        return this.contracts;
    }

    /** Replaces the board with the given contracts, none of them done. */
    public void setContracts(List<Contract> posted)
    {
        this.contracts     = new ArrayList<>(posted);
        this.contractsDone = 0;
    }

    /** Whether the contract at this index has been delivered. */
    public boolean isDone(int index)
    {
        return (this.contractsDone & (1 << index)) != 0;
    }

    /** The delivered bits, for the wire. */
    public int doneMask()
    {
        return this.contractsDone;
    }

    /** The contracts this player can see, each with its reward for him. */
    public List<Contract.Shown> shownTo(net.minecraft.world.entity.player.Player player)
    {
        List<Contract.Shown> shown = new ArrayList<>();
        List<Contract> posted = this.contracts();
        // i stays the board index, even past contracts skipped as hidden, so each Shown carries
        // the index that deliver() expects.
        for (int i = 0; i < posted.size(); i++)
        {
            Contract contract = posted.get(i);
            if (contract.visibleTo(player))
            {
                shown.add(new Contract.Shown(i, contract.item(), contract.count(),
                        contract.rewardFor(player), contract.reserved(), contract.bonus()));
            }
        }
        return shown;
    }

    /** How many open contracts this player cannot see. */
    public int hiddenFrom(net.minecraft.world.entity.player.Player player)
    {
        int hidden = 0;
        List<Contract> posted = this.contracts();
        for (int i = 0; i < posted.size(); i++)
        {
            // Hidden contracts already delivered are not counted.
            if (!posted.get(i).visibleTo(player) && !this.isDone(i))
            {
                hidden++;
            }
        }
        return hidden;
    }

    /**
     * Delivers the contract at this index from the player's inventory.
     *
     * @return DONE, or why the delivery was refused: already taken or out of
     *         range, not visible to him, not enough items, no room for the
     *         reward, or the reward could not be given.
     */
    public Delivery deliver(net.minecraft.server.level.ServerPlayer player, int index)
    {
        List<Contract> posted = this.contracts();

        // An index out of range and an index already delivered both report TAKEN. A negative index
        // is rejected before any shift.
        if (index < 0 || index >= posted.size() || this.isDone(index))
        {
            return Delivery.TAKEN;
        }

        Contract contract = posted.get(index);
        if (!contract.visibleTo(player))
        {
            return Delivery.HIDDEN;
        }

        var inventory = player.m_150109_();
        List<Integer> slots = new ArrayList<>();
        int carried = 0;

        // Matching stacks are counted across every slot of the inventory.
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
        {
            if (inventory.m_8020_(slot).m_150930_(contract.item()))
            {
                slots.add(slot);
                carried += inventory.m_8020_(slot).m_41613_();
            }
        }

        // Every refusal up to the payment leaves both the inventory and the player's Belly
        // untouched.
        if (carried < contract.count())
        {
            return Delivery.SHORT;
        }

        // Check room for the reward before anything changes hands.
        long reward = contract.rewardFor(player);
        if (AkumaCurrency.getRoom(player, Currency.BELLY) < reward)
        {
            return Delivery.NO_ROOM;
        }

        // Pay first, so no items are taken if the payment fails.
        if (!AkumaCurrency.give(player, Currency.BELLY, reward))
        {
            return Delivery.REFUSED;
        }

        // Take the least valuable stacks first.
        var level = this.m_9236_();
        // Worth is computed by the merchant's own wares. Ties keep slot order, since the list sort
        // is stable.
        slots.sort(Comparator.comparingLong(slot -> this.wares().worth(level, inventory.m_8020_(slot))));

        int owed = contract.count();
        for (int slot : slots)
        {
            var stack = inventory.m_8020_(slot);
            // For example, owing 10 from stacks of 4 and 16 takes 4 and then 6. Since carried is
            // at least the count, owed always reaches 0.
            int taken = Math.min(owed, stack.m_41613_());
            stack.m_41774_(taken);
            owed -= taken;

            if (owed == 0)
            {
                break;
            }
        }
        inventory.m_6596_();

        // The contract is marked done only after the items are taken and the reward is paid.
        this.contractsDone |= 1 << index;

        if (!contract.bonusReward().m_41619_())
        {
            player.m_150109_().m_150079_(contract.bonusReward());
        }

        // XP follows the Belly reward paid.
        Market.earnXp(player, reward);
        CruiseAdvancements.award(player, CruiseAdvancements.CONTRACT);

        return Delivery.DONE;
    }

    /**
     * Whether he can buy from this player: alive, within reach and not
     * refused by the village.
     */
    public boolean canSellTo(net.minecraft.world.entity.player.Player player)
    {
        // The distance is squared, so 64 means within 8 blocks.
        return this.m_6084_()
            && player.m_20280_(this) < 64
            && !this.villageRefuses(player);
    }

    /**
     * Whether the village he stands in refuses to deal with this player.
     */
    public boolean villageRefuses(net.minecraft.world.entity.player.Player player)
    {
        // Always false on the client.
        return this.m_9236_() instanceof ServerLevel level
            && VillageCrimes.refuses(level, this.m_20183_(), player);
    }

    /**
     * A player the village refuses gets a message instead of the usual
     * interaction.
     */
    @Override
    protected InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, InteractionHand hand)
    {
        // Only the main-hand interaction is refused. Off-hand interaction goes straight to super.
        if (hand == InteractionHand.MAIN_HAND && this.villageRefuses(player))
        {
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("inocruise.village.merchant_refuses"), false);
            return InteractionResult.SUCCESS;
        }

        return super.m_6071_(player, hand);
    }

    /** Opens the sell screen for this player, sending the board as he sees it. */
    public void openSale(net.minecraft.server.level.ServerPlayer player)
    {
        net.minecraftforge.network.NetworkHooks.openScreen(player, new net.minecraft.world.SimpleMenuProvider(
            (id, inv, pl) -> new SellMenu(id, inv, this), this.m_5446_()), buffer ->
        {
            // The entity id is written before the board, and the reading side must read them in
            // the same order.
            buffer.writeInt(this.m_19879_());

            // The contracts this player can see, and how many are hidden from him.
            Contract.write(buffer, shownTo(player), hiddenFrom(player));
        });
    }

    /**
     * Whether this merchant will trade with this player; always.
     */
    public boolean canTrade(net.minecraft.world.entity.player.Player player)
    {
        return true;
    }

    /** What is said when he will not trade. */
    public net.minecraft.network.chat.Component getTradeFailMessage()
    {
        return net.minecraft.network.chat.Component.m_237115_("inocruise." + this.merchantName() + ".fail");
    }

    // --- trade table and currency -----------------------------------------------

    /** His trade table, keyed by his name. */
    public ResourceLocation getTradeTable()
    {
        // For example, a merchantName() of "fisher" reads the table at
        // "inocruise:entities/trader/fisher".
        return new ResourceLocation("inocruise", "entities/trader/" + this.merchantName());
    }

    /** He trades in Belly. */
    public Currency getCurrency()
    {
        return Currency.BELLY;
    }

    // --- spawning -----------------------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable CompoundTag tag)
    {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);

        this.m_8061_(EquipmentSlot.MAINHAND, this.heldItem());

        // His own stock and the extras, on top of what the table gave him.
        List<TradeEntry> stall = new ArrayList<>(this.getTradingItems());
        stall.addAll(stall(this.m_217043_()));
        stall.addAll(extras(this.m_217043_()));
        this.setTradingItems(stall);

        // A random full purse between the smallest and biggest.
        this.fullPurse = this.smallestPurse()
            + (long)(this.m_217043_().m_188500_() * (this.biggestPurse() - this.smallestPurse() + 1));
        // With the default bounds, the full purse is 5,000 plus floor(r times 95,001) for r in [0,
        // 1), so from 5,000 to 100,000. The purse is set only after the draw, because setPurse()
        // clamps to fullPurse.
        this.setPurse(this.fullPurse);

        // Post his board right away.
        this.contracts();

        return result;
    }

    // --- NBT ---

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128356_("Purse", this.purse);
        tag.m_128356_("PurseDay", this.purseDay);
        tag.m_128356_("FullPurse", this.fullPurse);

        // Post and StockDay are written only when they apply. Loading falls back to no post, and
        // to -1 for StockDay.
        if (this.post != null)
        {
            tag.m_128365_("Post", NbtUtils.m_129224_(this.post));
        }

        if (this.hall)
        {
            tag.m_128379_("Hall", true);
            tag.m_128356_("StockDay", this.stockDay);
        }

        // A board never drawn is not saved, so a new one is drawn on first ask after loading.
        if (this.contracts != null)
        {
            ListTag list = new ListTag();
            this.contracts.forEach(contract -> list.add(contract.save()));
            tag.m_128365_("Contracts", list);
            tag.m_128405_("ContractsDone", this.contractsDone);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);

        if (tag.m_128441_("Post"))
        {
            // Going through keepTo() restores the movement restriction along with the post.
            this.keepTo(NbtUtils.m_129239_(tag.m_128469_("Post")));
        }

        this.hall = tag.m_128471_("Hall");
        // A missing StockDay makes a hall merchant due at his first check.
        this.stockDay = tag.m_128441_("StockDay") ? tag.m_128454_("StockDay") : -1;

        // Clamp the stored full purse to this merchant's bounds, doubled in a hall.
        if (tag.m_128441_("FullPurse"))
        {
            // Hall is read first, so the hall limit applies here. For example, with a biggest
            // purse of 100,000, a hall merchant keeps at most 200,000. A tag without FullPurse
            // leaves the default.
            this.fullPurse = Math.max(this.smallestPurse(), Math.min(this.biggestPurse() * (this.hall ? 2 : 1), tag.m_128454_("FullPurse")));
        }

        if (tag.m_128441_("Purse"))
        {
            this.purse    = tag.m_128454_("Purse");
            // A missing PurseDay reads as -1, so the purse shows as full.
            this.purseDay = tag.m_128441_("PurseDay") ? tag.m_128454_("PurseDay") : -1;
        }

        // A contract that cannot be read is replaced by a placeholder marked done.
        if (tag.m_128441_("Contracts"))
        {
            this.contracts     = new ArrayList<>();
            this.contractsDone = tag.m_128451_("ContractsDone");
            // Type 10 is the NBT compound tag.
            ListTag list = tag.m_128437_("Contracts", 10);

            for (int i = 0; i < list.size(); i++)
            {
                var contract = Contract.load(list.m_128728_(i));

                if (contract == null)
                {
                    // The placeholder keeps every later contract at its saved index, so the
                    // delivered bits still line up. Marking it done means it cannot be claimed.
                    contract = new Contract(net.minecraft.world.item.Items.f_42127_, 1, 0, false);
                    this.contractsDone |= 1 << i;
                }

                this.contracts.add(contract);
            }
        }
    }
}
