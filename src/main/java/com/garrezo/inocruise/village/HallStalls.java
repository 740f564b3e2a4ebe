/*
 * Keeps rented market stalls per village and tenant as world saved data, and sells their stocked
 * goods lazily. A tenant pays weekly rent through pay and stocks the stall's container. Sales for
 * each elapsed paid day are simulated only when settle runs, which pay, collect and shut call
 * first, and settle advances the settled day so no day is sold twice. Each day's sale draws
 * weighted random pieces with a seed fixed by town, tenant and day, and their worth becomes
 * takings that collect hands out as belly. Idle stalls are dropped by sweep and tidy.
 */
package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.SeaKingPrice;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.CivilianPackets;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

public class HallStalls extends SavedData {

   /**
    * Belly charged per lease payment; on success the same amount is credited to the town's holds.
    */
   public static final long RENT = 2000L;
   /**
    * Days added per payment, and also how many days ahead a tenant may already be paid and still
    * pay again.
    */
   public static final int WEEK = 7;
   public static final double PRICE = 1.5D;
   public static final int PACE = 8;
   public static final int LEVELS_PER_PIECE = 5;
   public static final int SLOTS = 27;
   public static final double REACH = 8.0D;
   /**
    * Only goods these categories value above zero can be sold; a slot with zero worth is skipped
    * by sellDay.
    */
   public static final Wares GOODS = Wares.any(Wares.FISHMONGER, Wares.HUNTING, Wares.MINERALS, Wares.MATERIALS, Wares.DISHES);

   private static final String NAME = "inocruise_hall_stalls";

   /**
    * Town id to tenant UUID to stall; inner maps left empty are removed by sweep and tidy.
    */
   private final Map<Long, Map<UUID, Stall>> stalls = new HashMap<>();

   /**
    * Fetches or creates the saved instance in the level's data storage, using load when stored
    * data exists.
    */
   public static HallStalls of(ServerLevel level) {
      return level.m_8895_().m_164861_(HallStalls::load, HallStalls::new, NAME);
   }

   /**
    * Pieces a stall may sell per day: the level is clamped to 0..50, so level 23 gives 8 + 23/5 =
    * 12 and any level from 50 up gives 18.
    */
   public static int rate(int merchantLvl) {
      return PACE + Mth.m_14045_(merchantLvl, 0, 50) / LEVELS_PER_PIECE;
   }

   public static double priceFactor(int merchantLvl) {
      return PRICE * Market.merchantFactor(merchantLvl);
   }

   /**
    * Non-positive worth earns nothing, while any positive worth earns at least 1 after rounding,
    * so worth 1 at a factor of 0.4 still pays 1.
    */
   public static long fetch(long worth, int merchantLvl) {
      return worth <= 0L ? 0L : Math.max(1L, Math.round(worth * priceFactor(merchantLvl)));
   }

   /**
    * A day sells only while it is paid for and the closure ends before that day's end in game
    * time: with closedUntil inside day 4, day 4 still sells and day 3 does not.
    */
   public static boolean sells(long paidUntil, long closedUntil, long day) {
      return day < paidUntil && (day + 1L) * CruiseClock.DAY > closedUntil;
   }

   /**
    * Allows payment only when at most a week remains: paidUntil 12 on day 5 may pay, paidUntil 13
    * may not.
    */
   public static boolean mayPay(long paidUntil, long today) {
      return paidUntil - today <= WEEK;
   }

   /**
    * Extends from today when the lease has lapsed, so paidUntil 3 on day 5 becomes 12, while
    * paidUntil 10 on day 5 becomes 17.
    */
   public static long paidUntilAfter(long paidUntil, long today) {
      return Math.max(paidUntil, today) + WEEK;
   }

   public static boolean merchant(Player player) {
      return AkumaProfessions.canPractice(player, CruiseProfessions.MERCHANT.get());
   }

   /**
    * Gives a per-piece belly cap for two specific items; every other item is unbounded, marked by
    * Long.MAX_VALUE.
    */
   public static long ceiling(ItemStack stack) {
      if (stack.m_150930_(Items.f_42534_)) {
         return 19L;
      } else {
         return stack.m_150930_(ForgeRegistries.ITEMS.getValue(SeaKingPrice.MMNM_MEAT)) ? 1999L : Long.MAX_VALUE;
      }
   }

