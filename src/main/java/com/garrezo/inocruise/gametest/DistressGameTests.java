/*
 * Game tests for the ship in distress, run on a server level that both tests share. The first test
 * drives the repair rules directly: event timing, what each item counts for, deliveries and their
 * pay, the bonus and module each helper earns, the loot handed from her hold, the dues kept for
 * absent helpers, and the repair window packet. The second test plays a whole event: it floods an
 * ocean patch, starts and ticks the event, and delivers through the packet handler. It then checks
 * the rebuilt ship and the hand-over of dues, lets her sail, and starts another ship that is left
 * to sink. The static helpers that build and inspect the sea are used by both tests. Running
 * distress events are server-wide state, so they are stopped before and after each use.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.distress.RepairDues;
import com.garrezo.inocruise.distress.ShipCaptainEntity;
import com.garrezo.inocruise.distress.ShipRepair;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.DistressPackets;
import com.garrezo.inocruise.seaevents.WreckEvent;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Game tests of the ship in distress: the rules of her repair, what helpers are paid and owed, and one
 * ship brought down in the sea, repaired, sailed away, and another left to sink.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class DistressGameTests {
	/**
	 * Given to the GameTest annotation of both tests; the holder turns class prefixes off, so the
	 * name is used as written.
	 */
	private static final String FLOOR = "empty";
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Only static tests and helpers live here, so the class is never instantiated.
	 */
	private DistressGameTests() { }

	private static void clear(final ServerLevel level) {
		// The running list is copied before anything is stopped, so stopping events does not
		// change the list being walked.
		List.copyOf(AkumaWorldEvents.running(level.m_7654_(), DistressEvent.INSTANCE))
				.forEach(old -> AkumaWorldEvents.stop(level.m_7654_(), old.id()));
	}

	/**
	 * Floods each column of the box: a stone floor three layers below its bottom, then water up to
	 * the surface value and air above it, from two layers below the bottom upward.
	 */
	static void sea(final ServerLevel level, final BoundingBox box) {
		final int surface = level.m_5736_() - 1;
		for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
			for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
				level.m_7731_(new BlockPos(x, box.m_162396_() - 3, z), Blocks.f_50069_.m_49966_(), 2);
				// The higher of the box top and the column's world-surface height is cleared, so
				// terrain rising above the box is removed as well.
				final int top = Math.max(box.m_162400_(), level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z));
				for (int y = box.m_162396_() - 2; y <= top; y++) {
					level.m_7731_(new BlockPos(x, y, z),
							y <= surface ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}
	}

	/**
	 * Adds the items in stacks no larger than the item's per-stack cap. With a cap of 64, a count
	 * of 100 goes in as 64 and then 36. A count of zero or less adds nothing.
	 */
	private static void carry(final ServerPlayer player, final Item item, final int count) {
		final Inventory inventory = player.m_150109_();
		int left = count;
		while (left > 0) {
			final int some = Math.min(left, item.m_41459_());
			inventory.m_36054_(new ItemStack(item, some));
			left -= some;
		}
	}

	private static int carried(final ServerPlayer player, final Item item) {
		// Counts the item across the whole inventory, so stacks split by carry are added back
		// together.
		return player.m_150109_().m_18947_(item);
	}

	/** The height of the highest block that is not air in the box, or one below the box if all is air. */
	static int top(final ServerLevel level, final BoundingBox box) {
		// Scans layers from the top down and returns the first layer that holds any non-air block.
		// The first find is therefore the highest one.
		for (int y = box.m_162400_(); y >= box.m_162396_(); y--) {
			for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
				for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
					if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
						return y;
					}
				}
			}
		}
		// An all-air box reports one below its bottom, so it compares lower than any filled box.
		return box.m_162396_() - 1;
	}

	/** The containers in the box that hold something. */
	static int loaded(final ServerLevel level, final BoundingBox box) {
		// Counts block entities that are Containers and not empty. The ship tests expect zero for
		// both the wreck and the rebuilt ship.
		int loaded = 0;
		for (final BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
				box.m_162399_(), box.m_162400_(), box.m_162401_())) {
			if (level.m_7702_(pos) instanceof final Container container && !container.m_7983_()) {
				loaded++;
			}
		}
		return loaded;
	}

	/** The first block in the box that is neither water below the surface nor air above it, or "" if none. */
	static String whatIsLeft(final ServerLevel level, final BoundingBox box) {
		// Uses the same surface split as sea(), so a region that sea() filled and the ship then
		// left reads as restored.
		final int surface = level.m_5736_() - 1;
		for (final BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
				box.m_162399_(), box.m_162400_(), box.m_162401_())) {
			// At or below the surface the expected block is water; above it the expected block is
			// air.
			final boolean back = pos.m_123342_() <= surface
					? level.m_8055_(pos).m_60713_(Blocks.f_49990_)
					: level.m_8055_(pos).m_60795_();
			if (!back) {
				// The first stray block is returned with its position. Callers join two results
				// and need the joined string to be empty.
				return level.m_8055_(pos) + " at " + pos.m_123344_();
			}
		}
		return "";
	}

	// ------------------------------------------------------------------------------------------------
	// The rules of the ship in distress: her timing, the captain's list and what counts for it, the
	// deliveries and bonuses, the modules and the share of her hold a helper is handed, what is kept
	// for one who is away, and the repair window's packet.
	// ------------------------------------------------------------------------------------------------
	@GameTest(m_177046_ = FLOOR)
	public static void theRepairsRules(final GameTestHelper helper) {
		final ServerLevel level = helper.m_177100_();

		// ── The ship in distress is an event ───────────────────────────────────────────────────────────
		helper.m_246336_(AkumaWorldEvents.type(DistressEvent.ID).isPresent(),
				"the ship in distress is no world event");
		// 8 to 12 days between ships and a 24-hour stay are the values the tick bounds below rely
		// on.
		helper.m_246336_(CruiseConfig.DISTRESS.get() && CruiseConfig.DISTRESS_LEAST_DAYS.get() == 8
						&& CruiseConfig.DISTRESS_MOST_DAYS.get() == 12 && CruiseConfig.DISTRESS_STAY_HOURS.get() == 24,
				"a ship in distress does not come every 8 to 12 days for a day");
		// Fifty random delays must each fall between 192 000 and 288 000 ticks, that is 8 × 24 000
		// and 12 × 24 000.
		for (int i = 0; i < 50; i++) {
			final long delay = DistressEvent.INSTANCE.nextStartDelay(level.f_46441_);
			helper.m_246336_(delay >= 192_000L && delay <= 288_000L, "the next ship in distress is in " + delay + " ticks");
		}
		// 24 000 ticks is one day, matching the 24-hour stay.
		helper.m_246336_(DistressEvent.INSTANCE.duration(level.f_46441_) == 24_000L,
				"she sinks after " + DistressEvent.INSTANCE.duration(level.f_46441_));

		// ── The bill: what she lacks, what a unit of it is paid, and what the whole bill is worth ──────
		final ShipRepair.Need planks = ShipRepair.Need.PLANKS;
		final ShipRepair.Need wool = ShipRepair.Need.WOOL;
		final ShipRepair.Need iron = ShipRepair.Need.IRON;
		// The list is worth 192 × 2 + 48 × 6 + 32 × 20 = 384 + 288 + 640 = 1312 Belly.
		helper.m_246336_(planks.wanted() == 192 && planks.pay() == 2
						&& wool.wanted() == 48 && wool.pay() == 6
						&& iron.wanted() == 32 && iron.pay() == 20
						&& ShipRepair.listPay() == 192L * 2 + 48L * 6 + 32L * 20,
				"the captain's list is not 192 planks, 48 wool and 32 iron ingots, for 1 312 Belly");
		helper.m_246336_(iron.pay() < 30L,
				"an iron ingot is paid " + iron.pay() + ", as much as the base mod's traders sell one for");
		// The message calls the first two stacks planks, which count one unit each, and the next
		// two logs, which count four each. The other items and the empty stack count none.
		helper.m_246336_(planks.units(new ItemStack(Items.f_42647_)) == 1
						&& planks.units(new ItemStack(Items.f_271154_)) == 1
						&& planks.units(new ItemStack(Items.f_41837_)) == 4
						&& planks.units(new ItemStack(Items.f_41846_)) == 4
						&& planks.units(new ItemStack(Items.f_42398_)) == 0
						&& planks.units(new ItemStack(Items.f_41870_)) == 0
						&& planks.units(ItemStack.f_41583_) == 0,
				"a plank is not one, or a log not four");
		// The Adam's, the Kuuigosu's and the Burning Tree's wood is no timber for her; a fruit tree's is.
		helper.m_246336_(planks.units(new ItemStack(CruiseBlocks.ADAM_WOOD.planks().get())) == 0
						&& planks.units(new ItemStack(CruiseBlocks.ADAM_WOOD.log().get())) == 0
						&& planks.units(new ItemStack(CruiseBlocks.KUUIGOSU_WOOD.planks().get())) == 0
						&& planks.units(new ItemStack(CruiseBlocks.BURNING_WOOD.strippedLog().get())) == 0
						&& planks.units(new ItemStack(CruiseBlocks.RED_FRUIT_WOOD.planks().get())) == 1
						&& planks.units(new ItemStack(CruiseBlocks.PALM_WOOD.log().get())) == 4,
				"the Adam's, the Kuuigosu's or the Burning Tree's wood is taken for timber, or a fruit tree's is not");
		helper.m_246336_(wool.units(new ItemStack(Items.f_41870_)) == 1
						&& wool.units(new ItemStack(Items.f_41937_)) == 1
						&& wool.units(new ItemStack(Items.f_42130_)) == 0
						&& wool.units(new ItemStack(Items.f_42647_)) == 0,
				"wool of any colour is not wool");
		helper.m_246336_(iron.units(new ItemStack(Items.f_42416_)) == 1
						&& iron.units(new ItemStack(Items.f_151050_)) == 0
						&& iron.units(new ItemStack(Items.f_41913_)) == 0
						&& iron.units(new ItemStack(Items.f_42417_)) == 0,
				"an iron ingot alone is not iron");

		// ── One repair carried to the end, by two helpers ──────────────────────────────────────────────
		final BlockPos pos = new BlockPos(180_000, 100, 180_000);
		// Stops leftover distress events, so the event checked here is the only one running.
		clear(level);
		// No tick has run, so the ship is expected to be unplaced and unrepaired, with no delivery
		// recorded.
		final WorldEvent event = AkumaWorldEvents.startAt(level, DistressEvent.INSTANCE, pos,
				DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SHORE, pos, Rotation.NONE),
						ShipHouse.CRIMSON)).orElseThrow();
		// The finally block stops the event even when a check throws, so the events started later
		// in the method begin clean.
		try {
			helper.m_246336_(!DistressEvent.isPlaced(event) && !DistressEvent.isRepaired(event)
							&& DistressEvent.house(event) == ShipHouse.CRIMSON
							&& ShipRepair.progress(event) == 0D && ShipRepair.foremost(event) == null,
					"a ship that has not come down is not as she was told");

			final ServerPlayer first = ConcertGameTests.player(helper, pos);
			carry(first, Items.f_42647_, 100);
			carry(first, Items.f_41839_, 30);
			carry(first, Items.f_41870_, 20);
			carry(first, Items.f_42416_, 40);
			carry(first, Items.f_151050_, 5);
			// The carried totals are, in order, planks, wool and iron. 100 planks plus 30 logs × 4
			// makes 220 plank units. There are 20 wool and 40 ingots, and the 5 other items count
			// nothing.
			final int[] has = ShipRepair.carried(first.m_150109_());
			helper.m_246336_(has[0] == 220 && has[1] == 20 && has[2] == 40,
					"he carries " + has[0] + " planks, " + has[1] + " wool, " + has[2] + " iron");

			// take() stops at what she lacks: 192 of the 220 plank units, all 20 wool and 32 of
			// the 40 ingots. Pay is 384 + 120 + 640 = 1144 Belly.
			final ShipRepair.Delivery delivery = ShipRepair.take(event, first.m_150109_());
			helper.m_246336_(delivery.units()[0] == 192 && delivery.units()[1] == 20 && delivery.units()[2] == 32
							&& delivery.pay() == 192L * 2 + 20D * 6 + 32D * 20,
					"his delivery is of " + delivery.units()[0] + ", " + delivery.units()[1] + ", "
							+ delivery.units()[2] + ", paid " + delivery.pay());
			// The 100 planks go first and 23 logs cover the other 92 units, leaving 7 logs. 40 −
			// 32 leaves 8 ingots, and the 5 other items are untouched.
			helper.m_246336_(carried(first, Items.f_42647_) == 0 && carried(first, Items.f_41839_) == 7
							&& carried(first, Items.f_41870_) == 0 && carried(first, Items.f_42416_) == 8
							&& carried(first, Items.f_151050_) == 5,
					"after it he carries " + carried(first, Items.f_41839_) + " logs and "
							+ carried(first, Items.f_42416_) + " ingots");

			ShipRepair.record(event, first.m_20148_(), "First", delivery);
			// take() alone records nothing; record() does. Afterwards wool lacks 48 − 20 = 28, and
			// progress is the paid share of the list, 1144 / 1312.
			helper.m_246336_(ShipRepair.delivered(event, planks) == 192 && ShipRepair.lacking(event, wool) == 28
							&& ShipRepair.lacking(event, iron) == 0 && !ShipRepair.done(event)
							&& Math.abs(ShipRepair.progress(event) - 1144D / 1312) < 1.0E-9,
					"after the first delivery the repair is at " + ShipRepair.progress(event));
			// What is taken the second time is nothing: the planks she lacks no more are not gathered.
			helper.m_246336_(ShipRepair.take(event, first.m_150109_()).isEmpty()
							&& carried(first, Items.f_41839_) == 7,
					"what she lacks no more was taken all the same");

			final ServerPlayer second = ConcertGameTests.player(helper, pos);
			carry(second, Items.f_41937_, 30);
			// 28 of the 30 wool are taken, for 28 × 6 = 168 Belly. That brings the total to 1312,
			// so progress reaches exactly 1.
			final ShipRepair.Delivery rest = ShipRepair.take(event, second.m_150109_());
			ShipRepair.record(event, second.m_20148_(), "Second", rest);
			helper.m_246336_(rest.units()[1] == 28 && rest.pay() == 28D * 6
							&& carried(second, Items.f_41937_) == 2 && ShipRepair.done(event)
							&& ShipRepair.progress(event) == 1D,
					"the last wool: " + rest.units()[1] + " taken, " + carried(second, Items.f_41937_) + " kept");

			// Helpers are listed with their delivered Belly, 1144 and 168. The foremost is the one
			// with the larger value. An id that never delivered reads 0.
			final List<ShipRepair.Helper> helpers = ShipRepair.helpers(event);
			helper.m_246336_(helpers.size() == 2
							&& helpers.get(0).id().equals(first.m_20148_()) && helpers.get(0).value() == 192L * 2 + 20L * 6 + 32L * 20
							&& helpers.get(1).value() == 28L * 6
							&& ShipRepair.foremost(event).name().equals("First")
							&& ShipRepair.delivered(event, second.m_20148_()) == 28 * 6
							&& ShipRepair.delivered(event, UUID.randomUUID()) == 0,
					"those who helped are " + helpers);
			// each helper's bonus follows what he delivered
			final long bonuses = ShipRepair.bonus(event, helpers.get(0)) + ShipRepair.bonus(event, helpers.get(1));
			// 572 is half of 1144 and 84 is half of 168, so the bonuses add up to 656, half of the
			// list's 1312.
			helper.m_246336_(ShipRepair.bonus(event, helpers.get(0)) == 572L
							&& ShipRepair.bonus(event, helpers.get(1)) == 84L
							&& bonuses == 656L,
					"the bonus is split " + ShipRepair.bonus(event, helpers.get(0)) + " and "
							+ ShipRepair.bonus(event, helpers.get(1)));
		} finally {
			AkumaWorldEvents.stop(level.m_7654_(), event.id());
		}

		// ── A log worth more planks than she lacks counts only for what she lacks ───────────────────────
		final WorldEvent nearly = AkumaWorldEvents.startAt(level, DistressEvent.INSTANCE, pos,
				DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, pos, Rotation.NONE),
						ShipHouse.LAGOON)).orElseThrow();
		try {
			// A recorded delivery of 190 planks, all the wool and all the iron, worth 380 + 288 +
			// 640 = 1308, leaves her two planks short.
			ShipRepair.record(nearly, UUID.randomUUID(), "Before", new ShipRepair.Delivery(new int[]{190, 48, 32}, 1308L));

			final ServerPlayer last = ConcertGameTests.player(helper, pos);
			carry(last, Items.f_41837_, 3);
			// One of the three logs is used up for the 2 lacking units and paid 2 × 2 = 4. The
			// other two plank units in that log earn nothing, and two logs stay with the player.
			final ShipRepair.Delivery two = ShipRepair.take(nearly, last.m_150109_());
			helper.m_246336_(two.units()[0] == 2 && two.pay() == 4L && carried(last, Items.f_41837_) == 2,
					"a log for two planks lacking: " + two.units()[0] + " counted, "
							+ carried(last, Items.f_41837_) + " logs kept");
		} finally {
			AkumaWorldEvents.stop(level.m_7654_(), nearly.id());
		}

		// ── The module a captain gives ─────────────────────────────────────────────────────────────────
		// Never a plain sail or a burst, and a Master's Sail about one time in ten.
		final RandomSource random = RandomSource.m_216335_(506L);
		int masters = 0;
		for (int i = 0; i < 4000; i++) {
			final ItemStack module = ShipRepair.module(random);
			helper.m_246336_(ShipRepair.isReward(module)
							&& !module.m_150930_(CruiseItems.module(HullModule.SAIL))
							&& !module.m_150930_(CruiseItems.module(HullModule.BURST)),
					"a captain gives " + module);
			masters += module.m_150930_(CruiseItems.module(HullModule.MASTER_SAIL)) ? 1 : 0;
		}
		// One in ten of 4000 draws is 400, and the accepted range is 320 to 480.
		helper.m_246336_(masters > 400 * 0.8 && masters < 400 * 1.2,
				masters + " Master's Sails in 4000 modules, not one in ten");

		// ── Her hold is shared among those who helped, by what each brought her ─────────────────────────
		final List<Contract.Catalogue> trades = ShipCargo.trades(level);
		// 1640 equals the list's 1312 × 1.25.
		helper.m_246336_(ShipRepair.holdWorth() == 1640L,
				"a whole hold is worth " + ShipRepair.holdWorth() + " Belly, not 1640");
		final Item rumor = CruiseItems.tornMap(TreasureHunts.Grade.RUMOR);
		final Item old = CruiseItems.tornMap(TreasureHunts.Grade.OLD);
		// each row: the share of the hold, and whether it goes to the one who delivered most
		final double[][] shares = {{1.0, 1}, {0.5, 0}, {0.1, 0}};
		for (final double[] one : shares) {
			final double share = one[0];
			final boolean first = one[1] > 0;
			final int rounds = 2000;
			long worth = 0;
			int rumors = 0, olds = 0, boxes = 0, most = 0, twice = 0;
			for (int i = 0; i < rounds; i++) {
				final List<ItemStack> loot = ShipRepair.loot(trades, share, first, random);
				int goods = 0;
				// A round counts toward twice when its loot holds two stacks of the same item.
				twice += loot.stream().map(ItemStack::m_41720_).distinct().count() < loot.size() ? 1 : 0;
				for (final ItemStack stack : loot) {
					helper.m_246336_(!stack.m_41619_() && stack.m_41613_() <= stack.m_41741_(),
							"the captain hands " + stack);
					if (stack.m_150930_(rumor)) { rumors++; continue; }
					if (stack.m_150930_(old)) { olds++; continue; }
					// Stacks whose registry key is in the mineminenomi namespace with a name
					// ending in _box are counted as Devil Fruit boxes.
					if (ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_()
							.endsWith("_box")
							&& ForgeRegistries.ITEMS.getKey(stack.m_41720_())
							.m_135827_().equals("mineminenomi")) { boxes++; continue; }
					// Every other stack must be a good of some trade catalogue. Its worth is that
					// catalogue's worth for the item, at least 1 per item.
					final Contract.Catalogue of = trades.stream()
							.filter(trade -> trade.goods().containsKey(stack.m_41720_())).findFirst().orElse(null);
					helper.m_246336_(of != null, "the captain hands " + stack + ", which is no trade's good");
					worth += stack.m_41613_() * Math.max(1L, of.worth().applyAsLong(stack.m_41720_()));
					goods++;
				}
				helper.m_246336_(goods >= 1 && goods <= 12, goods + " goods for a share of " + share);
				most = Math.max(most, loot.size());
			}
			// The aim is 1640, 820 or 164 Belly for shares 1.0, 0.5 and 0.1. The mean must lie
			// between 0.8 and 1.25 times the aim, for example 1312 to 2050 for a whole share.
			final double mean = (double) worth / rounds;
			final double aim = ShipRepair.holdWorth() * share;
			LOGGER.info("[distress] a share of {}: goods worth {} Belly on average (aim {}), {} rumor maps, {} old ones, {} boxes in {} repairs, {} stacks at the most",
					share, Math.round(mean), Math.round(aim), rumors, olds, boxes, rounds, most);
			helper.m_246336_(mean > aim * 0.8 && mean < aim * 1.25,
					"a share of " + share + " is handed goods worth " + Math.round(mean) + " Belly, not about " + Math.round(aim));
			// A rumor map comes with twice the share's chance, at most always; an old map with 0.3 of it.
			final double rumorChance = Math.min(1, share * 2);
			helper.m_246336_(Math.abs(rumors - rounds * rumorChance) < rounds * 0.05
							&& Math.abs(olds - rounds * share * 0.3) < rounds * 0.05,
					"a share of " + share + ": " + rumors + " rumor maps and " + olds + " old ones in " + rounds + " repairs");
			// Devil Fruit boxes go only to the one who delivered most, in 3 to 10 repairs of a hundred.
			helper.m_246336_(first ? boxes > rounds * 0.03 && boxes < rounds * 0.10 : boxes == 0,
					boxes + " Devil Fruit boxes in " + rounds + " repairs for "
							+ (first ? "the one who delivered most" : "one who did not deliver most"));
			// The same good is seldom handed in two stacks.
			helper.m_246336_(twice < rounds * 0.08,
					twice + " of " + rounds + " repairs handed a share of " + share + " the same good in two stacks");
		}
		// One who delivered nothing is handed none of her hold; one who delivered a little is handed some.
		helper.m_246336_(ShipRepair.loot(trades, 0, false, random).isEmpty()
						&& !ShipRepair.loot(trades, 0.001, false, random).isEmpty(),
				"one who delivered nothing is handed something, or one who delivered a little nothing");

		// ── What is owed one who is away is kept and saved ─────────────────────────────────────────────
		final RepairDues dues = RepairDues.of(level.m_7654_());
		final UUID away = UUID.randomUUID();
		// The three awards add up: 300 + 50 + 0 = 350 Belly. The module from the first award
		// stays, since the later awards carry the empty stack. The loot lists are joined in award
		// order.
		RepairDues.award(level.m_7654_(), away, new RepairDues.Due(300, new ItemStack(CruiseItems.module(HullModule.RAM))));
		RepairDues.award(level.m_7654_(), away, new RepairDues.Due(50, ItemStack.f_41583_,
				List.of(new ItemStack(Items.f_151053_, 5), new ItemStack(rumor))));
		RepairDues.award(level.m_7654_(), away, new RepairDues.Due(0, ItemStack.f_41583_,
				List.of(new ItemStack(Items.f_151051_, 9))));
		// Writes the dues into a fresh tag and loads a second RepairDues from it, so the checks
		// read both the live copy and the reloaded one.
		final RepairDues back = RepairDues.load(dues.m_7176_(new CompoundTag()));
		// An unknown id reads as a due with 0 Belly and empty loot, not as null.
		helper.m_246336_(dues.waiting(away).belly() == 350 && dues.waiting(away).module().m_150930_(CruiseItems.module(HullModule.RAM))
						&& back.waiting(away).belly() == 350
						&& back.waiting(away).module().m_150930_(CruiseItems.module(HullModule.RAM))
						&& dues.waiting(UUID.randomUUID()).belly() == 0 && dues.waiting(UUID.randomUUID()).loot().isEmpty(),
				"what is owed one who is away is not kept, or not saved");
		final List<ItemStack> kept = back.waiting(away).loot();
		helper.m_246336_(dues.waiting(away).loot().size() == 3 && kept.size() == 3
						&& kept.get(0).m_150930_(Items.f_151053_) && kept.get(0).m_41613_() == 5
						&& kept.get(1).m_150930_(rumor)
						&& kept.get(2).m_150930_(Items.f_151051_) && kept.get(2).m_41613_() == 9,
				"the share of a hold kept for one who is away: " + kept);
		// What a helper is told: the Belly, the module's name, and each good by its count and name, like
		// goods summed together.
		final List<Component> told = RepairDues.named(
				new RepairDues.Due(350, new ItemStack(CruiseItems.module(HullModule.RAM)),
						List.of(new ItemStack(Items.f_151053_, 5), new ItemStack(rumor), new ItemStack(Items.f_151053_, 3))), 350);
		final List<String> said = told.stream().map(Component::getString).toList();
		helper.m_246336_(said.size() == 4 && said.get(0).equals("350 Belly")
						&& said.get(1).equals(new ItemStack(CruiseItems.module(HullModule.RAM)).m_41786_().getString())
						&& said.get(2).equals("8 Raw Gold")
						&& said.get(3).startsWith("1 "),
				"what a helper is told he is handed: " + said);
		// Dues saved without loot still load, their loot empty.
		final CompoundTag older = dues.m_7176_(new CompoundTag());
		older.m_128437_("Dues", 10).forEach(tag -> ((CompoundTag) tag).m_128473_("Loot"));
		helper.m_246336_(RepairDues.load(older).waiting(away).belly() == 350
						&& RepairDues.load(older).waiting(away).loot().isEmpty(),
				"dues saved before the hold was shared are not read");

		// ── The repair window's packet reads back as written ───────────────────────────────────────────
		final FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
		DistressPackets.Show.encode(new DistressPackets.Show(7, 3, new int[]{100, 48, 5}, 1234, true, true), buffer);
		final DistressPackets.Show shown = DistressPackets.Show.decode(buffer);
		helper.m_246336_(shown.captain() == 7 && shown.event() == 3
						&& shown.delivered(planks) == 100 && shown.lacking(planks) == 92
						&& shown.lacking(wool) == 0 && shown.delivered(iron) == 5
						&& shown.paid() == 1234 && shown.repaired() && shown.upToDate(),
				"the window's packet is not read as written");
		helper.m_177412_();
	}

	// ------------------------------------------------------------------------------------------------
	// The whole: a wreck comes down in the sea, is repaired by two helpers and sails away; another,
	// told to come on a rock, is placed beside it or not at all, and sinks unrepaired.
	// ------------------------------------------------------------------------------------------------
	@GameTest(m_177046_ = FLOOR, m_177042_ = 300, m_177043_ = "ship_in_distress")
	public static void aShipInDistressIsRepairedAndSails(final GameTestHelper helper) {
		final ServerLevel level = helper.m_177100_();
		// The clear calls before and after make sure no distress event outlives this test, even if
		// a check throws.
		clear(level);
		try {
			repairedAndSails(helper, level);
		} finally {
			clear(level);
		}
	}

	private static void repairedAndSails(final GameTestHelper helper, final ServerLevel level) {
		// a random house's wreck
		final ShipHouse house = ShipHouse.values()[level.m_213780_().m_188503_(ShipHouse.values().length)];
		final StructureTemplate wreck = WreckEvent.template(level, house).orElseThrow();
		final BlockPos corner = MerchantShipGameTests.ocean(level, level.m_5736_() - 1 - 5, 12);
		helper.m_246336_(corner != null, "no ocean in the test world");
		// one facing for the wreck and the repaired ship
		final Rotation rotation = Rotation.NONE;
		final BoundingBox box = MerchantShip.box(wreck, rotation, corner);

		// The event gets a SHORE spot at the ocean corner. A failed start leaves event null, and
		// the check below reports that.
		final WorldEvent event = AkumaWorldEvents.startAt(level, DistressEvent.INSTANCE, box.m_162394_(),
				DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SHORE, corner, rotation),
						house)).orElse(null);
		helper.m_246336_(event != null, "the ship in distress did not start");
		// her arrival is told, with a rumour and a warning
		final String told = DistressEvent.INSTANCE.startMessage(event).getString();
		helper.m_246336_(told.contains(house.displayName().getString()) && told.contains("planks")
						&& DistressEvent.INSTANCE.rumour(event) != null
						&& DistressEvent.INSTANCE.warningMessage(event) != null,
				"her arrival is told: " + told);

		// Clear the sea around her spot down to a stone floor before she comes down.
		sea(level, box.m_191961_(16));
		// A single tick is expected to place her on the prepared sea.
		DistressEvent.INSTANCE.tick(level, event);
		helper.m_246336_(DistressEvent.isPlaced(event),
				"she did not come down on her loaded chunks: " + MerchantShipGameTests.whyNoSea(level, box));
		// the wreck's chests and barrels are empty
		final int wreckTop = top(level, box);
		helper.m_246336_(loaded(level, box) == 0,
				loaded(level, box) + " of her chests and barrels hold something: there is nothing aboard to salvage");
		// her captain stands on solid deck above the sea, inside her box
		final ShipCaptainEntity captain = DistressEvent.captain(level, event);
		helper.m_246336_(captain != null && captain.m_6084_()
						&& captain.house() == house && captain.eventId() == event.id()
						&& box.m_71051_(captain.m_20183_()) && captain.m_20186_() >= level.m_5736_()
						&& level.m_8055_(captain.m_20183_().m_7495_()).m_60783_(level,
								captain.m_20183_().m_7495_(), Direction.UP),
				"her captain is not on what is left of her deck: " + (captain == null ? "none" : captain.m_20183_().m_123344_()));
		// no other ship may come down on or near her, except her own event
		helper.m_246336_(!DistressEvent.clearOfShips(level.m_7654_(), box, -1)
						&& !DistressEvent.clearOfShips(level.m_7654_(), box.m_71045_(40, 0, 0), -1)
						&& DistressEvent.clearOfShips(level.m_7654_(), box.m_71045_(400, 0, 0), -1)
						&& DistressEvent.clearOfShips(level.m_7654_(), box, event.id()),
				"another ship may come down on her");

		// Deliveries: nothing she lacks is nothing taken, one too far off is refused, and each delivery
		// is paid at once.
		final BlockPos by = captain.m_20183_();
		final ServerPlayer idle = ConcertGameTests.player(helper, by);
		carry(idle, Items.f_151050_, 10);
		// A helper in range with nothing she lacks gets an empty delivery, not null, and keeps all
		// 10 items.
		helper.m_246336_(DistressPackets.deliver(idle, captain.m_19879_()).isEmpty()
						&& ShipRepair.progress(event) == 0D && carried(idle, Items.f_151050_) == 10,
				"one who carries nothing she lacks delivered something");
		final ServerPlayer far = ConcertGameTests.player(helper, by.m_7918_(40, 0, 0));
		carry(far, Items.f_42647_, 10);
		// At 40 blocks the delivery is refused with null, and nothing is taken.
		helper.m_246336_(DistressPackets.deliver(far, captain.m_19879_()) == null
						&& carried(far, Items.f_42647_) == 10,
				"a delivery was made from forty blocks off");

		final ServerPlayer first = ConcertGameTests.player(helper, by);
		carry(first, Items.f_42700_, 100);
		carry(first, Items.f_41870_, 20);
		final ShipRepair.Delivery one = DistressPackets.deliver(first, captain.m_19879_());
		// 100 plank units and 20 wool are paid 200 + 120 = 320 Belly, straight into the player's
		// currency.
		helper.m_246336_(one != null && one.pay() == 320L
						&& AkumaCurrency.get(first, Currency.BELLY) == 320L
						&& carried(first, Items.f_42700_) == 0
						&& !DistressEvent.isRepaired(event),
				"the first helper was paid " + AkumaCurrency.get(first, Currency.BELLY) + " for 100 planks and 20 wool");

		final ServerPlayer second = ConcertGameTests.player(helper, by);
		carry(second, Items.f_41837_, 23);
		carry(second, Items.f_41934_, 28);
		carry(second, Items.f_42416_, 32);
		final ShipRepair.Delivery two = DistressPackets.deliver(second, captain.m_19879_());
		// 23 logs cover the last 92 planks, with 28 wool and 32 ingots. That is 184 + 168 + 640 =
		// 992 Belly, which completes the 1312 and finishes the repair.
		helper.m_246336_(two != null && two.pay() == 992L
						&& AkumaCurrency.get(second, Currency.BELLY) == 992L
						&& DistressEvent.isRepaired(event) && ShipRepair.done(event),
				"the second helper was paid " + AkumaCurrency.get(second, Currency.BELLY) + ", and she is repaired " + DistressEvent.isRepaired(event));

		// Repaired, she is the whole merchant ship where the wreck lay, a block higher, her masts back
		// and her holds empty.
		final BoundingBox whole = DistressEvent.box(event);
		final StructureTemplate ship = MerchantShip.template(level, house).orElseThrow();
		// The rebuilt ship's box must match the one MerchantShip computes at baseY over the same
		// corner, one layer above the wreck.
		helper.m_246336_(whole != null && whole.m_162396_() == MerchantShip.baseY(level)
						&& whole.m_162396_() == box.m_162396_() + 1
						&& whole.m_162395_() == box.m_162395_() && whole.m_162398_() == box.m_162398_()
						&& whole.equals(MerchantShip.box(ship, rotation,
								new BlockPos(corner.m_123341_(), MerchantShip.baseY(level), corner.m_123343_()))),
				"repaired, she does not lie where the wreck lay, a block higher: " + whole);
		final int shipTop = top(level, whole);
		helper.m_246336_(loaded(level, whole) == 0,
				"repaired, " + loaded(level, whole) + " of her chests and barrels hold a cargo");
		helper.m_246336_(shipTop > wreckTop + 4,
				"repaired, she stands " + shipTop + " high, the wreck stood " + wreckTop + ": her masts are not back");
		final BlockPos deck = MerchantShip.merchantSpot(ship, rotation,
				new BlockPos(corner.m_123341_(), MerchantShip.baseY(level), corner.m_123343_()));
		helper.m_246336_(captain.m_6084_() && captain.m_20183_().equals(deck) && deck.equals(captain.place()),
				"her captain is not on her deck: " + captain.m_20183_().m_123344_() + ", not " + deck.m_123344_());
		// After the repair a delivery is answered but takes nothing: not null, and empty.
		helper.m_246336_(DistressPackets.deliver(first, captain.m_19879_()) != null
						&& DistressPackets.deliver(first, captain.m_19879_()).isEmpty(),
				"a ship repaired still takes deliveries");
		// The bonuses, the module and the shares of her hold are kept for each helper by what he delivered.
		final RepairDues dues = RepairDues.of(level.m_7654_());
		final RepairDues.Due firsts = dues.waiting(first.m_20148_());
		final RepairDues.Due seconds = dues.waiting(second.m_20148_());
		// The bonuses are half of each delivery: 160 of 320 and 496 of 992. Only the larger
		// deliverer gets a module. The idle player is owed nothing.
		helper.m_246336_(firsts.belly() == 160L
						&& firsts.module().m_41619_()
						&& seconds.belly() == 496L
						&& ShipRepair.isReward(seconds.module())
						&& dues.waiting(idle.m_20148_()).belly() == 0,
				"the bonuses kept are " + firsts.belly() + " and " + seconds.belly() + ", the module " + seconds.module());
		// The first listed share, 0.756, is 992 / 1312, which belongs to the second helper. This
		// shows the list puts the larger delivery first.
		helper.m_246336_(Math.abs(ShipRepair.share(event, ShipRepair.helpers(event).get(0)) - 0.7560975609756098) < 1.0E-4
						&& Math.abs(ShipRepair.share(event, ShipRepair.helpers(event).get(1)) - 0.24390243902439024) < 1.0E-4,
				"the shares are not by the deliveries' Belly");
		// With a share near 0.76, the rumor chance min(1, 1.52) is 1, so the second helper's loot
		// always holds a rumor map.
		helper.m_246336_(!firsts.loot().isEmpty() && !seconds.loot().isEmpty()
						&& dues.waiting(idle.m_20148_()).loot().isEmpty()
						&& seconds.loot().stream().anyMatch(stack -> stack.m_150930_(CruiseItems.tornMap(TreasureHunts.Grade.RUMOR))),
				"her hold shared out: " + firsts.loot() + " to the one who brought a quarter, "
						+ seconds.loot() + " to the one who brought three");

		// What is kept is handed over only to a living helper, and only once.
		final ItemStack lot = seconds.loot().get(0).m_41777_();
		final int carried = second.m_150109_().m_18947_(lot.m_41720_());
		// The message calls this state dead. handOver must then return false and leave both the
		// dues and the inventory unchanged.
		second.m_21153_(0F);
		helper.m_246336_(!RepairDues.handOver(second)
						&& dues.waiting(second.m_20148_()).belly() == seconds.belly()
						&& dues.waiting(second.m_20148_()).loot().size() == seconds.loot().size()
						&& second.m_150109_().m_18947_(lot.m_41720_()) == carried,
				"what was kept for a helper was handed to him while he lay dead");
		second.m_21153_(second.m_21233_());
		// 1488 is the 992 paid for the delivery plus the 496 bonus. A second handOver returns
		// false because the dues are already cleared.
		helper.m_246336_(RepairDues.handOver(second)
						&& AkumaCurrency.get(second, Currency.BELLY) == 1488L
						&& second.m_150109_().m_18947_(lot.m_41720_()) >= lot.m_41613_()
						&& ShipRepair.isReward(second.m_150109_().m_8020_(second.m_150109_().m_36030_(seconds.module())))
						&& !RepairDues.handOver(second)
						&& dues.waiting(second.m_20148_()).belly() == 0,
				"what was kept for the second helper was not handed over once");
		// The first helper's dues are handed over too, without being checked.
		RepairDues.handOver(first);

		// Repaired, she waits for her sailing time and then sails.
		DistressEvent.INSTANCE.tick(level, event);
		helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), event.id()).isPresent()
						&& DistressEvent.INSTANCE.warningMessage(event) == null, "repaired, she sailed at once");
		// Setting SailsAt to the level's current time makes the next tick find her sailing moment
		// reached.
		event.data().m_128356_("SailsAt", level.m_46467_());
		DistressEvent.INSTANCE.tick(level, event);
		helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), event.id()).isEmpty() && captain.m_213877_(), "her moment up, she did not sail");
		// The end message must say she sailed, not that she sank.
		helper.m_246336_(DistressEvent.INSTANCE.endMessage(event).getString().contains("sailed"),
				"she is told as sunk: " + DistressEvent.INSTANCE.endMessage(event).getString());

		// Gone, she leaves nothing of the ship or the wreck behind.
		String left = whatIsLeft(level, whole) + whatIsLeft(level, box);
		helper.m_246336_(left.isEmpty(), "she left " + left);

		// ── Told to come on a rock ─────────────────────────────────────────────────────────────────────
		// She comes down in deeper water close by, clear of the rock, or not at all if there is none.
		final BlockPos rock = new BlockPos(box.m_162395_(), level.m_5736_(), box.m_162398_());
		level.m_7731_(rock, Blocks.f_50069_.m_49966_(), 2);
		level.m_7731_(rock.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
		WorldEvent lost = AkumaWorldEvents.startAt(level, DistressEvent.INSTANCE, box.m_162394_(),
				DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, corner, rotation), house))
				.orElseThrow();
		// The box is read first; when she did not come down, only the log uses it before it is
		// read again.
		BoundingBox moved = DistressEvent.box(lost);
		LOGGER.info("[distress] told to come on a rock, she " + (DistressEvent.isPlaced(lost)
				? "came down " + (moved.m_162395_() - box.m_162395_()) + ", " + (moved.m_162398_() - box.m_162398_()) + " blocks from there"
				: "found no deeper water close by"));
		if (DistressEvent.isPlaced(lost)) {
			// She must avoid the rock, leave it standing, and land within 64 blocks of the wreck's
			// box on both axes.
			helper.m_246336_(!moved.equals(box) && !moved.m_71051_(rock)
							&& level.m_8055_(rock).m_60713_(Blocks.f_50069_)
							&& Math.abs(moved.m_162395_() - box.m_162395_()) <= 64 && Math.abs(moved.m_162398_() - box.m_162398_()) <= 64,
					"told to come on a rock, she came down at " + moved + ", not beside " + box);
		} else {
			// Not placing her is accepted only when the event is gone and deeperWater finds
			// nothing.
			helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), lost.id()).isEmpty()
							&& DistressEvent.deeperWater(level, lost, wreck).isEmpty(),
					"she did not come down, though there was deeper water close by");
			// the rock taken away, she comes down on her own spot
			level.m_7731_(rock, Blocks.f_50016_.m_49966_(), 2);
			level.m_7731_(rock.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
			lost = AkumaWorldEvents.startAt(level, DistressEvent.INSTANCE, box.m_162394_(),
					DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, corner, rotation), house))
					.orElseThrow();
			moved = DistressEvent.box(lost);
			helper.m_246336_(DistressEvent.isPlaced(lost),
					"the second ship did not come down: " + MerchantShipGameTests.whyNoSea(level, box));
		}
		// Not repaired, she sinks: what was delivered stays paid and nothing more is owed.
		final ShipCaptainEntity hers = DistressEvent.captain(level, lost);
		// The late helper stands at this captain's position so the delivery is in range.
		final ServerPlayer late = ConcertGameTests.player(helper, hers.m_20183_());
		carry(late, Items.f_42416_, 10);
		// Ten ingots at 20 each are paid 200 Belly at once, before any repair.
		helper.m_246336_(DistressPackets.deliver(late, hers.m_19879_()).pay() == 10 * 20L
						&& AkumaCurrency.get(late, Currency.BELLY) == 10 * 20L,
				"ten ingots were not paid 200");
		// Stopping her unrepaired removes the captain and reports her as sunk. The 200 Belly stays
		// paid, and no bonus or module is owed.
		helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), lost.id()) && hers.m_213877_()
						&& !DistressEvent.isRepaired(lost)
						&& DistressEvent.INSTANCE.endMessage(lost).getString().contains("sunk")
						&& AkumaCurrency.get(late, Currency.BELLY) == 10 * 20L
						&& dues.waiting(late.m_20148_()).belly() == 0
						&& dues.waiting(late.m_20148_()).module().m_41619_(),
				"a ship not repaired did not sink with what was delivered paid and nothing more owed");
		// The rock is removed in both branches before the leftover check, so its stone is not
		// reported as something she left.
		level.m_7731_(rock, Blocks.f_50016_.m_49966_(), 2);
		level.m_7731_(rock.m_7495_(), Blocks.f_49990_.m_49966_(), 2);
		left = whatIsLeft(level, moved) + whatIsLeft(level, box);
		helper.m_246336_(left.isEmpty(), "sunk, she left " + left);

		helper.m_177412_();
	}
}
