package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.network.FeverPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.FeverEvent;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageDoctorEntity;
import com.garrezo.inocruise.village.VillageThanks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The fever, end to end: its rules, the remedy list a doctor asks for, the
 * cure and its thanks, and the sick abed or afoot.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FeverGameTests {

	private static final String FLOOR = "empty";

	private FeverGameTests() {
	}

	/** Stops every fever on the square, then clears it as the concert tests do. */
	private static void clear(ServerLevel level, VillageBuildingPiece square) {
		// Walks a copy of the running fevers, so stopping one inside the loop cannot disturb the
		// collection being walked.
		for (WorldEvent running : List.copyOf(AkumaWorldEvents.running(level.m_7654_(), FeverEvent.INSTANCE))) {
			// A fever counts as on this square when its x and z fall in the square's box grown by
			// 4; y is taken from the box's centre, so the fever's height never matters.
			if (square.m_73547_().m_191961_(4)
					.m_260866_(running.pos().m_123341_(), square.m_73547_().m_162396_(), running.pos().m_123343_()))
				AkumaWorldEvents.stop(level.m_7654_(), running.id());
		}
		// Fevers go first, then the square is cleared as the concert tests do.
		ConcertGameTests.clear(level, square);
	}

	// The fever's rules, and the words it gives its villagers.

	@GameTest(m_177046_ = FLOOR)
	public static void theFeversRules(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();

		// The fever must be registered as a world event type under its ID.
		helper.m_246336_(AkumaWorldEvents.type(FeverEvent.ID).isPresent(), "the fever is no world event");

		// Rare by default: a week or more between two, for a full day.
		helper.m_246336_((Boolean) CruiseConfig.FEVER.get()
				&& (Integer) CruiseConfig.FEVER_LEAST_DAYS.get() == 7
				&& (Integer) CruiseConfig.FEVER_MOST_DAYS.get() == 10
				&& (Integer) CruiseConfig.FEVER_STAY_HOURS.get() == 24,
				"a fever does not come every 7 to 10 days for a day");

		for (int i = 0; i < 50; i++) {
			long delay = FeverEvent.INSTANCE.nextStartDelay(level.f_46441_);

			// The gap runs 7 to 10 days of 24000 ticks, so 168000 to 240000 ticks; 50 draws test
			// the bounds, not the spread.
			helper.m_246336_(delay >= 168000 && delay <= 240000, "the next fever is in " + delay + " ticks");
		}

		// 24 hours is one day, so 24000 ticks.
		helper.m_246336_(FeverEvent.INSTANCE.duration(level.f_46441_) == 24000,
				"a fever lasts " + FeverEvent.INSTANCE.duration(level.f_46441_));

		// How many adults fall ill, by the size of the village.
		helper.m_246336_(FeverEvent.sickOf(3) == 0 && FeverEvent.sickOf(4) == 2 && FeverEvent.sickOf(6) == 2
				&& FeverEvent.sickOf(7) == 3 && FeverEvent.sickOf(15) == 5 && FeverEvent.sickOf(60) == 8,
				"of 3, 4, 6, 7, 15 and 60 adults " + FeverEvent.sickOf(3) + ", " + FeverEvent.sickOf(4) + ", "
						+ FeverEvent.sickOf(6) + ", " + FeverEvent.sickOf(7) + ", " + FeverEvent.sickOf(15) + ", "
						+ FeverEvent.sickOf(60) + " fall ill");

		// How many of each remedy the doctor asks, by the number of sick.
		helper.m_246336_(FeverEvent.ofEach(2) == 2 && FeverEvent.ofEach(5) == 3 && FeverEvent.ofEach(8) == 5,
				"for 2, 5 and 8 sick the doctor asks " + FeverEvent.ofEach(2) + ", " + FeverEvent.ofEach(5) + ", "
						+ FeverEvent.ofEach(8) + " of each");

		// The doctor asks for three different remedies, each an everyday
		// Chemistry recipe of level 14 or lower.
		Set<Item> everyday = new HashSet<>();

		// REMEDIES holds suppliers, so each is resolved to its item here.
		FeverEvent.REMEDIES.forEach(remedy -> everyday.add(remedy.get()));

		for (int draw = 0; draw < 20; draw++) {
			// Five sick, so ofEach(5) gives 3 of each remedy, as checked below.
			List<FeverEvent.Line> lines = FeverEvent.drawList(level, level.f_46441_, 5);
			Set<Item> asked = new HashSet<>();

			for (FeverEvent.Line line : lines) {
				asked.add(line.item());

				// The Chemistry recipe whose result is the asked item, or null when none makes it.
				ProfessionRecipe recipe = level.m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
						.filter(r -> r.m_8043_(level.m_9598_()).m_150930_(line.item())).findFirst().orElse(null);

				// Pay is the recipe's XP times 12 and XP is half of it, rounded; a 10 XP recipe
				// pays 120 Belly and 5 XP.
				helper.m_246336_(recipe != null && recipe.getLevel() <= 14 && everyday.contains(line.item())
						&& line.count() == 3 && line.got() == 0
						&& line.pay() == recipe.getXp() * 12L
						&& line.xp() == Math.round(recipe.getXp() * 0.5),
						"the doctor asks " + line + ", whose recipe is "
								+ (recipe == null ? "none" : "level " + recipe.getLevel() + ", " + recipe.getXp() + " XP"));
			}

			// Three lines with three different items, so no remedy is asked twice.
			helper.m_246336_(lines.size() == 3 && asked.size() == 3, "the doctor's list is " + lines);
		}

		// A villager with the fever says so; one by a village with it worries;
		// one by a quiet village says nothing about it.
		JsonObject lang = TestSupport.lang();
		String base = "inocruise.civilian.";
		Set<String> sick = new HashSet<>();
		Set<String> well = new HashSet<>();
		Set<String> plain = new HashSet<>();

		// 400 draws so every variant of each line shows up; draw % 2 and draw % 3 vary the flag
		// and the regard.
		for (int draw = 0; draw < 400; draw++) {
			sick.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, false, draw % 2 == 0,
					draw % 3 == 0 ? CivilianEntity.Regard.WARY : CivilianEntity.Regard.PLAIN, 2, draw, -1));
			well.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, false, false, CivilianEntity.Regard.PLAIN, 1,
					draw, -1));
			// This call takes no fever argument at all, so it must never give a sick or worried
			// line.
			plain.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, false, false, CivilianEntity.Regard.PLAIN,
					draw, -1));
		}

		// The sick calls pass 2 and the well ones 1; a sick villager only ever speaks of being
		// sick, in three lines.
		helper.m_246336_(sick.size() == 3 && sick.stream().allMatch(l -> l.startsWith(base + "sick.")),
				"a villager with the fever says " + sick);
		helper.m_246336_(well.stream().filter(l -> l.startsWith(base + "worried.")).count() == 3
				&& well.stream().anyMatch(l -> l.startsWith(base + "line.")),
				"the well of a village with the fever say " + well);
		helper.m_246336_(plain.stream().noneMatch(l -> l.contains("sick.") || l.contains("worried.")),
				"with no fever a villager says " + plain);

		// A fright comes before the fever, not after it.
		helper.m_246336_(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, true, false, false, CivilianEntity.Regard.PLAIN,
				2, 3, -1).startsWith(base + "scared."), "a fright does not come before the fever");

		// Every line a villager can say must have a text, or players would see the raw key.
		sick.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));
		well.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));

		for (String key : List.of("fever.a_village", "fever.and", "fever.started", "fever.ending", "fever.ended",
				"fever.cured", "fever.thanks", "fever.rumour.1", "fever.rumour.2", "doctor.title", "doctor.wanted",
				"doctor.pay", "doctor.footer", "doctor.delivered", "doctor.no_fever", "doctor.closed")) {
			helper.m_246336_(lang.has("inocruise." + key), "no text for " + key);
		}

		helper.m_246336_(lang.has("entity.inocruise.village_doctor"), "the doctor has no name");

		// The thanks: a fifth off the price, never enough to make a Merchant's
		// contract pay, and kept for the player it thanks until the right day
		// and not after.
		helper.m_246336_(VillageThanks.discountFor(1.0) == 0.2,
				"a thanked player is taken " + VillageThanks.discountFor(1.0) + " off");

		int top = CruiseProfessions.MERCHANT.get().getMaxLevel();

		// Every Merchant level is checked, the top one included.
		for (int merchant = 0; merchant <= top; merchant++) {
			double sells = Market.merchantFactor(merchant);
			// Whichever is larger of the thanks and a Merchant's own 0.15 discount.
			double off = Math.max(0.15, VillageThanks.discountFor(sells));
			// With 0.2 off the goods cost about 2.16, so the contract at 1.8 times sells must stay
			// below that.
			double cheapest = 2.6999998092651367 * (1 - off); // the goods, at the best discount

			// A contract must pay less than its goods cost him off the stall.
			helper.m_246336_(1.8 * sells < cheapest
					&& VillageThanks.discountFor(sells) > 0,
					"a thanked Merchant of level " + merchant + " is paid " + (1.8 * sells)
							+ " for a contract and buys its goods at " + cheapest
							+ ": off the stall and into the contract would pay");
		}

		// At his best, the thanks still give more than his own discount.
		helper.m_246336_(VillageThanks.discountFor(Market.merchantFactor(top)) > 0.15,
				"the village's thanks give a Merchant at his best nothing over his Bargain");

		VillageThanks thanks = VillageThanks.of(level);
		UUID someone = UUID.randomUUID();
		// Any village ID serves; the one next to it must not share its thanks.
		long village = 5272839L;

		// Thanked until tick 72000, three days of 24000 ticks.
		thanks.thank(village, someone, 72000);

		// Kept through the save it is read back from.
		VillageThanks loaded = VillageThanks.load(thanks.m_7176_(new CompoundTag()));

		// The thanks hold at 71999 and end at 72000, and belong to one village and one player
		// only.
		helper.m_246336_(loaded.thanks(village, someone, 71999)
				&& !loaded.thanks(village, someone, 72000)
				&& !loaded.thanks(village + 1, someone, 0)
				&& !loaded.thanks(village, UUID.randomUUID(), 0),
				"a village's thanks are not kept for the right player until the right day");

		// Every check above has passed by now, so the test succeeds at once.
		helper.m_177412_();
	}

	// A fever breaks out, and a doctor comes and is asked for remedies.

	@GameTest(m_177046_ = FLOOR, m_177043_ = "fever_event")
	public static void aFeverIsCuredWithRemedies(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		VillageBuildingPiece square = ConcertGameTests.square(helper, 1);

		// Stops any fever left over from an earlier run; the square is then laid down again.
		clear(level, square);
		ConcertGameTests.square(helper, 1);

		// The checks throw on failure, so the finally block clears the square whether they pass or
		// not.
		try {
			BlockPos middle = ConcertGameTests.middle(square);

			// Six adults and a child, on their square.
			List<CivilianEntity> people = new ArrayList<>();

			for (int i = 0; i < 6; i++)
				people.add(ConcertGameTests.villager(level, middle.m_7918_(i - 3, 0, 4), middle));

			// The child is not counted among the adults, so six are found.
			CivilianEntity child = ConcertGameTests.villager(level, middle.m_7918_(0, 0, 5), middle);
			child.setLook(CivilianEntity.Look.BOY);

			helper.m_246336_(FeverEvent.adults(level, middle).size() == 6,
					FeverEvent.adults(level, middle).size() + " adults were found on the square, of 6 and a child");

			// An ownerless fever breaks out, nothing happens until it is placed.
			WorldEvent event = AkumaWorldEvents.startAt(level, FeverEvent.INSTANCE, middle,
					FeverEvent.write(new CompoundTag(), 0, middle, null)).orElseThrow();

			helper.m_246336_(!FeverEvent.isPlaced(event) && FeverEvent.at(level.m_7654_(), middle).isEmpty()
					&& FeverEvent.heldAt(level.m_7654_(), middle), "a fever broke out on a square with no village");

			// Placing picks the sick and the doctor's list.
			helper.m_246336_(FeverEvent.place(level, event, square), "the fever did not break out among six adults");

			// Of six adults two fall ill, and the doctor asks two of each of
			// three remedies.
			helper.m_246336_(FeverEvent.isPlaced(event) && FeverEvent.sick(event) == 2
					&& FeverEvent.lines(event).size() == 3
					&& FeverEvent.lines(event).stream().allMatch(line -> line.count() == 2 && line.got() == 0),
					FeverEvent.sick(event) + " fell ill, the list is " + FeverEvent.lines(event));

			// One of the sick lies abed, the other goes about; the child stays
			// well.
			int abed = 0;
			int afoot = 0;

			for (CivilianEntity one : people) {
				// 0 is well, 1 abed, 2 afoot.
				int how = FeverEvent.sickness(level.m_7654_(), middle, one.m_20148_());

				abed += how == 1 ? 1 : 0;
				afoot += how == 2 ? 1 : 0;
			}

			helper.m_246336_(abed == 1 && afoot == 1
					&& FeverEvent.sickness(level.m_7654_(), middle, child.m_20148_()) == 0,
					abed + " abed and " + afoot + " about, of two sick; the child "
							+ FeverEvent.sickness(level.m_7654_(), middle, child.m_20148_()));

			// It is found at its square and not far off, and no concert is held
			// there.
			helper.m_246336_(FeverEvent.at(level.m_7654_(), middle).filter(found -> found == event).isPresent()
					&& FeverEvent.at(level.m_7654_(), middle.m_7918_(200, 0, 0)).isEmpty()
					&& !ConcertEvent.heldAt(level.m_7654_(), middle), "the fever is not where it says");

			String news = FeverEvent.INSTANCE.startMessage(event).getString()
					+ FeverEvent.INSTANCE.rumour(event).getString();

			helper.m_246336_(news.contains(String.valueOf(middle.m_123341_()))
					&& news.contains(String.valueOf(middle.m_123343_())),
					"the fever's news do not say where it is: " + news);

			// One doctor came, at his place, with the fever, and can be neither
			// hurt nor despawned.
			List<VillageDoctorEntity> doctors = level.m_45976_(VillageDoctorEntity.class,
					AABB.m_82321_(square.m_73547_()).m_82400_(4));

			helper.m_246336_(doctors.size() == 1, doctors.size() + " doctors came");

			VillageDoctorEntity doctor = doctors.get(0);

			// Two players in front of him.
			ServerPlayer first = ConcertGameTests.player(helper,
					doctor.m_20183_().m_121945_(Direction.m_122364_(doctor.m_146908_())));
			ServerPlayer second = ConcertGameTests.player(helper,
					doctor.m_20183_().m_121945_(Direction.m_122364_(doctor.m_146908_())));

			// He refuses 500 blocks of despawn distance and damage from a player or any other
			// source, and stays inside the square.
			helper.m_246336_(doctor.eventId() == event.id() && doctor.m_20183_().equals(doctor.place())
					&& !doctor.m_6785_(500) && !doctor.m_6469_(level.m_269111_().m_269075_(first), 50)
					&& !doctor.m_6469_(level.m_269111_().m_269264_(), 50) && doctor.m_6084_()
					&& square.m_73547_().m_71051_(doctor.m_20183_()),
					"the doctor is at " + doctor.m_20183_() + ", his place " + doctor.place() + ", his fever "
							+ doctor.eventId());

			// Saved and loaded, he keeps his fever and his place.
			CompoundTag saved = new CompoundTag();

			doctor.m_7380_(saved);

			// A fresh doctor is loaded from the tag, so only what was saved comes back.
			VillageDoctorEntity again = CruiseEntities.VILLAGE_DOCTOR.get().m_20615_(level);

			again.m_7378_(saved);
			helper.m_246336_(again.eventId() == event.id() && doctor.place().equals(again.place()),
					"saved, the doctor forgets his fever or his place");

			// A remedy carried is taken: belly, XP, the bag emptied, the line a
			// remedy the shorter.
			FeverEvent.Line line = FeverEvent.lines(event).get(0);
			// Only a player who can practise Chemistry earns its XP for a remedy.
			boolean chemist = AkumaProfessions.canPractice(first, CruiseProfessions.CHEMIST.get());
			long belly = AkumaCurrency.get(first, Currency.BELLY);
			long xp = AkumaProfessions.getXp(first, CruiseProfessions.CHEMIST.get());

			helper.m_246336_(FeverPackets.deliver(first, doctor.m_19879_(), 0) == FeverEvent.Delivery.SHORT,
					"a player with no remedy delivered one");

			// One of the first line's item is enough, since a single remedy is taken per delivery.
			first.m_150109_().m_36054_(new ItemStack(line.item(), 1));

			helper.m_246336_(FeverPackets.deliver(first, doctor.m_19879_(), 0) == FeverEvent.Delivery.DONE,
					"a remedy carried was not taken");
			helper.m_246336_(AkumaCurrency.get(first, Currency.BELLY) - belly == line.pay()
					&& AkumaProfessions.getXp(first, CruiseProfessions.CHEMIST.get()) - xp == (chemist ? line.xp() : 0L)
					&& first.m_150109_().m_18947_(line.item()) == 0
					&& FeverEvent.lines(event).get(0).got() == 1 && FeverEvent.lines(event).get(0).left() == 1
					&& FeverEvent.helpers(event).equals(List.of(first.m_20148_())),
					"one " + line.item() + " paid " + (AkumaCurrency.get(first, Currency.BELLY) - belly)
							+ " Belly and " + (AkumaProfessions.getXp(first, CruiseProfessions.CHEMIST.get()) - xp)
							+ " XP; the list " + FeverEvent.lines(event));

			// From thirty blocks away nothing is taken.
			first.m_150109_().m_36054_(new ItemStack(line.item(), 1));
			// Thirty blocks east of the doctor; the answer is TAKEN and the item stays in the bag.
			first.m_6034_(doctor.m_20185_() + 30, doctor.m_20186_(), doctor.m_20189_());

			helper.m_246336_(FeverPackets.deliver(first, doctor.m_19879_(), 0) == FeverEvent.Delivery.TAKEN
					&& first.m_150109_().m_18947_(line.item()) == 1,
					"a remedy was taken from thirty blocks away");
			// Empties the bag so the first player holds no remedy afterwards.
			first.m_150109_().m_6211_();

			// The second player brings the rest: the list fills and the village
			// is cured.
			for (FeverEvent.Line wanted : FeverEvent.lines(event))
				second.m_150109_().m_36054_(new ItemStack(wanted.item(), 5));

			for (int i = 0; i < 3; i++)
				helper.m_246336_(FeverPackets.deliver(second, doctor.m_19879_(), i) == FeverEvent.Delivery.DONE,
						"line " + i + " was not taken");

			// Once cured, the event ends, the doctor goes and the square is free again.
			helper.m_246336_(second.m_150109_().m_18947_(line.item()) == 4 && FeverEvent.isCured(event)
					&& AkumaWorldEvents.get(level.m_7654_(), event.id()).isEmpty() && !doctor.m_6084_()
					&& FeverEvent.at(level.m_7654_(), middle).isEmpty()
					&& !FeverEvent.heldAt(level.m_7654_(), middle),
					"the list filled, the village is not cured: he keeps " + second.m_150109_().m_18947_(line.item())
							+ " of the first remedy, cured " + FeverEvent.isCured(event));

			// All well, and no more remedies taken.
			for (CivilianEntity one : people)
				helper.m_246336_(FeverEvent.sickness(level.m_7654_(), middle, one.m_20148_()) == 0,
						"someone is still ill in a cured village");

			// After the cure nothing more is accepted.
			helper.m_246336_(FeverPackets.deliver(second, doctor.m_19879_(), 0) == FeverEvent.Delivery.TAKEN,
					"a remedy was taken after the cure");

			// The cure reads out by name, and a three-day thanks for each of
			// the two who brought it.
			String cured = FeverEvent.INSTANCE.endMessage(event).getString();

			helper.m_246336_(cured.contains(first.m_36316_().getName()),
					"the cure does not name those who brought it: " + cured);

			VillageThanks thanks = VillageThanks.of(level);
			long now = CruiseClock.time(level);

			// The thanks are looked up under village 0; they hold for 72000 ticks, three days, and
			// not a tick longer.
			helper.m_246336_(thanks.thanks(0, first.m_20148_(), now)
					&& thanks.thanks(0, second.m_20148_(), now + 72000L - 1)
					&& !thanks.thanks(0, second.m_20148_(), now + 72000L)
					&& !thanks.thanks(0, UUID.randomUUID(), now),
					"those who cured the village are not thanked for three days");
		} finally {
			clear(level, square);
		}

		helper.m_177412_();
	}

	// While the fever lasts: the sickest lie down on their beds, and when it
	// passes they rise.

	@GameTest(m_177046_ = FLOOR, m_177043_ = "fever_sick", m_177042_ = 500)
	public static void theSickLieDownOrDragThemselvesAbout(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		VillageBuildingPiece square = ConcertGameTests.square(helper, 0);

		clear(level, square);
		ConcertGameTests.square(helper, 0);

		BlockPos middle = ConcertGameTests.middle(square);
		// His bed's head lies 3 blocks south of where he starts.
		BlockPos home = middle.m_7918_(-5, 0, 4); // where the one abed starts
		BlockPos head = home.m_7918_(0, 0, 3);

		// One bed; the rest do without.
		level.m_7731_(head.m_122019_(), Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH)
				.m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3);
		// The bed faces north, so its foot lies south of its head; flag 3 updates the neighbours
		// and sends the change to clients.
		level.m_7731_(head, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH)
				.m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);

		CivilianEntity abed = ConcertGameTests.villager(level, home, middle);
		CivilianEntity afoot = ConcertGameTests.villager(level, middle.m_7918_(6, 0, -6), middle);
		// One who stays well.
		CivilianEntity well = ConcertGameTests.villager(level, middle.m_7918_(6, 0, 5), middle);

		// His walking speed before any fever, to compare against later.
		double walks = afoot.m_21133_(Attributes.f_22279_);

		WorldEvent event = AkumaWorldEvents.startAt(level, FeverEvent.INSTANCE, middle,
				FeverEvent.write(new CompoundTag(), 0, middle, null)).orElseThrow();

		// Three more adults make six, so two fall ill when the fever is placed.
		for (int i = 0; i < 3; i++)
			ConcertGameTests.villager(level, middle.m_7918_(i - 1, 0, -5), middle);

		helper.m_246336_(FeverEvent.place(level, event, square), "the fever did not break out");

		// Decide who is sick: one abed, one afoot.
		FeverEvent.setSick(event, Map.of(abed.m_20148_(), 1, afoot.m_20148_(), 1));

		// An array, so the lambda can change the phase between ticks.
		int[] phase = { 0 };

		// The block is retried each tick until none of its checks throw, up to 500 ticks; the
		// phase makes sure the fever is stopped only once, after the first checks pass.
		helper.m_177361_(() -> {
			// While the fever lasts, the one abed sleeps in his bed and the
			// other walks slower.
			if (phase[0] == 0) {
				helper.m_246336_(abed.fever() == 1 && abed.m_5803_()
								&& abed.m_217003_(Pose.SLEEPING) && abed.m_21257_().filter(head::equals).isPresent()
								&& level.m_8055_(head).m_61143_(BedBlock.f_49441_),
						"the one the fever has abed is at " + abed.m_20183_() + " (his bed " + head + "), his fever "
								+ abed.fever() + ", asleep " + abed.m_5803_());
				helper.m_246336_(afoot.fever() == 2 && !afoot.m_5803_()
								&& afoot.m_21133_(Attributes.f_22279_) < walks * 0.7,
						"the one with no bed has fever " + afoot.fever() + " and walks at "
								+ afoot.m_21133_(Attributes.f_22279_) + " of " + walks);
				helper.m_246336_(well.fever() == 0 && !well.m_5803_()
								&& well.m_21133_(Attributes.f_22279_) == walks,
						"one who is well has fever " + well.fever());

				// The fever passes: he may rise.
				AkumaWorldEvents.stop(level.m_7654_(), event.id());

				phase[0] = 1;
			}

			helper.m_246336_(abed.fever() == 0 && !abed.m_5803_()
							&& !abed.m_217003_(Pose.SLEEPING) && !level.m_8055_(head).m_61143_(BedBlock.f_49441_),
					"the fever over, the one abed is still asleep " + abed.m_5803_() + ", his fever " + abed.fever());
			helper.m_246336_(afoot.fever() == 0
							&& afoot.m_21133_(Attributes.f_22279_) == walks,
					"the fever over, the other still walks at " + afoot.m_21133_(Attributes.f_22279_) + " of "
							+ walks);

			// Clearing only comes once every check above has passed, as the last step before the
			// test succeeds.
			clear(level, square);
		});
	}
}