   /**
    * Takes a sellDay result {pieces, total, bounded, most}: unbounded worth is converted normally,
    * while bounded worth is converted and then capped by the summed ceilings. Two capped pieces
    * with ceiling 19 and combined worth 60 at factor 1.5 give min(90, 38) = 38.
    */
   public static long paid(long[] sale, int merchantLvl) {
      long profit = sale[1] - sale[2];
      return fetch(profit, merchantLvl) + Math.min(fetch(sale[2], merchantLvl), sale[3]);
   }

   /**
    * Mixes town, tenant and day into one seed, so a given day's draws are the same whenever
    * settlement for it runs.
    */
   private static long seed(long town, UUID tenant, long day) {
      return town * -7046029254386353131L ^ tenant.getMostSignificantBits() ^ Long.rotateLeft(tenant.getLeastSignificantBits(), 21) ^ day * -4417276706812531889L;
   }

   /**
    * Removes up to rate pieces from goods and returns {pieces, total, bounded, most} summed over
    * the pieces sold.
    */
   public static long[] sellDay(Level level, SimpleContainer goods, int rate, RandomSource random) {
      // Worth is taken once per slot before selling, so each piece later sold from a slot adds
      // this same value.
      long[] worth = new long[goods.m_6643_()];

      for(int slot = 0; slot < worth.length; ++slot) {
         ItemStack stack = goods.m_8020_(slot);
         worth[slot] = stack.m_41619_() ? 0L : GOODS.worth(level, stack);
      }

      int pieces = 0;
      long total = 0L;
      long bounded = 0L;
      long most = 0L;

      for(int n = 0; n < rate; ++n) {
         // The sellable count is recomputed each draw because the previous draw removed a piece;
         // draws are weighted by stack size.
         int lying = 0;

         for(int slot = 0; slot < worth.length; ++slot) {
            lying += worth[slot] > 0L ? goods.m_8020_(slot).m_41613_() : 0;
         }

         // With nothing sellable left the day ends early, so fewer than rate pieces may be sold.
         if (lying <= 0) {
            break;
         }

         int pick = random.m_188503_(lying);
         int slot = 0;

         // Walks slots subtracting their counts until pick falls inside one; since pick is below
         // the sum of those counts, a slot is always reached.
         while(true) {
            if (slot < worth.length) {
               int here = worth[slot] > 0L ? goods.m_8020_(slot).m_41613_() : 0;
               if (pick >= here) {
                  pick -= here;
                  ++slot;
                  continue;
               }

               long ceiling = ceiling(goods.m_8020_(slot));
               if (ceiling != Long.MAX_VALUE) {
                  bounded += worth[slot];
                  most += ceiling;
               }

               goods.m_8020_(slot).m_41774_(1);
               if (goods.m_8020_(slot).m_41619_()) {
                  // Replaces an emptied stack with the shared empty stack.
                  goods.m_6836_(slot, ItemStack.f_41583_);
               }

               total += worth[slot];
               ++pieces;
            }

            break;
         }
      }

      return new long[]{pieces, total, bounded, most};
   }

   @Nullable
   public HallStalls.Stall peek(long town, UUID tenant) {
      Map<UUID, HallStalls.Stall> tenants = this.stalls.get(town);
      return tenants == null ? null : tenants.get(tenant);
   }

   /**
    * Creates the town map and a blank stall when missing; a blank stall is idle until paid or
    * stocked.
    */
   public HallStalls.Stall stall(long town, UUID tenant) {
      return this.stalls.computeIfAbsent(town, t -> {
         return new HashMap<>();
      }).computeIfAbsent(tenant, t -> {
         return new HallStalls.Stall();
      });
   }

   /**
    * Marks the data dirty only if the town had stalls.
    */
   public void forgetTown(long town) {
      if (this.stalls.remove(town) != null) {
         this.m_77762_();
      }

   }

