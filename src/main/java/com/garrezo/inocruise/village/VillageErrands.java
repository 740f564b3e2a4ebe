package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CreaturePrice;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Errands asked by village civilians, kept per village and saved in the
 * world. An errand stands for {@link #LASTS} in-game days and is then
 * replaced. A plain errand asks for goods of the asker's trade and pays
 * over their going price; a notable one asks for a fish of a given size or
 * a rarer creature. A parcel errand is a letter to carry to a resident of
 * another known village, paid by distance when it is handed over.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class VillageErrands extends SavedData {

	/** How long an errand stands on the board, in in-game days. */
	public static final int LASTS = 3;
	/** How many items a plain errand asks for, at least and at most. */
	public static final int LEAST = 1;
	public static final int MOST = 3;
	/** How far over the going price the job pays. */
	public static final double LEAST_PREMIUM = 1.5;
	public static final double MOST_PREMIUM = 1.7;
	/** One fisherman's errand in this many asks for bait or a lure instead of fish. */
	public static final int TACKLE_ONE_IN = 3;
	/** The XP the bait and the lure count for, which also sets their worth. */
	public static final long BAIT_XP = 14;
	public static final long LURE_XP = 43;
	/** One errand in this many is a parcel to carry, when there is a village to send it to. */
	public static final int PARCEL_ONE_IN = 4;
	/** How far, in blocks, the parcel's destination village may lie. */
	public static final int PARCEL_REACH = 4000;
	/** A parcel pays a base, plus one per this many blocks carried, up to a cap. */
	public static final long PARCEL_BASE = 200;
	public static final int PARCEL_BLOCKS = 2;
	public static final long PARCEL_MOST = 2000;
	/** How many days an undelivered parcel waits before it is dropped. */
	public static final int AWAITED = 7;
	/** One errand in this many asks for a notable catch, at a higher premium. */
	public static final int CATCH_ONE_IN = 4;
	public static final double CATCH_LEAST_PREMIUM = 1.8;
	public static final double CATCH_MOST_PREMIUM = 2.0;
	/** Where in the species' size range the asked-for size falls. */
	public static final float SIZE_LEAST = 0.6F;
	public static final float SIZE_MOST = 0.85F;
	/** The highest curve share a creature may have to be asked for. */
	public static final double RARE_MOST = 0.8;

	private static final String NAME = "inocruise_village_errands";

	/** What a parcel pays for the distance it is carried. */
	public static long parcelPay(double blocks) {
		// Example: 1000 blocks pays 200 + 500 = 700. The cap of 2000 is reached at 3600 blocks, so
		// the last 400 blocks within PARCEL_REACH pay no more.
		return Math.min(PARCEL_MOST,
			PARCEL_BASE + Math.round(blocks / PARCEL_BLOCKS));
	}

	/**
	 * One standing job. {@code parcel} is set when the errand is a letter to
	 * carry, sealed in a {@link ParcelItem}; {@code size} is the least size
	 * asked for, and {@code rare} marks a creature request.
	 */
	public record Errand(UUID asker, Item item, int count, long reward, VillageOrders.Trade trade,
						 long xp, long posted, boolean done, @Nullable ParcelItem.Address parcel,
						 float size, boolean rare) {
		/**
		 * The shorter forms give an errand with no parcel, no size and no rare mark.
		 */
		public Errand(UUID asker, Item item, int count, long reward, VillageOrders.Trade trade,
					  long xp, long posted, boolean done, @Nullable ParcelItem.Address parcel) {
			this(asker, item, count, reward, trade, xp, posted, done, parcel, 0.0F, false);
		}
		public Errand(UUID asker, Item item, int count, long reward, VillageOrders.Trade trade,
					  long xp, long posted) {
			this(asker, item, count, reward, trade, xp, posted, false, null);
		}
		public Errand(UUID asker, Item item, int count, long reward, VillageOrders.Trade trade,
					  long xp, long posted, boolean done) {
			this(asker, item, count, reward, trade, xp, posted, done, null);
		}

		/** The same errand, marked done. */
		public Errand over() {
			return new Errand(this.asker, this.item, this.count, this.reward, this.trade,
				this.xp, this.posted, true, this.parcel, this.size, this.rare);
		}

		/**
		 * Whether this stack fits the errand: the item, and at least the
		 * asked size when there is one.
		 */
		public boolean takes(ItemStack stack) {
			return stack.m_150930_(this.item)
				&& (this.size <= 0.0F || FishItem.getSize(stack) >= this.size);
		}

		/** The reward, leaned with {@link Market#priceFactor} like every payment. */
		public long rewardFor(Player player) {
			return Math.round(this.reward * Market.priceFactor(player));
		}

		/** Days left before the errand expires, never less than one. */
		public long daysLeft(long day) {
			// Clamped, so an errand on its last day, or one keep has not yet swept, still shows
			// one.
			return Math.max(1, this.posted + LASTS - day);
		}
	}

	/** Village → its errands. */
	private final Map<Long, List<Errand>> errands = new HashMap<>();

	/** Village → who the last errand was asked of, so the asking moves. */
	private final Map<Long, UUID> last = new HashMap<>();

	/** A resident with a given name, as last seen; saved so parcels can be addressed to them. */
	public record Resident(UUID id, String name, CivilianEntity.Look look) {}

	/**
	 * Village → its named residents. Only villages listed here can receive parcels.
	 */
	private final Map<Long, List<Resident>> residents = new HashMap<>();

	/** A parcel on the road: whom it is for and the day it was taken. */
	public record Carried(UUID toId, long day) {}

	/**
	 * Keyed by parcel id. An entry goes when the parcel is handed over, or after AWAITED days.
	 */
	private final Map<UUID, Carried> carried = new HashMap<>();

	public static VillageErrands of(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_()
			.m_164861_(VillageErrands::load, VillageErrands::new, NAME);
	}

	/** Peek without creating — for checks that must not dirty the save. */
	@Nullable
	public static VillageErrands peek(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_()
			.m_164858_(VillageErrands::load, NAME);
	}

	/** How many errands the village keeps going: two for a town, one otherwise. */
	public static int howMany(boolean town) {
		return town ? 2 : LEAST;
	}

	/** The trade an errand of a villager with this look belongs to, or null. */
	@Nullable
	public static VillageOrders.Trade tradeOf(CivilianEntity.Look look) {
		return switch (look) {
			case FARMER -> VillageOrders.Trade.FARMER;
			case FISHERMAN -> VillageOrders.Trade.FISHER;
			case OLD_MAN -> VillageOrders.Trade.HUNTER;
			case CRAFTSMAN -> VillageOrders.Trade.MINER;
			case YOUNG_WOMAN, TOWNSWOMAN -> VillageOrders.Trade.COOK;
			default -> null;
		};
	}

	/**
	 * A plain errand for a villager of this look: goods of their trade at a
	 * mark-up, or now and then bait or a lure for a fisherman. Null when
	 * there is nothing to ask for.
	 */
	@Nullable
	public static Errand draw(RandomSource random, Level level, UUID asker, CivilianEntity.Look look, long day) {
		VillageOrders.Trade trade = tradeOf(look);
		if (trade == null) {
			return null;
		}
		Item item;
		long xp;
		long worth;
		if (look == CivilianEntity.Look.FISHERMAN && random.m_188503_(TACKLE_ONE_IN) == 0) {
			boolean bait = random.m_188499_();
			item = bait ? CruiseItems.BAIT.get() : CruiseItems.SCENT_LURE.get();
			// Bait and lure are priced on the creature curve at their XP.
			xp = bait ? BAIT_XP : LURE_XP;
			worth = CreaturePrice.CURVE.base(xp);
			// Tackle counts toward the hunter's trade.
			trade = VillageOrders.Trade.HUNTER;
		}
		else {
			VillageOrders.Pick picked = VillageOrders.pick(random, level, trade);
			if (picked == null) {
				return null;
			}
			item = picked.item();
			worth = picked.worth();
			xp = picked.xp();
		}
		// One to three items, matching LEAST and MOST. Example: worth 10, count 2 and premium 1.6
		// give a reward of 32; XP 14 gives 2 × 14 × 0.5 = 14.
		int count = 1 + random.m_188503_(3);
		double premium = LEAST_PREMIUM + (MOST_PREMIUM - LEAST_PREMIUM) * random.m_188500_();
		return new Errand(asker, item, count,
			Math.max(1, Math.round(count * worth * premium)),
			trade, Math.max(1, Math.round(count * xp * 0.5)), day);
	}

	/** The size range of an item's fishing entries, or null when it is too narrow to ask for a size. */
	@Nullable
	public static float[] sizes(Item item) {
		float min = Float.MAX_VALUE;
		float max = 0;
		for (FishingEntry entry : FishPrice.entriesOf(item)) {
			min = Math.min(min, entry.minSize());
			max = Math.max(max, entry.maxSize());
		}
		// A range under one unit has no size worth asking for.
		return max > min && max - min >= 1.0F ? new float[]{min, max} : null;
	}

	/**
	 * A notable errand: a fisherman asks for one fish of at least a given
	 * size, an old man for a rarer creature. Null when nothing fits or the
	 * look asks for neither.
	 */
	@Nullable
	public static Errand remarkable(RandomSource random, Level level, UUID asker, CivilianEntity.Look look, long day) {
		// Rolled once up front, even when no errand results.
		double premium = CATCH_LEAST_PREMIUM + (CATCH_MOST_PREMIUM - CATCH_LEAST_PREMIUM) * random.m_188500_();
		if (look == CivilianEntity.Look.FISHERMAN) {
			Contract.Catalogue catalogue = VillageOrders.Trade.FISHER.catalogue(level);
			List<Item> kinds = new ArrayList<>();
			catalogue.goods().forEach((item, xp) -> {
				// Only the commoner half of the fisher's curve, and only kinds with a size range,
				// are asked for by size.
				if (sizes(item) != null && catalogue.curve().share(xp) <= 0.5) {
					kinds.add(item);
				}
			});
			if (kinds.isEmpty()) {
				return null;
			}
			Item kind = kinds.get(random.m_188503_(kinds.size()));
			// Never null here, since kinds holds only items with a range.
			float[] sizes = sizes(kind);
			// The asked size lies 60% to 85% of the way through the species' range, floored to a
			// whole unit. For sizes 20 to 40 and a roll of 0.5: 0.6 + 0.125 = 0.725, and 20 + 14.5
			// = 34.5, so 34 is asked. The 0.25 span is written here rather than taken from
			// SIZE_MOST.
			float size = (float) Math.floor(sizes[0] + (sizes[1] - sizes[0]) * (SIZE_LEAST + 0.25F * random.m_188501_()));
			ItemStack such = new ItemStack(kind);
			FishItem.setSize(such, size);
			return new Errand(asker, kind, 1,
				Math.max(1, Math.round(FishPrice.worth(such) * premium)),
				VillageOrders.Trade.FISHER,
				Math.max(1, Math.round(catalogue.goods().get(kind) * 0.5)),
				day, false, null, size, false);
		}
		if (look == CivilianEntity.Look.OLD_MAN) {
			List<Map.Entry<Item, Long>> kinds = new ArrayList<>();
			for (Map.Entry<Item, Long> creature : CreaturePrice.creatures().entrySet()) {
				double share = CreaturePrice.CURVE.share(creature.getValue());
				// Rarer than the commoner half, but not above RARE_MOST.
				if (share > 0.5 && share <= RARE_MOST) {
					kinds.add(creature);
				}
			}
			if (kinds.isEmpty()) {
				return null;
			}
			Map.Entry<Item, Long> kind = kinds.get(random.m_188503_(kinds.size()));
			return new Errand(asker, kind.getKey(), 1,
				Math.max(1, Math.round(CreaturePrice.CURVE.base(kind.getValue()) * premium)),
				VillageOrders.Trade.HUNTER,
				Math.max(1, Math.round(kind.getValue() * 0.5)), day, false, null, 0.0F, true);
		}
		return null;
	}

	/** The village's errands still standing. */
	public List<Errand> errands(long district) {
		return this.errands.getOrDefault(district, List.of()).stream()
			.filter(errand -> !errand.done()).toList();
	}

	/** The standing errand of one asker, if any. */
	@Nullable
	public Errand of(UUID asker) {
		for (List<Errand> asked : this.errands.values()) {
			for (Errand errand : asked) {
				if (errand.asker().equals(asker) && !errand.done()) {
					return errand;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps a village's board: drops expired errands, fills it up to
	 * {@link #howMany} with new ones, notes its residents, drops parcels
	 * waited on too long and tells everyone whether they are asking. Each
	 * change dirties the save.
	 */
	public void keep(ServerLevel level, long district, boolean town, List<CivilianEntity> people, long day) {
		List<Errand> asked = this.errands.computeIfAbsent(district, id -> new ArrayList<>());
		// An errand posted on day 10 stands through day 12 and goes on day 13.
		if (asked.removeIf(errand -> day >= errand.posted() + LASTS)) {
			this.m_77762_();
		}
		// Each pass either adds an asker, who then drops out of free, or breaks, so the loop ends.
		// The last asker is left out, so when only they are free the board stays short.
		while (asked.size() < howMany(town)) {
			// Anyone able to ask who has no errand yet and was not the last asker.
			List<CivilianEntity> free = new ArrayList<>();
			for (CivilianEntity one : people) {
				if (one.m_6084_() && !one.m_6162_() && tradeOf(one.look()) != null
					&& asked.stream().noneMatch(errand -> errand.asker().equals(one.m_20148_()))
					&& !one.m_20148_().equals(this.last.get(district))) {
					free.add(one);
				}
			}
			if (free.isEmpty()) {
				break;
			}
			CivilianEntity next = free.get(level.m_213780_().m_188503_(free.size()));
			// A parcel first, then a notable errand, each by chance, else a plain one.
			Errand errand = level.m_213780_().m_188503_(PARCEL_ONE_IN) == 0 ? parcel(level, district, next, day) : null;
			if (errand == null && level.m_213780_().m_188503_(CATCH_ONE_IN) == 0) {
				errand = remarkable(level.m_213780_(), level, next.m_20148_(), next.look(), day);
			}
			if (errand == null) {
				errand = draw(level.m_213780_(), level, next.m_20148_(), next.look(), day);
			}
			// Nothing could be drawn for this villager; stop rather than retry.
			if (errand == null) {
				break;
			}
			asked.add(errand);
			this.last.put(district, next.m_20148_());
			this.m_77762_();
		}
		List<Resident> here = new ArrayList<>();
		for (CivilianEntity one : people) {
			if (one.m_6084_() && !one.m_6162_() && tradeOf(one.look()) != null && !one.given().isEmpty()) {
				here.add(new Resident(one.m_20148_(), one.given(), one.look()));
			}
		}
		// Records compare by value, so the save is dirtied only when the list or its order
		// changes.
		if (!here.equals(this.residents.get(district))) {
			this.residents.put(district, here);
			this.m_77762_();
		}
		// Parcels not delivered in time are dropped.
		if (this.carried.values().removeIf(parcel -> day >= parcel.day() + AWAITED)) {
			this.m_77762_();
		}
		// Everyone shows whether they have an errand or a parcel coming.
		for (CivilianEntity one : people) {
			// Done errands do not count, since of skips them.
			one.setAsking(of(one.m_20148_()) != null || awaits(one.m_20148_()));
		}
	}

	/** Whether a parcel is on its way to this resident. */
	public boolean awaits(UUID id) {
		for (Carried parcel : this.carried.values()) {
			if (parcel.toId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** The residents of a village as last seen. */
	public List<Resident> residents(long district) {
		return List.copyOf(this.residents.getOrDefault(district, List.of()));
	}

	/** Records the residents of a village. */
	public void note(long district, List<Resident> people) {
		this.residents.put(district, new ArrayList<>(people));
		this.m_77762_();
	}

	/**
	 * A parcel errand addressed to a random resident of a known village
	 * within {@link #PARCEL_REACH}, or null when there is none.
	 */
	@Nullable
	public Errand parcel(ServerLevel level, long district, CivilianEntity asker, long day) {
		// Peeked, so drawing a parcel never creates the known-village save.
		KnownVillages known = KnownVillages.peek(level);
		KnownVillages.Village home = known == null ? null : known.get(district);
		if (home == null) {
			return null;
		}
		List<KnownVillages.Village> near = new ArrayList<>();
		for (Map.Entry<Long, List<Resident>> entry : this.residents.entrySet()) {
			KnownVillages.Village there = known.get(entry.getKey());
			// Squared distances are compared to skip the root. Only villages with noted residents
			// that are neither dead nor home count, so the resident pick below never sees an empty
			// list.
			if (entry.getKey() != district && !entry.getValue().isEmpty() && there != null && !there.dead()
				&& there.square().m_123331_(home.square()) <= (double) PARCEL_REACH * PARCEL_REACH) {
				near.add(there);
			}
		}
		if (near.isEmpty()) {
			return null;
		}
		// Sorted so the pick does not depend on map order.
		near.sort(Comparator.comparingLong(KnownVillages.Village::id));
		KnownVillages.Village there = near.get(level.m_213780_().m_188503_(near.size()));
		List<Resident> people = this.residents.get(there.id());
		Resident whom = people.get(level.m_213780_().m_188503_(people.size()));
		long reward = parcelPay(Math.sqrt(there.square().m_123331_(home.square())));
		ParcelItem.Address address = new ParcelItem.Address(UUID.randomUUID(), district, there.id(),
			whom.id(), whom.name(), whom.look(), VillageNames.name(level, there.id()), there.square(), reward);
		VillageOrders.Trade trade = tradeOf(asker.look());
		return new Errand(asker.m_20148_(), CruiseItems.PARCEL.get(), 1, reward,
			trade == null ? VillageOrders.Trade.FARMER : trade, 0, day, false, address);
	}

	/**
	 * Put an errand on a village's board by hand, deterministic where
	 * {@link #keep} rolls.
	 */
	public void post(long district, Errand errand) {
		this.errands.computeIfAbsent(district, id -> new ArrayList<>()).add(errand);
		// Noted as the last asker, so keep will not pick them next.
		this.last.put(district, errand.asker());
		this.m_77762_();
	}

	/** The village is forgotten: its errands, last asker and residents go. */
	public void forget(long district) {
		// The single bars evaluate all three removals; with short-circuit ors the later maps would
		// keep the village once an earlier one had it. Parcels already on the road are kept.
		if ((this.errands.remove(district) != null
			| this.last.remove(district) != null
			| this.residents.remove(district) != null)) {
			this.m_77762_();
		}
	}

	/** Closes every open errand of this asker. */
	public void gone(UUID asker) {
		for (List<Errand> asked : this.errands.values()) {
			for (int i = 0; i < asked.size(); i++) {
				Errand errand = asked.get(i);
				if (errand.asker().equals(asker) && !errand.done()) {
					// Closed errands stay in the list and keep their place toward howMany until
					// they expire after LASTS days; only then does keep post a new one.
					asked.set(i, errand.over());
					this.m_77762_();
				}
			}
		}
	}

	/** Whoever has died will not be asking anything of anyone. */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof CivilianEntity civilian
			&& civilian.m_9236_() instanceof ServerLevel level) {
			// Peeked, so a civilian's death never creates this save.
			VillageErrands errands = peek(level);
			if (errands != null) {
				errands.gone(civilian.m_20148_());
			}
		}
	}

	/**
	 * Hand over the goods for the asker's errand and collect: the reward,
	 * the trade's XP and the village's trust.
	 */
	public VillageOrders.Delivery deliver(ServerPlayer player, CivilianEntity asker) {
		ServerLevel level = player.m_284548_();
		// The village is found from the asker's home, or from where they stand when they have
		// none.
		Long district = VillageCrimes.village(level, asker.home() != null ? asker.home() : asker.m_20183_());
		if (district != null
			&& VillageCrimes.of(level).refuses(district, player.m_20148_(), CruiseClock.time(level))) {
			return VillageOrders.Delivery.CLOSED;
		}
		Errand errand = of(asker.m_20148_());
		// A parcel errand is taken, not delivered.
		if (errand == null || errand.parcel() != null) {
			return VillageOrders.Delivery.TAKEN;
		}
		// Every matching stack in the inventory counts.
		Inventory inventory = player.m_150109_();
		List<Integer> slots = new ArrayList<>();
		int carried = 0;
		for (int slot = 0; slot < inventory.m_6643_(); slot++) {
			if (errand.takes(inventory.m_8020_(slot))) {
				slots.add(slot);
				carried += inventory.m_8020_(slot).m_41613_();
			}
		}
		if (carried < errand.count()) {
			return VillageOrders.Delivery.SHORT;
		}
		// The price factor applies at hand-in, not when the errand was posted.
		long reward = errand.rewardFor(player);
		if (AkumaCurrency.getRoom(player, Currency.BELLY) < reward) {
			return VillageOrders.Delivery.NO_ROOM;
		}
		// Payment comes before the goods are taken, so a refused payment leaves the inventory as
		// it was.
		if (!AkumaCurrency.give(player, Currency.BELLY, reward)) {
			return VillageOrders.Delivery.REFUSED;
		}
		// The least worth goes first.
		slots.sort(Comparator.comparingLong(
			slot -> errand.trade().worth(level, inventory.m_8020_(slot))));
		int owed = errand.count();
		for (int slot : slots) {
			ItemStack stack = inventory.m_8020_(slot);
			int taken = Math.min(owed, stack.m_41613_());
			stack.m_41774_(taken);
			owed -= taken;
			// Carried is at least count here, so owed always reaches zero.
			if (owed == 0) {
				break;
			}
		}
		inventory.m_6596_();
		this.gone(asker.m_20148_());
		asker.setAsking(false);
		AkumaProfessions.addXp(player, errand.trade().profession(), errand.xp());
		Market.earnXp(player, reward);
		if (district != null) {
			VillageHolds.of(level).trusted(level, district, player.m_20148_());
		}
		return VillageOrders.Delivery.DONE;
	}

	/** What came of taking a parcel errand. */
	public enum Taking {
		GIVEN, NO_ROOM, CLOSED, NONE
	}

	/** Gives the player the asker's parcel to carry. */
	public Taking take(ServerPlayer player, CivilianEntity asker) {
		Errand errand = of(asker.m_20148_());
		if (errand == null || errand.parcel() == null) {
			return Taking.NONE;
		}
		ServerLevel level = player.m_284548_();
		Long district = VillageCrimes.village(level, asker.home() != null ? asker.home() : asker.m_20183_());
		if (district != null
			&& VillageCrimes.of(level).refuses(district, player.m_20148_(), CruiseClock.time(level))) {
			return Taking.CLOSED;
		}
		// A negative free slot means there is no empty slot, so the parcel is only handed out when
		// it fits whole.
		if (player.m_150109_().m_36062_() < 0) {
			return Taking.NO_ROOM;
		}
		player.m_150109_().m_36054_(ParcelItem.make(errand.item(), errand.parcel()));
		// No reward yet: that comes when the parcel is handed over.
		this.gone(asker.m_20148_());
		// The asker may also be awaiting a parcel, so the mark is reset from that.
		asker.setAsking(awaits(asker.m_20148_()));
		this.carried.put(errand.parcel().id(), new Carried(errand.parcel().toId(), CruiseClock.day(level)));
		this.m_77762_();
		return Taking.GIVEN;
	}

	/**
	 * Hand a carried parcel to its addressee, or to the mayor of the village
	 * it is addressed to when the addressee is no longer listed there, and
	 * collect the reward. Null when nothing carried is for this one.
	 */
	@Nullable
	public VillageOrders.Delivery hand(ServerPlayer player, CivilianEntity taker) {
		ServerLevel level = player.m_284548_();
		Inventory inventory = player.m_150109_();
		KnownVillages.Village here = KnownVillages.at(level,
			taker.home() != null ? taker.home() : taker.m_20183_());
		// Only the first fitting parcel is handed over per call, in slot order.
		for (int slot = 0; slot < inventory.m_6643_(); slot++) {
			ItemStack stack = inventory.m_8020_(slot);
			ParcelItem.Address address = ParcelItem.address(stack);
			if (address == null) {
				continue;
			}
			boolean his = address.toId().equals(taker.m_20148_());
			// The mayor takes it only in the addressed village, and only when the addressee is no
			// longer among its noted residents.
			boolean forHim = taker.isMayor() && here != null && here.id() == address.to()
				&& this.residents.getOrDefault(address.to(), List.of()).stream()
					.noneMatch(one -> one.id().equals(address.toId()));
			if (!his && !forHim) {
				continue;
			}
			if (here != null
				&& VillageCrimes.of(level).refuses(here.id(), player.m_20148_(), CruiseClock.time(level))) {
				return VillageOrders.Delivery.CLOSED;
			}
			long reward = Math.round(address.reward() * Market.priceFactor(player));
			if (AkumaCurrency.getRoom(player, Currency.BELLY) < reward) {
				return VillageOrders.Delivery.NO_ROOM;
			}
			if (!AkumaCurrency.give(player, Currency.BELLY, reward)) {
				return VillageOrders.Delivery.REFUSED;
			}
			stack.m_41774_(1);
			inventory.m_6596_();
			// The reward is paid from the address in the item, whether or not the parcel is still
			// listed as carried.
			if (this.carried.remove(address.id()) != null) {
				this.m_77762_();
			}
			taker.setAsking(of(taker.m_20148_()) != null || awaits(taker.m_20148_()));
			Market.earnXp(player, reward);
			// Trust goes to the sending village, while the closed check above is made against the
			// receiving one.
			VillageHolds.of(level).trusted(level, address.from(), player.m_20148_());
			return VillageOrders.Delivery.DONE;
		}
		return null;
	}

	/** How many of the errand's items the player carries — for showing the count. */
	public static int carried(Player player, Errand errand) {
		int carried = 0;
		for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
			ItemStack stack = player.m_150109_().m_8020_(slot);
			carried += errand.takes(stack) ? stack.m_41613_() : 0;
		}
		return carried;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		this.errands.forEach((district, asked) -> {
			for (Errand errand : asked) {
				CompoundTag one = new CompoundTag();
				one.m_128356_("Village", district);
				one.m_128362_("Asker", errand.asker());
				one.m_128359_("Item", BuiltInRegistries.f_257033_.m_7981_(errand.item()).toString());
				one.m_128405_("Count", errand.count());
				one.m_128356_("Reward", errand.reward());
				one.m_128359_("Trade", errand.trade().name());
				one.m_128356_("Xp", errand.xp());
				one.m_128356_("Posted", errand.posted());
				one.m_128379_("Done", errand.done());
				// Size and Rare are written for every errand. Missing keys read back as 0 and
				// false, which means a plain errand.
				one.m_128350_("Size", errand.size());
				one.m_128379_("Rare", errand.rare());
				if (errand.parcel() != null) {
					// The address is stored as the parcel item's own tag and read back through
					// ParcelItem, so its fields are laid out there.
					one.m_128365_("Parcel", ParcelItem.make(errand.item(), errand.parcel()).m_41784_());
				}
				list.add(one);
			}
		});
		tag.m_128365_("Errands", list);
		ListTag lasts = new ListTag();
		this.last.forEach((district, asker) -> {
			CompoundTag one = new CompoundTag();
			one.m_128356_("Village", district);
			one.m_128362_("Asker", asker);
			lasts.add(one);
		});
		tag.m_128365_("Last", lasts);
		ListTag lived = new ListTag();
		this.residents.forEach((district, people) -> {
			for (Resident resident : people) {
				CompoundTag one = new CompoundTag();
				one.m_128356_("Village", district);
				one.m_128362_("Id", resident.id());
				one.m_128359_("Name", resident.name());
				one.m_128359_("Look", resident.look().name());
				lived.add(one);
			}
		});
		tag.m_128365_("Residents", lived);
		ListTag onTheWay = new ListTag();
		this.carried.forEach((id, parcel) -> {
			CompoundTag one = new CompoundTag();
			one.m_128362_("Parcel", id);
			one.m_128362_("To", parcel.toId());
			one.m_128356_("Day", parcel.day());
			onTheWay.add(one);
		});
		tag.m_128365_("Carried", onTheWay);
		return tag;
	}

	public static VillageErrands load(CompoundTag tag) {
		VillageErrands errands = new VillageErrands();
		// 10 is the compound tag type; a list of any other type reads as empty.
		ListTag list = tag.m_128437_("Errands", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag one = list.m_128728_(i);
			Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(one.m_128461_("Item")));
			VillageOrders.Trade trade;
			try {
				trade = VillageOrders.Trade.valueOf(one.m_128461_("Trade"));
			}
			catch (IllegalArgumentException unknown) {
				continue;
			}
			// An item id missing from the registry resolves to air. Such errands are dropped, as
			// are errands with an unknown trade.
			if (item == Items.f_41852_) {
				continue;
			}
			// A parcel's address is read back from its saved item tag; an unreadable one drops the errand.
			ParcelItem.Address parcel = null;
			if (one.m_128425_("Parcel", 10)) {
				ItemStack written = new ItemStack(item);
				written.m_41751_(one.m_128469_("Parcel"));
				parcel = ParcelItem.address(written);
				if (parcel == null) {
					continue;
				}
			}
			errands.errands.computeIfAbsent(one.m_128454_("Village"), id -> new ArrayList<>())
				.add(new Errand(one.m_128342_("Asker"), item, one.m_128451_("Count"),
					one.m_128454_("Reward"), trade, one.m_128454_("Xp"), one.m_128454_("Posted"),
					one.m_128471_("Done"), parcel, one.m_128457_("Size"), one.m_128471_("Rare")));
		}
		ListTag lasts = tag.m_128437_("Last", 10);
		for (int i = 0; i < lasts.size(); i++) {
			errands.last.put(lasts.m_128728_(i).m_128454_("Village"), lasts.m_128728_(i).m_128342_("Asker"));
		}
		ListTag lived = tag.m_128437_("Residents", 10);
		for (int i = 0; i < lived.size(); i++) {
			CompoundTag one = lived.m_128728_(i);
			try {
				errands.residents.computeIfAbsent(one.m_128454_("Village"), id -> new ArrayList<>())
					.add(new Resident(one.m_128342_("Id"), one.m_128461_("Name"),
						CivilianEntity.Look.valueOf(one.m_128461_("Look"))));
			}
			catch (IllegalArgumentException unknown) {
				// An unknown look: the resident is skipped.
			}
		}
		ListTag onTheWay = tag.m_128437_("Carried", 10);
		for (int i = 0; i < onTheWay.size(); i++) {
			CompoundTag one = onTheWay.m_128728_(i);
			errands.carried.put(one.m_128342_("Parcel"), new Carried(one.m_128342_("To"), one.m_128454_("Day")));
		}
		return errands;
	}
}
