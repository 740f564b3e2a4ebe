/*
 * Game tests for the inn. The first test checks InnRooms' rules and its room store on their own,
 * without a world. The second builds a one-inn village in the test's own chunk and takes a guest
 * through letting, paying, sleeping, resting, setting a spawn and the innkeeper's succession.
 * Every check fails the test with its message when its condition is false, and each test ends by
 * passing only after all its checks have held. The second test writes a structure start and
 * reference into a chunk and into the level's room and hold stores. Its finally block puts the
 * chunk's own starts and references back and forgets the town, and a last check confirms the inn
 * is gone.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionXpBoostEffect;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.InnPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.InnRooms;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class InnGameTests {

	/**
	 * The game-test template both tests stand on; with the prefix turned off below, the name is
	 * used as it is, not joined to the class name.
	 */
	private static final String FLOOR = "empty";

	private InnGameTests() {}

	/**
	 * Makes a fake player holding exactly the given Belly, whatever the player held before, so
	 * every price check starts from a known sum; a random UUID gives each call its own player and
	 * its own rooms.
	 */
	private static ServerPlayer guest(ServerLevel level, String name, long belly) {
		var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
		var has = AkumaCurrency.get(player, Currency.BELLY);
		// Whatever is already held is taken first, so guest(level, name, 499) holds 499, one short
		// of the 500 price.
		if (has > 0) AkumaCurrency.take(player, Currency.BELLY, has);
		if (belly > 0) AkumaCurrency.give(player, Currency.BELLY, belly);
		return player;
	}

	/**
	 * Rules only: the clock arithmetic, the order of refusals, the rest effect, the innkeeper's
	 * state codes and a bare InnRooms store, with no village in the world.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theInnsRulesStand(GameTestHelper helper) {
		// A room let on a day is kept until the noon after that day's night
		helper.m_246336_(InnRooms.until(15000L) == 30000L
				&& InnRooms.until(0L) == 30000L
				&& InnRooms.until(23999L) == 30000L
				&& InnRooms.until(24000L) == 54000L
				&& InnRooms.until(74000L) == 102000L
				&& InnRooms.until(-1L) == 6000L,
				"a room let at 15000 is the player's until " + InnRooms.until(15000L)
						+ ", at 24000 until " + InnRooms.until(24000L));

		// A rest lasts until the next dusk
		helper.m_246336_(InnRooms.untilDusk(0L) == 12000
				&& InnRooms.untilDusk(11999L) == 1
				&& InnRooms.untilDusk(12000L) == 24000
				&& InnRooms.untilDusk(14000L) == 22000
				&& InnRooms.untilDusk(23999L) == 12001
				&& InnRooms.untilDusk(126000L) == 6000,
				"a rest had at dawn lasts " + InnRooms.untilDusk(0L)
						+ ", at 14000 " + InnRooms.untilDusk(14000L)
						+ ", at dusk " + InnRooms.untilDusk(12000L));

		// Why no room is let, in order: a closed town, a room had, a full
		// inn, a guest who has not the price of 500
		helper.m_246336_(InnRooms.mayLet(true, true, 9, 4, 0L) == InnRooms.Refusal.CLOSED
						&& InnRooms.mayLet(false, true, 9, 4, 0L) == InnRooms.Refusal.HAS_ROOM
						&& InnRooms.mayLet(false, false, 4, 4, 0L) == InnRooms.Refusal.FULL
						&& InnRooms.mayLet(false, false, 3, 4, 499L) == InnRooms.Refusal.POOR
						&& InnRooms.mayLet(false, false, 3, 4, 500L) == InnRooms.Refusal.NONE
						&& InnRooms.mayLet(false, false, 0, 0, 9000L) == InnRooms.Refusal.FULL,
				"the reasons no room is let are not in their order, or the price is 500");

		// A rest gives a tenth more XP to Fishers and Cooks
		helper.m_246336_(((ProfessionXpBoostEffect) CruiseEffects.RESTED.get()).getBonus(0) == 0.1d
						&& ((ProfessionXpBoostEffect) CruiseEffects.RESTED.get()).appliesTo(CruiseProfessions.FISHER.get())
						&& ((ProfessionXpBoostEffect) CruiseEffects.RESTED.get()).appliesTo(CruiseProfessions.COOK.get())
						&& CruiseEffects.RESTED.get().m_19486_(),
				"a rest gives " + ((ProfessionXpBoostEffect) CruiseEffects.RESTED.get()).getBonus(0) + " more XP");

		// What the innkeeper says about his inn only follows what he may do
		helper.m_246336_(InnPackets.state(InnRooms.Refusal.NONE, false) == 0
						&& InnPackets.state(InnRooms.Refusal.NONE, true) == 4
						&& InnPackets.state(InnRooms.Refusal.POOR, false) == 0
						&& InnPackets.state(InnRooms.Refusal.POOR, true) == 3
						&& InnPackets.state(InnRooms.Refusal.HAS_ROOM, false) == 1
						&& InnPackets.state(InnRooms.Refusal.HAS_ROOM, true) == 1
						&& InnPackets.state(InnRooms.Refusal.FULL, true) == 2
						&& InnPackets.state(InnRooms.Refusal.CLOSED, false) == 5,
				"what the innkeeper says does not follow what he may do");

		// An innkeeper keeps his look among newcomers, is no adult look
		// given by chance, and is no child
		helper.m_246336_(VillageNewcomers.keepsLook(CivilianEntity.Look.INNKEEPER)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.INNKEEPER)
						&& !CivilianEntity.Look.INNKEEPER.child(),
				"an innkeeper is not followed by one, or is born to chance");

		// A bare store not tied to any level, so nothing it holds outlives the test.
		var rooms = new InnRooms();
		// Town keys are packed chunk positions; chunk (653, -3) is used below as a second town
		// next to this one.
		long town = ChunkPos.m_45589_(652, -3);
		var who = UUID.randomUUID();
		var other = UUID.randomUUID();

		// Rooms are let by town and by player
		helper.m_246336_(rooms.room(town, who, 1000L) == null
						&& rooms.let(town, 1000L) == 0,
				"a room before any was let");
		// All three rooms are given until(1000) = 30000, the noon after day 0's night; who holds
		// rooms in two towns.
		rooms.give(town, who, InnRooms.until(1000L));
		rooms.give(town, other, InnRooms.until(1000L));
		rooms.give(ChunkPos.m_45589_(653, -3), who, InnRooms.until(1000L));
		var room = rooms.room(town, who, 1000L);
		// An unrested room ends a night after its until: 30000 + 24000 = 54000. So both rooms
		// still count at 29999 and at 30000, and none count at 54000.
		helper.m_246336_(room != null
						&& room.until() == 30000L
						&& !room.rested()
						&& room.ends() == 54000L
						&& rooms.let(town, 29999L) == 2
						&& rooms.let(town, 30000L) == 2
						&& rooms.room(town, who, 53999L) != null
						&& rooms.room(town, who, 54000L) == null
						&& rooms.let(town, 54000L) == 0
						&& rooms.room(town, UUID.randomUUID(), 1000L) == null,
				"the room let is " + room + ", " + rooms.let(town, 29999L) + " let; a night later "
						+ rooms.let(town, 30000L) + ", two nights later " + rooms.let(town, 54000L));

		// A rest had is the player's, and the town's
		rooms.rested(town, who, 14000L);
		// The rested mark is kept per town and per player, so only who's room in this town shows
		// it.
		helper.m_246336_(rooms.room(town, who, 2000L).rested()
						&& !rooms.room(town, other, 2000L).rested()
						&& !rooms.room(ChunkPos.m_45589_(653, -3), who, 2000L).rested(),
				"a rest had is another's, or another town's");

		// A room rested in on its own night ends at its noon; one not
		// rested in then is kept a night more
		var late = new InnRooms();
		// Rooms given directly with until 30000, as if let during day 0.
		late.give(town, who, 30000L);
		late.give(town, other, 30000L);
		// who rests at 14000, before its until, so its room ends at 30000. other first rests at
		// 38000, after its until, and is kept to 54000; the second rest at 39000 does not move
		// that end.
		late.rested(town, who, 14000L);
		late.rested(town, other, 38000L);
		late.rested(town, other, 39000L);
		// At 40000 only other's room still counts, which gives the expected count of 1.
		helper.m_246336_(late.room(town, who, 29999L) != null
						&& late.room(town, who, 30000L) == null
						&& late.room(town, other, 53999L) != null
						&& late.room(town, other, 53999L).rested()
						&& late.room(town, other, 54000L) == null
						&& late.let(town, 40000L) == 1,
				"a room rested in on its own night ends at "
						+ (late.room(town, who, 30000L) == null ? "its noon" : "a later noon")
						+ "; on the night more, " + late.let(town, 40000L) + " still let the day after");
		// Forgetting at 30000 drops who's ended room but keeps other's. The saved "Towns" list of
		// compound tags (type 10) then holds a single town.
		late.forget(30000L);
		helper.m_246336_(late.let(town, 40000L) == 1
						&& late.m_7176_(new CompoundTag()).m_128437_("Towns", 10).size() == 1,
				"a room kept a night more is forgotten at its first noon");

		// Rooms are kept through saving, and forgotten once over
		var back = InnRooms.load(rooms.m_7176_(new CompoundTag()));
		// A save-and-load round trip must give back equal rooms for both players in the town.
		helper.m_246336_(back.let(town, 2000L) == 2
						&& back.room(town, who, 2000L).equals(rooms.room(town, who, 2000L))
						&& back.room(town, other, 2000L).equals(rooms.room(town, other, 2000L)),
				"the rooms are lost on saving");
		// At 54000 both rooms here are over. Forgetting a town that holds no rooms must leave the
		// saved list empty.
		back.forget(54000L);
		back.forgetTown(ChunkPos.m_45589_(999, 999));
		helper.m_246336_(back.let(town, 0L) == 0
						&& back.m_7176_(new CompoundTag()).m_128437_("Towns", 10).isEmpty(),
				"rooms that are over are kept");

		// When a town is forgotten, so are its rooms, but not another's
		rooms.forgetTown(town);
		// Forgetting a town drops only rooms keyed by that town; who's room in chunk (653, -3)
		// stays.
		helper.m_246336_(rooms.let(town, 2000L) == 0
						&& rooms.room(ChunkPos.m_45589_(653, -3), who, 2000L) != null,
				"a town's rooms forgotten took another's, or stayed");

		// Reached only if every check above held.
		helper.m_177412_();
	}

	/**
	 * A whole inn in a village written into the test's chunk, checked with fake players and
	 * civilians made without a world of their own.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void aRoomIsLetAndGivesItsRest(GameTestHelper helper) {
		// This level is shared with other tests, which is why everything written into it is undone
		// in the finally block.
		var level = helper.m_177100_();
		// A chunk of the test's own to found a village in
		var corner = helper.m_177449_(new BlockPos(0, 180, 0));
		// The chunk holding the test's corner, 180 blocks above the test floor, becomes the town.
		// The inn's origin takes its x and z from that chunk and its y from the corner, so the
		// counter falls in the same chunk.
		var centre = new ChunkPos(corner);
		var origin = new BlockPos(centre.m_45604_(), corner.m_123342_(), centre.m_45605_());
		// The village structure is looked up by its registry key; a missing entry fails the next
		// check.
		var village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KnownVillages.STRUCTURE);
		var home = level.m_6325_(centre.f_45578_, centre.f_45579_);
		// Copies of the chunk's starts and references as they are now, put back in the finally
		// block.
		var starts = new HashMap<>(home.m_6633_());
		var references = new HashMap<>(home.m_62769_());
		// Writing the start would otherwise overwrite a real village's start and reference in this
		// chunk.
		helper.m_246336_(village != null && !references.containsKey(village),
				"the test's own chunk is a village's already");

		// The inn piece is built directly at the origin, unrotated, rather than generated.
		var inn = new VillageBuildingPiece(level.m_215082_(), VillagePiece.INN, origin,
				Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);
		// The town key is the chunk's packed position, the same form as in the first test.
		long town = centre.m_45588_();
		var rooms = InnRooms.of(level);
		var holds = VillageHolds.of(level);

		try {
			// Writing the start and the reference is what lets position lookups such as innAt and
			// VillageCrimes.village find the inn.
			home.m_213792_(village, new StructureStart(village, centre, 0, new PiecesContainer(List.of(inn))));
			home.m_213843_(village, centre.m_45588_());

			// The inn has one counter, one other post and four beds
			var counter = inn.posts("innkeeper");
			var others = inn.posts("civilian");
			// The counter must lie inside the piece's bounding box and inside the town's chunk, or
			// lookups from it would miss the inn.
			helper.m_246336_(counter.size() == 1 && others.size() == 1 && inn.beds() == 4
							&& inn.m_73547_().m_71051_(counter.get(0))
							&& centre.equals(new ChunkPos(counter.get(0))),
					"the inn has its counter at " + counter + ", " + others.size()
							+ " other people, " + inn.beds() + " beds");

			// The inn is found from its bed and its counter, but not below it
			var bed = counter.get(0).m_6630_(4);
			// A position 30 blocks below the origin, outside the inn, used as a bed and a spawn
			// that belong to no inn.
			var outside = new BlockPos(origin.m_123341_() + 8, origin.m_123342_() - 30,
					origin.m_123343_() + 8);
			helper.m_246336_(InnRooms.innAt(level, bed) == inn
							&& InnRooms.innAt(level, counter.get(0)) == inn
							&& InnRooms.innAt(level, outside) == null
							&& Long.valueOf(town).equals(VillageCrimes.village(level, bed)),
					"the inn is not found where it stands, or is found under it");

			// The innkeeper stands where he lets the rooms
			var keeper = CruiseEntities.CIVILIAN.get().m_20615_(level);
			keeper.setLook(CivilianEntity.Look.INNKEEPER);
			keeper.settle(counter.get(0));
			keeper.setWork(counter.get(0));

			// Read once, so until(now), untilDusk(now) and the room lookups below all use the same
			// time.
			long now = CruiseClock.time(level);
			var poor = guest(level, "inn-poor", 499L);
			var guest = guest(level, "inn-guest", 1200L);

			// It is known in advance whether a room will be let and why
			helper.m_246336_(InnRooms.mayLet(level, poor, keeper) == InnRooms.Refusal.POOR
							&& InnRooms.let(level, poor, keeper) == InnRooms.Refusal.POOR
							&& AkumaCurrency.get(poor, Currency.BELLY) == 499L
							&& rooms.room(town, poor.m_20148_(), now) == null,
					"one who has not the price: " + InnRooms.mayLet(level, poor, keeper)
							+ ", left with " + AkumaCurrency.get(poor, Currency.BELLY));
			helper.m_246336_(InnRooms.mayLet(level, guest, keeper) == InnRooms.Refusal.NONE,
					"one who has the price: " + InnRooms.mayLet(level, guest, keeper));

			// A room let is paid and owned
			var let = InnRooms.let(level, guest, keeper);
			var room = rooms.room(town, guest.m_20148_(), now);
			helper.m_246336_(let == InnRooms.Refusal.NONE
							&& AkumaCurrency.get(guest, Currency.BELLY) == 700L
							&& room != null && room.until() == InnRooms.until(now)
							&& !room.rested()
							&& rooms.let(town, now) == 1,
					"a room let: " + let + ", " + AkumaCurrency.get(guest, Currency.BELLY)
							+ " Belly left, " + room);

			// A second room is not let to the same guest
			helper.m_246336_(InnRooms.mayLet(level, guest, keeper) == InnRooms.Refusal.HAS_ROOM
							&& InnRooms.let(level, guest, keeper) == InnRooms.Refusal.HAS_ROOM
							&& AkumaCurrency.get(guest, Currency.BELLY) == 700L,
					"a second room is let to the same guest");

			// The bed stands for its guest alone
			var his = new PlayerSleepInBedEvent(guest, Optional.of(bed));
			var notHis = new PlayerSleepInBedEvent(poor, Optional.of(bed));
			var elsewhere = new PlayerSleepInBedEvent(poor, Optional.of(outside));
			InnRooms.aBedOfTheInn(his);
			InnRooms.aBedOfTheInn(notHis);
			InnRooms.aBedOfTheInn(elsewhere);
			helper.m_246336_(his.getResultStatus() == null
							&& notHis.getResultStatus() == Player.BedSleepingProblem.OTHER_PROBLEM
							&& elsewhere.getResultStatus() == null,
					"the inn's bed: to its guest " + his.getResultStatus()
							+ ", to another " + notHis.getResultStatus()
							+ "; a bed elsewhere " + elsewhere.getResultStatus());

			// An inn's bed is refused as the place to come back to, unless set
			// by an order, as a player comes back to the world, or elsewhere
			guest.f_19797_ = Math.max(guest.f_19797_, 40);
			var back = guest(level, "inn-back", 0L);
			back.f_19797_ = 0;
			var comingBack = new PlayerSetSpawnEvent(back, level.m_46472_(), bed, false);
			InnRooms.noReturnToAnInn(comingBack);
			helper.m_246336_(!comingBack.isCanceled(),
					"one who comes back to the world loses the place he had in an inn's bed");
			// Of the guest's four spawn events, only the one at the inn's bed that was not forced
			// is cancelled. The forced one, the one outside and the one with no position all
			// stand.
			var atTheInn = new PlayerSetSpawnEvent(guest, level.m_46472_(), bed, false);
			var byOrder = new PlayerSetSpawnEvent(guest, level.m_46472_(), bed, true);
			var atHome = new PlayerSetSpawnEvent(guest, level.m_46472_(), outside, false);
			var nowhere = new PlayerSetSpawnEvent(guest, level.m_46472_(), null, false);
			for (var event : List.of(atTheInn, byOrder, atHome, nowhere)) InnRooms.noReturnToAnInn(event);
			helper.m_246336_(atTheInn.isCanceled() && !byOrder.isCanceled()
							&& !atHome.isCanceled() && !nowhere.isCanceled(),
					"the place to come back to: the inn's bed is kept out " + atTheInn.isCanceled()
							+ ", set by an order " + !byOrder.isCanceled()
							+ ", a bed elsewhere " + !atHome.isCanceled());

			// Nothing is gained for a bed that is not one's own, nor outside
			guest.m_21195_(CruiseEffects.RESTED.get());
			poor.m_21195_(CruiseEffects.RESTED.get());
			// poor sleeps in the inn's bed with no room; rest() must give nothing. Each sleep is
			// ended before the next one starts.
			poor.m_5802_(bed);
			boolean stolen = InnRooms.rest(poor);
			poor.m_5796_();
			guest.m_5802_(outside);
			boolean inAField = InnRooms.rest(guest);
			guest.m_5796_();
			helper.m_246336_(!stolen && !poor.m_21023_(CruiseEffects.RESTED.get())
							&& !inAField && !guest.m_21023_(CruiseEffects.RESTED.get()),
					"rested without a room " + stolen + ", or out of the inn " + inAField);

			// Lying down in one's room gives its rest until dusk, and marks
			// the room rested in
			guest.m_5802_(bed);
			// The effect runs at level 0 for exactly untilDusk(now) ticks, and the room is marked
			// rested.
			boolean rested = InnRooms.rest(guest);
			var rest = guest.m_21124_(CruiseEffects.RESTED.get());
			helper.m_246336_(rested && rest != null && rest.m_19564_() == 0
							&& rest.m_19557_() == InnRooms.untilDusk(now)
							&& rooms.room(town, guest.m_20148_(), now).rested(),
					"a guest in his bed: rested " + rested + ", " + rest
							+ " for " + InnRooms.untilDusk(now) + " to come");

			// A rested one is paid a tenth more XP; a room gives its rest once
			long fishing = AkumaProfessions.addXp(guest, CruiseProfessions.FISHER.get(), 1000L);
			long cooking = AkumaProfessions.addXp(guest, CruiseProfessions.COOK.get(), 1000L);
			guest.m_21195_(CruiseEffects.RESTED.get());
			long unrested = AkumaProfessions.addXp(guest, CruiseProfessions.FISHER.get(), 1000L);
			helper.m_246336_(fishing == 1100L && cooking == 1100L && unrested == 1000L,
					"1000 XP paid to a rested Fisher is " + fishing + ", to a rested Cook "
							+ cooking + ", to one who is not rested " + unrested);
			// The room is already rested, so lying down again gives no new rest.
			boolean again = InnRooms.rest(guest);
			helper.m_246336_(!again && !guest.m_21023_(CruiseEffects.RESTED.get()),
					"a room gives its rest twice");

			// A rest already had is not timed again when its guest lies down
			guest.m_7292_(new MobEffectInstance(CruiseEffects.RESTED.get(), 77, 0, false, false, true));
			InnRooms.rest(guest);
			guest.m_5796_();
			helper.m_246336_(guest.m_21124_(CruiseEffects.RESTED.get()).m_19557_() == 77,
					"a rest is timed again when its guest lies down: "
							+ guest.m_21124_(CruiseEffects.RESTED.get()).m_19557_() + " ticks for 77");
			guest.m_21195_(CruiseEffects.RESTED.get());

			// A trusting town's holders get a share of the price in their
			// coffer; those of a town that fears them get none
			holds.put(town, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
					0L, 0L, VillageHolds.Rule.TRUST, 60, 0L));
			// Holding exactly the price, second is left with 0.
			var second = guest(level, "inn-second", 500L);
			helper.m_246336_(InnRooms.let(level, second, keeper) == InnRooms.Refusal.NONE
							&& AkumaCurrency.get(second, Currency.BELLY) == 0L
							&& holds.hold(town).coffer() == Math.round(25.0),
					"a trusting town's coffer has " + holds.hold(town).coffer() + " of a night's price");
			// Under the FEAR rule the same letting puts nothing in the coffer.
			holds.put(town, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
					0L, 0L, VillageHolds.Rule.FEAR, 60, 0L));
			var third = guest(level, "inn-third", 500L);
			helper.m_246336_(InnRooms.let(level, third, keeper) == InnRooms.Refusal.NONE
							&& holds.hold(town).coffer() == 0L,
					"a town that fears its holders pays them "
							+ holds.hold(town).coffer() + " of a night's price");
			holds.forget(town);

			// A town closed to a player lets him no room
			var barred = guest(level, "inn-barred", 5000L);
			// The town is closed to barred until a day after now, so the refusal comes first even
			// though 5000 is plenty.
			VillageCrimes.of(level).refuse(town, barred.m_20148_(), now + 24000L);
			helper.m_246336_(InnRooms.mayLet(level, barred, keeper) == InnRooms.Refusal.CLOSED
							&& InnRooms.let(level, barred, keeper) == InnRooms.Refusal.CLOSED
							&& AkumaCurrency.get(barred, Currency.BELLY) == 5000L,
					"a player the town is closed to: " + InnRooms.mayLet(level, barred, keeper));

			// An inn is full with a guest for each of its beds
			var fourth = guest(level, "inn-fourth", 500L);
			var fifth = guest(level, "inn-fifth", 5000L);
			helper.m_246336_(InnRooms.let(level, fourth, keeper) == InnRooms.Refusal.NONE
							&& rooms.let(town, now) == 4
							&& InnRooms.mayLet(level, fifth, keeper) == InnRooms.Refusal.FULL
							&& InnRooms.let(level, fifth, keeper) == InnRooms.Refusal.FULL
							&& AkumaCurrency.get(fifth, Currency.BELLY) == 5000L,
					rooms.let(town, now) + " rooms let of " + inn.beds()
							+ "; the next is answered " + InnRooms.mayLet(level, fifth, keeper));

			// Only a grown one settled at the counter takes the innkeeper's
			// place, once, and keeps his dress
			var behind = CruiseEntities.CIVILIAN.get().m_20615_(level);
			behind.setLook(CivilianEntity.Look.FARMER, VillageLook.TAIGA);
			behind.settle(counter.get(0));
			var beside = CruiseEntities.CIVILIAN.get().m_20615_(level);
			beside.setLook(CivilianEntity.Look.TOWNSWOMAN, VillageLook.TAIGA);
			beside.settle(others.get(0));
			var child = CruiseEntities.CIVILIAN.get().m_20615_(level);
			child.setLook(CivilianEntity.Look.BOY);
			child.settle(counter.get(0));
			// Only the grown one at the counter becomes innkeeper; he keeps his TAIGA dress and
			// works at the counter. A second call returns false, and the others never take the
			// place.
			helper.m_246336_(behind.takeHisPlace() && behind.isInnkeeper()
							&& behind.dress() == VillageLook.TAIGA
							&& counter.get(0).equals(behind.work())
							&& !behind.takeHisPlace()
							&& !beside.takeHisPlace() && !beside.isInnkeeper()
							&& !child.takeHisPlace() && !child.isInnkeeper(),
					"of an old inn's people: the one behind the counter is a " + behind.look()
							+ " dressed " + behind.dress() + ", the other a " + beside.look()
							+ ", a child there a " + child.look());
		} finally {
			// Runs even after a failed check, so the chunk's starts and references are put back
			// and the town's rooms and holds are forgotten.
			home.m_8040_(starts);
			home.m_62737_(references);
			rooms.forgetTown(town);
			holds.forget(town);
		}
		// Checked after the restore, to show the inn written for the test is no longer found from
		// its corner.
		helper.m_246336_(InnRooms.innAt(level, corner) == null, "the test's inn is still written in its chunk");
		helper.m_177412_();
	}
}