   /**
    * Removes idle stalls in all towns, then towns left empty, and marks dirty once if anything
    * went.
    */
   public void sweep(ServerLevel level) {
      long today = VillageOrders.today(level);
      boolean swept = false;

      for(Map<UUID, HallStalls.Stall> tenants : this.stalls.values()) {
         swept |= tenants.values().removeIf(stall -> {
            return stall.idle(today);
         });
      }

      swept |= this.stalls.values().removeIf(Map::isEmpty);
      if (swept) {
         this.m_77762_();
      }

   }

   /**
    * Same removal as sweep, limited to one tenant.
    */
   public void tidy(long town, UUID tenant, long today) {
      Map<UUID, HallStalls.Stall> tenants = this.stalls.get(town);
      HallStalls.Stall stall = tenants == null ? null : tenants.get(tenant);
      if (stall != null && stall.idle(today)) {
         tenants.remove(tenant);
         if (tenants.isEmpty()) {
            this.stalls.remove(town);
         }

         this.m_77762_();
      }

   }

   /**
    * Sells each day from settled up to today but never past paidUntil, then sets settled to today,
    * so a second call on the same day sells nothing. In a dead town the days are consumed without
    * sales. Returns the pieces sold.
    */
   public int settle(ServerLevel level, long town, UUID tenant) {
      HallStalls.Stall stall = this.peek(town, tenant);
      long today = VillageOrders.today(level);
      if (stall != null && stall.settled < today) {
         KnownVillages known = KnownVillages.peek(level);
         boolean dead = known != null && known.isDead(town);
         int pieces = 0;

         for(long day = stall.settled; day < Math.min(today, stall.paidUntil); ++day) {
            if (!dead && sells(stall.paidUntil, stall.closedUntil, day)) {
               // Sales use the merchant level last recorded on the stall, not the player's current
               // level.
               long[] sale = sellDay(level, stall.goods, rate(stall.level), RandomSource.m_216335_(seed(town, tenant, day)));
               if (sale[0] > 0L) {
                  long paid = paid(sale, stall.level);
                  stall.takings += paid;
                  stall.sold += (int)sale[0];
                  pieces += (int)sale[0];
               }
            }
         }

         // Days after paidUntil are skipped too, so paying later never sells them retroactively.
         stall.settled = today;
         if (pieces > 0) {
            // Flags the container as changed after pieces were removed.
            stall.goods.m_6596_();
         }

         this.m_77762_();
         return pieces;
      } else {
         return 0;
      }
   }

   /**
    * Settles first so days before the closure still sell under the old closing time; the closure
    * is only ever extended, never shortened.
    */
   public static void shut(ServerLevel level, long town, UUID tenant, long until) {
      HallStalls stalls = of(level);
      HallStalls.Stall stall = stalls.peek(town, tenant);
      if (stall != null) {
         stalls.settle(level, town, tenant);
         stall.closedUntil = Math.max(stall.closedUntil, until);
         stalls.m_77762_();
      }

   }

   /**
    * Refusal is checked before merchant status, and settling happens before extending, so sales up
    * to today count under the lease as it stood. The stall is created even when the result is
    * EARLY or POOR.
    */
   public HallStalls.Lease pay(ServerPlayer player, long town) {
      ServerLevel level = player.m_284548_();
      if (VillageCrimes.of(level).refuses(town, player.m_20148_(), CruiseClock.time(level))) {
         return HallStalls.Lease.CLOSED;
      } else if (!merchant(player)) {
         return HallStalls.Lease.NOT_MERCHANT;
      } else {
         long today = VillageOrders.today(level);
         HallStalls.Stall stall = this.stall(town, player.m_20148_());
         this.settle(level, town, player.m_20148_());
         // Records the player's current merchant level for later sales.
         stall.seen(AuctionRules.merchant(player));
         if (!mayPay(stall.paidUntil, today)) {
            return HallStalls.Lease.EARLY;
         } else if (AkumaCurrency.canAfford(player, Currency.BELLY, RENT) && AkumaCurrency.take(player, Currency.BELLY, RENT)) {
            stall.paidUntil = paidUntilAfter(stall.paidUntil, today);
            this.m_77762_();
            VillageHolds.of(level).paid(town, RENT);
            return HallStalls.Lease.LET;
         } else {
            return HallStalls.Lease.POOR;
         }
      }
   }

   /**
    * Pays out as much of the takings as the player's belly room allows: takings 5000 with room
    * 3000 hands 3000 and leaves 2000. Returns 0 when there is no stall, the village refuses, or
    * nothing could be given.
    */
   public long collect(ServerPlayer player, long town) {
      ServerLevel level = player.m_284548_();
      HallStalls.Stall stall = this.peek(town, player.m_20148_());
      if (stall != null && !VillageCrimes.of(level).refuses(town, player.m_20148_(), CruiseClock.time(level))) {
         this.settle(level, town, player.m_20148_());
         stall.seen(AuctionRules.merchant(player));
         long handed = Math.min(stall.takings, AkumaCurrency.getRoom(player, Currency.BELLY));
         if (handed > 0L && AkumaCurrency.give(player, Currency.BELLY, handed)) {
            stall.takings -= handed;
            if (stall.takings <= 0L) {
               // The sold counter is reset only when takings are fully collected.
               stall.sold = 0;
            }

            this.m_77762_();
            // Merchant experience is based on the belly actually handed.
            Market.earnXp(player, handed);
            return handed;
         } else {
            return 0L;
         }
      } else {
         return 0L;
      }
   }

   /**
    * Returns false when the clerk's home, or its position if it has none, lies outside a known
    * village or in a dead one; otherwise it answers the player and returns true.
    */
   public static boolean show(ServerPlayer player, CivilianEntity clerk) {
      ServerLevel level = player.m_284548_();
      BlockPos home = clerk.home() != null ? clerk.home() : clerk.m_20183_();
      Long town = VillageCrimes.village(level, home);
      if (town != null && !KnownVillages.deadAt(level, home)) {
         HallStalls stalls = of(level);
         // Sweeping first means a non-merchant whose stall was idle is turned away below.
         stalls.sweep(level);
         if (!merchant(player) && stalls.peek(town, player.m_20148_()) == null) {
            PacketDistributor.PacketTarget wire = PacketDistributor.PLAYER.with(() -> {
               return player;
            });
            CruiseNetwork.CHANNEL.send(wire, new CivilianPackets.Talk(clerk.m_19879_(), "inocruise.stall.merchants"));
            return true;
         } else {
            // Unboxed once so the menu factory captures a plain long.
            long id = town;
            NetworkHooks.openScreen(player, new SimpleMenuProvider((window, inventory, who) -> {
               return new StallMenu(window, inventory, clerk, id);
            }, Component.m_237115_("inocruise.stall.title")), buffer -> {
               // Sends the clerk's entity id as extra data with the screen opening.
               buffer.writeInt(clerk.m_19879_());
            });
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Rebuilds stalls through stall(), skipping entries without a Tenant UUID.
    */
   public static HallStalls load(CompoundTag tag) {
      HallStalls stalls = new HallStalls();
      ListTag towns = tag.m_128437_("Towns", 10);

      for(int i = 0; i < towns.size(); ++i) {
         CompoundTag town = towns.m_128728_(i);
         ListTag list = town.m_128437_("Stalls", 10);

         for(int j = 0; j < list.size(); ++j) {
            CompoundTag entry = list.m_128728_(j);
            if (entry.m_128403_("Tenant")) {
               stalls.stall(town.m_128454_("Town"), entry.m_128342_("Tenant")).load(entry);
            }
         }
      }

      // Filling the containers fires their listeners, which mark the data dirty; this clears that
      // so loading alone does not cause a save.
      stalls.m_77760_(false);
      return stalls;
   }

   /**
    * Writes one compound per town holding its Town id and a Stalls list, each stall tagged with
    * its Tenant.
    */
   public CompoundTag m_7176_(CompoundTag tag) {
      ListTag towns = new ListTag();
      this.stalls.forEach((town, tenants) -> {
         CompoundTag entry = new CompoundTag();
         entry.m_128356_("Town", town);
         ListTag list = new ListTag();
         tenants.forEach((tenant, stall) -> {
            CompoundTag one = stall.save();
            one.m_128362_("Tenant", tenant);
            list.add(one);
         });
         entry.m_128365_("Stalls", list);
         towns.add(entry);
      });
      tag.m_128365_("Towns", towns);
      return tag;
   }

   /**
    * Inner non-static class so its changes can mark the owning HallStalls dirty.
    */
   public final class Stall {

      /**
       * Exclusive end day of the rent; days before it may sell.
       */
      private long paidUntil;
      private long settled;  // first day whose sales are not yet counted
      private long closedUntil;  // game time until which the stall sells nothing
      /**
       * Belly earned but not yet collected.
       */
      private long takings;
      /**
       * Pieces sold since the takings were last emptied.
       */
      private int sold;
      /**
       * Merchant level last recorded by seen, used for the daily rate and price.
       */
      private int level;
      private final SimpleContainer goods = new SimpleContainer(SLOTS);

      private Stall() {
         // Any change to the goods marks the whole saved data dirty.
         this.goods.m_19164_(c -> {
            HallStalls.this.m_77762_();
         });
      }

      public long paidUntil() {
         return this.paidUntil;
      }

      public long takings() {
         return this.takings;
      }

      public int sold() {
         return this.sold;
      }

      public int level() {
         return this.level;
      }

      public long closedUntil() {
         return this.closedUntil;
      }

      public SimpleContainer goods() {
         return this.goods;
      }

      /**
       * Remaining paid days, clamped to 0..32767 through a float clamp.
       */
      public int daysLeft(long today) {
         return (int)Mth.m_14036_(this.paidUntil - today, 0.0F, 32767.0F);
      }

      /**
       * Idle only when the lease has run out, no takings remain and no goods are stocked; sweep
       * and tidy delete such stalls.
       */
      public boolean idle(long today) {
         return this.paidUntil <= today && this.takings <= 0L && this.goods.m_7983_();
      }

      /**
       * Marks dirty only when the level actually changed.
       */
      public void seen(int merchantLvl) {
         if (this.level != merchantLvl) {
            this.level = merchantLvl;
            HallStalls.this.m_77762_();
         }

      }

      /**
       * Stores only non-empty slots, each with its index as a Slot byte.
       */
      private CompoundTag save() {
         CompoundTag tag = new CompoundTag();
         tag.m_128356_("PaidUntil", this.paidUntil);
         tag.m_128356_("Settled", this.settled);
         tag.m_128356_("ClosedUntil", this.closedUntil);
         tag.m_128356_("Takings", this.takings);
         tag.m_128405_("Sold", this.sold);
         tag.m_128405_("Level", this.level);
         ListTag list = new ListTag();

         for(int slot = 0; slot < SLOTS; ++slot) {
            ItemStack stack = this.goods.m_8020_(slot);
            if (!stack.m_41619_()) {
               CompoundTag item = stack.m_41739_(new CompoundTag());
               item.m_128344_("Slot", (byte)slot);
               list.add(item);
            }
         }

         tag.m_128365_("Goods", list);
         return tag;
      }

      private void load(CompoundTag tag) {
         this.paidUntil = tag.m_128454_("PaidUntil");
         this.settled = tag.m_128454_("Settled");
         this.closedUntil = tag.m_128454_("ClosedUntil");
         this.takings = tag.m_128454_("Takings");
         this.sold = tag.m_128451_("Sold");
         this.level = tag.m_128451_("Level");
         ListTag list = tag.m_128437_("Goods", 10);

         for(int i = 0; i < list.size(); ++i) {
            CompoundTag item = list.m_128728_(i);
            // Reads the byte as unsigned and ignores indices beyond the container.
            int slot = item.m_128445_("Slot") & 255;
            if (slot < SLOTS) {
               this.goods.m_6836_(slot, ItemStack.m_41712_(item));
            }
         }

      }
   }

   /**
    * Outcome of pay: LET on success, CLOSED when the village refuses the player, NOT_MERCHANT,
    * EARLY when more than a week is already paid, POOR when the rent could not be taken.
    */
   public static enum Lease {

      LET,
      NOT_MERCHANT,
      EARLY,
      POOR,
      CLOSED;
   }
}
