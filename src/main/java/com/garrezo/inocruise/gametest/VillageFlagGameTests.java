/*
 * Game tests that build small villages on an empty template and check how VillageHolds decides who
 * may take, keep, tax, lose or inherit a village, and which colours VillageFlag shows for it. Each
 * test sets villages up with village(), makes fake players with a faction and sometimes a crew,
 * then asserts the refusals, holds, coffers and loyalty it expects. Every condition is paired with
 * a message that describes the failure, so a message reads as the opposite of what the code
 * expects. Village holds, halls and known villages are kept per level, so each test removes its
 * villages and crew in a finally block.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageFlag;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHalls.Hall;
import com.garrezo.inocruise.village.VillageHalls.Presence;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageHolds.Hold;
import com.garrezo.inocruise.village.VillageHolds.Refusal;
import com.garrezo.inocruise.village.VillageHolds.Rule;
import com.garrezo.inocruise.village.VillagePlaces;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * The village flag and its holds: a village is taken by trust or by fear, a Marines' village is not taken, what is spent
 * at its stalls leaves a share in its coffer, it flies the colours of the crew or side that holds it, loyalty sets its
 * rent and fear wears away, and a comrade inherits a village waiting for one.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageFlagGameTests {

	/**
	 * Name of the structure template that every test here runs on.
	 */
	private static final String FLOOR = "empty";

	/**
	 * Short names for the two ways of taking a village, so the many mayTake and take calls stay
	 * readable.
	 */
	private static final Rule TRUST = Rule.TRUST;
	private static final Rule FEAR = Rule.FEAR;

	/**
	 * Holds only static tests and helpers; it is never instantiated.
	 */
	private VillageFlagGameTests() {}

	private static ServerPlayer player(GameTestHelper helper, String name) {
		ServerLevel level = helper.m_177100_();
		// A random UUID keeps players with the same name apart, because holds and trust are keyed
		// by UUID.
		ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
		var at = helper.m_177227_(new Vec3(2.5D, 2.0D, 2.5D));
		player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		// The listener is built only for its effect on the player; the new object itself is not
		// stored.
		new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
		return player;
	}

	private static ServerPlayer of(GameTestHelper helper, String name, RegistryObject<Faction> side) {
		ServerPlayer player = player(helper, name);
		// If the stats capability is absent, the faction is silently left unset, and group checks
		// on this player would then see no side.
		EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction(side.get()));
		return player;
	}

	private static void bounty(ServerPlayer player, long bounty) {
		// Bounty is what the fear checks compare against the village's threat, as in the 49,999
		// and 50,000 cases below.
		EntityStatsCapability.get(player).ifPresent(stats -> stats.setBounty(bounty));
	}

	/** A village of the test floor: a square at (slice, 2, 2), a town hall for its mayor. */
	private static long village(GameTestHelper helper, int slice, Presence presence) {
		ServerLevel level = helper.m_177100_();
		BlockPos low = helper.m_177449_(new BlockPos(slice, 1, 0));
		BlockPos high = helper.m_177449_(new BlockPos(slice, 4, 4));
		// XOR with a constant is one-to-one, so villages in different slices get different ids.
		long id = low.m_121878_() ^ 0x613L;
		KnownVillages known = KnownVillages.of(level);
		// The square sits at (slice, 2, 2), and the final 5 is the size that the threat and rent
		// checks rely on: 50,000 threat, and 200 or 50 rent.
		known.note(id, new VillagePlaces(helper.m_177449_(new BlockPos(slice, 2, 2)), null, null, null, List.of()), 5);
		// The ground box runs from (slice, 1, 0) to (slice, 4, 4), one block wide in x. Positions
		// at x 0, 1 and 2 therefore fall in separate villages, and (0, 40, 0) falls in none.
		known.ground(id, BoundingBox.m_162375_(low, high));
		// The hall's presence decides whether the village is a Marines' post, which mayTake
		// refuses with MARINES.
		VillageHalls.of(level).note(id, helper.m_177449_(new BlockPos(slice, 3, 2)), Direction.EAST, presence);
		return id;
	}

	private static void over(GameTestHelper helper, long... villages) {
		ServerLevel level = helper.m_177100_();
		for (long id : villages) {
			// Removes holds first, then halls, then the known village, so nothing set up by a test
			// stays on the level for the next test.
			VillageHolds.of(level).forget(id);
			VillageHalls.of(level).forget(id);
			KnownVillages.of(level).kill(id, 0L);
		}
	}

	private static void turns(VillageHolds holds, long village, ServerPlayer player, int count) {
		for (int i = 0; i < count; i++) {
			// Each call adds one good turn for this player. Twenty turns are the bar that mayTake
			// and earnTrust check below.
			holds.trusted(village, player.m_20148_());
		}
	}

	private static Crew crew(long id, ServerPlayer captain, ServerPlayer mate) {
		// The name takes the low 24 bits of the village id in hex, so crews made for different
		// villages get different names.
		Crew crew = new Crew("Flag Test " + Long.toHexString(id & 0xFFFFFFL), captain);
		// The crew must be registered in FactionsWorldData for groupOf and check() to see it; the
		// finally blocks remove it again.
		FactionsWorldData.get().addCrew(crew);
		crew.addMember(mate, true);
		return crew;
	}

	/** Who may take a village by trust or by fear, and who is its friend or feared once it is held. */
	@GameTest(m_177046_ = FLOOR)
	public static void aVillageIsTakenByTrustOrByFear(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		long free = village(helper, 0, Presence.NOBODY);
		long afraid = village(helper, 1, Presence.NOBODY);
		// The Marines' village exists only to be refused; free and afraid are the two that get
		// taken.
		long marines = village(helper, 2, Presence.MARINE_POST);
		VillageHolds holds = VillageHolds.of(level);

		ServerPlayer captain = of(helper, "flag-captain", ModFactions.PIRATE);
		ServerPlayer mate = of(helper, "flag-mate", ModFactions.PIRATE);
		Crew crew = crew(free, captain, mate);
		try {
			ServerPlayer marine = of(helper, "flag-marine", ModFactions.MARINE);
			ServerPlayer other = of(helper, "flag-marine-2", ModFactions.MARINE);
			ServerPlayer hunter = of(helper, "flag-hunter", ModFactions.BOUNTY_HUNTER);
			ServerPlayer lone = of(helper, "flag-pirate", ModFactions.PIRATE);
			ServerPlayer nobody = player(helper, "flag-nobody");

			// Only Marines and Revolutionaries have a side group; a bounty hunter, a pirate with
			// no crew and a player with no faction all get null.
			helper.m_246336_("marines".equals(VillageHolds.groupOf(marine))
					&& VillageHolds.groupOf(hunter) == null && VillageHolds.groupOf(lone) == null && VillageHolds.groupOf(nobody) == null,
					"the groups are not the crews, the Marines and the Revolutionaries alone");

			for (ServerPlayer groupless : List.of(nobody, hunter, lone)) {
				helper.m_246336_(holds.mayTake(level, groupless, free, TRUST) == Refusal.NO_GROUP
						&& holds.mayTake(level, groupless, free, FEAR) == Refusal.NO_GROUP,
						"someone of no group may take a village");
			}
			// The id 101908480 is expected to have no hall, so mayTake gives NO_HALL before any
			// trust check.
			helper.m_246336_(holds.mayTake(level, marine, marines, TRUST) == Refusal.MARINES
					&& holds.mayTake(level, captain, marines, FEAR) == Refusal.MARINES
					&& holds.mayTake(level, marine, 101908480L, TRUST) == Refusal.NO_HALL,
					"a village of the Marines, or one with no town hall, may be taken");

			// At 19 turns, both mayTake and take refuse with UNTRUSTED, and take must not leave a
			// hold behind.
			turns(holds, free, marine, 19);
			helper.m_246336_(holds.mayTake(level, marine, free, TRUST) == Refusal.UNTRUSTED
					&& holds.take(level, marine, free, TRUST) == Refusal.UNTRUSTED
					&& holds.hold(free) == null,
					"nineteen good turns were enough");
			// The 20th turn reaches the bar, so the TRUST take below succeeds.
			turns(holds, free, marine, 1);

			// A Marine may not take by fear (NOT_PIRATE), and a trusted take costs nothing: the
			// Marine's Belly stays at 0.
			helper.m_246336_(holds.mayTake(level, marine, free, FEAR) == Refusal.NOT_PIRATE
					&& holds.take(level, marine, free, TRUST) == Refusal.NONE
					&& AkumaCurrency.get(marine, Currency.BELLY) == 0L,
					"a Marine the village trusts did not take it, or took it by fear, or paid for it");
			Hold hold = holds.hold(free);
			// A hold taken by trust by a side member starts at loyalty 100 with an empty coffer,
			// under the side group "marines", not marked crew and not vacant.
			helper.m_246336_(hold != null && "marines".equals(hold.group()) && hold.taker().equals(marine.m_20148_())
					&& hold.rule() == TRUST && hold.loyalty() == 100 && hold.coffer() == 0L && !hold.crew() && !hold.vacant(),
					"the hold is " + hold);

			// Once held, a village refuses every other taker with HELD, whatever the rule.
			helper.m_246336_(holds.mayTake(level, other, free, TRUST) == Refusal.HELD
					&& holds.mayTake(level, captain, free, FEAR) == Refusal.HELD,
					"a village that is held may be taken again");
			// Only the taker is entitled to the coffer, even another Marine is not.
			helper.m_246336_(VillageHolds.entitled(marine, hold) && !VillageHolds.entitled(other, hold)
					&& !VillageHolds.entitled(captain, hold), "the coffer is not the taker's alone");

			BlockPos inFree = helper.m_177449_(new BlockPos(0, 2, 2));
			BlockPos inAfraid = helper.m_177449_(new BlockPos(1, 2, 2));
			BlockPos inMarines = helper.m_177449_(new BlockPos(2, 2, 2));
			// A village that trusts the Marines counts every Marine as a friend and fears none of
			// them; a crew mate and a player with no faction are not friends.
			helper.m_246336_(VillageHolds.friend(level, inFree, marine) && VillageHolds.friend(level, inFree, other)
					&& !VillageHolds.friend(level, inFree, mate) && !VillageHolds.friend(level, inFree, nobody)
					&& !VillageHolds.feared(level, inFree, marine),
					"the friends of a village that trusts the Marines are not the Marines");
			// The Marines' post counts Marines as friends without any hold. A position outside
			// every ground box has no village, so it gives no friend.
			helper.m_246336_(VillageHolds.friend(level, inMarines, marine) && VillageHolds.friend(level, inMarines, other)
					&& !VillageHolds.friend(level, inMarines, hunter)
					&& !VillageHolds.friend(level, helper.m_177449_(new BlockPos(0, 40, 0)), marine),
					"a village of the Marines' own does not know its friends");

			// The threat of the village noted with size 5 is expected to be exactly 50,000.
			helper.m_246336_(VillageHolds.threat(level, afraid) == 50000L,
					"a mayor of five gives way to " + VillageHolds.threat(level, afraid));
			bounty(captain, 49999L);
			bounty(mate, 900000L);
			// One Belly under the threat gives UNFEARED. A mate with a far larger bounty is still
			// refused as NOT_CAPTAIN, and trust without good turns gives UNTRUSTED.
			helper.m_246336_(holds.mayTake(level, captain, afraid, FEAR) == Refusal.UNFEARED
					&& holds.mayTake(level, mate, afraid, FEAR) == Refusal.NOT_CAPTAIN
					&& holds.mayTake(level, captain, afraid, TRUST) == Refusal.UNTRUSTED,
					"a mayor gave way to too small a bounty, or to a mate's");
			// The threat is inclusive: a bounty equal to it, 50,000, is enough.
			bounty(captain, 50000L);
			helper.m_246336_(holds.take(level, captain, afraid, FEAR) == Refusal.NONE,
					"a mayor did not give way to a bounty of 50,000");
			Hold fear = holds.hold(afraid);
			// A hold by fear starts at loyalty 50 instead of 100, is marked crew, and its coffer
			// is entitled to the captain alone.
			helper.m_246336_(fear.rule() == FEAR && fear.loyalty() == 50 && fear.crew()
					&& VillageHolds.entitled(captain, fear) && !VillageHolds.entitled(mate, fear),
					"the hold by fear is " + fear);

			// In a feared village the crew is feared, not befriended, and an outsider such as the
			// Marine is neither.
			helper.m_246336_(!VillageHolds.friend(level, inAfraid, captain) && !VillageHolds.friend(level, inAfraid, mate)
					&& VillageHolds.feared(level, inAfraid, mate) && VillageHolds.feared(level, inAfraid, captain)
					&& !VillageHolds.feared(level, inAfraid, marine),
					"a village that fears a crew is its friend, or does not shun it");

			// giveBack by a non-taker returns false and keeps the hold; by the taker it returns
			// true and removes it.
			helper.m_246336_(!holds.giveBack(level, other, free) && holds.hold(free) != null
					&& holds.giveBack(level, marine, free) && holds.hold(free) == null,
					"a village is not given back by its taker alone");
		} finally {
			// Cleanup runs even when an assertion throws, so the crew and villages do not leak
			// into other tests.
			FactionsWorldData.get().removeCrew(crew);
			over(helper, free, afraid, marines);
		}
		helper.m_177412_();
	}

	/**
	 * What loyalty does day by day: the rent, the stalls' share, the wear of fear, the threat that brings fear back, the
	 * wrongs that take a village to the end, and what is read back from the saved holds.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void loyaltySetsTheRentAndFearWearsAway(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		long trusting = village(helper, 0, Presence.NOBODY);
		long afraid = village(helper, 1, Presence.NOBODY);
		VillageHolds holds = VillageHolds.of(level);
		ServerPlayer captain = of(helper, "flag-captain", ModFactions.PIRATE);
		ServerPlayer mate = of(helper, "flag-mate", ModFactions.PIRATE);
		Crew crew = crew(trusting, captain, mate);
		try {
			// The mate's 20 turns count for the whole crew, so the captain can take by trust
			// without any turns of his own.
			turns(holds, trusting, mate, 20);
			bounty(captain, 60000L);
			helper.m_246336_(holds.take(level, captain, trusting, TRUST) == Refusal.NONE
					&& holds.take(level, captain, afraid, FEAR) == Refusal.NONE,
					"the crew did not take its two villages");
			// At full loyalty the five-villager village pays 200 a day under trust; under fear at
			// loyalty 50 it pays 50.
			helper.m_246336_(holds.rent(level, trusting) == 200L && holds.rent(level, afraid) == 50L,
					"five villagers pay " + holds.rent(level, trusting) + " a day in trust and "
							+ holds.rent(level, afraid) + " in fear");
			// A trusted village keeps 5% of stall spending: 1,000 gives 50, and 9 gives 0 after
			// rounding down. A feared village keeps nothing of its 1,000.
			holds.paid(trusting, 1000L);
			holds.paid(trusting, 9L);
			holds.paid(afraid, 1000L);
			helper.m_246336_(holds.hold(trusting).coffer() == 50L && holds.hold(afraid).coffer() == 0L,
					"the stalls' share is not trust's alone: " + holds.hold(trusting).coffer() + ", " + holds.hold(afraid).coffer());

			// One day of accounting adds the rent to each coffer: 50 + 200 = 250 and 0 + 50 = 50.
			// Trust loyalty stays at 100, while fear loyalty wears from 50 to 40.
			holds.account(level);
			helper.m_246336_(holds.hold(trusting).coffer() == 250L && holds.hold(trusting).loyalty() == 100
					&& holds.hold(afraid).coffer() == 50L && holds.hold(afraid).loyalty() == 40,
					"after a day: " + holds.hold(trusting) + " and " + holds.hold(afraid));

			// Only the captain collects; collect empties the coffer into his Belly, so a second
			// call returns 0.
			helper.m_246336_(holds.collect(mate, trusting) == 0L && holds.collect(captain, trusting) == 250L
					&& AkumaCurrency.get(captain, Currency.BELLY) == 250L && holds.collect(captain, trusting) == 0L,
					"the coffer is not the captain's to collect, once");

			// Together, these wrongs take loyalty from 100 to 75, and the rent then falls from 200
			// to 150.
			VillageHolds.wronged(level, trusting, mate, false);
			VillageHolds.wronged(level, trusting, captain, true);
			VillageHolds.wronged(level, trusting, of(helper, "flag-stranger", ModFactions.MARINE), true);
			helper.m_246336_(holds.hold(trusting).loyalty() == 75 && holds.rent(level, trusting) == 150L,
					"a blow and a death by its holders leave " + holds.hold(trusting));
			// The level overload of trusted raises loyalty by 5 (75 to 80), and it also counts a
			// turn: the mate's trust goes from 20 to 21.
			holds.trusted(level, trusting, mate.m_20148_());
			helper.m_246336_(holds.hold(trusting).loyalty() == 80 && holds.trust(trusting, mate.m_20148_()) == 21,
					"a good turn gave back " + holds.hold(trusting));

			// Days are 24,000 ticks of the cruise clock; floorDiv keeps negative times on the
			// earlier day.
			long today = Math.floorDiv(CruiseClock.time(level), 24000L);
			// The fear take counts as today's threat, so a second threat on the same day is
			// refused.
			helper.m_246336_(!holds.mayThreaten(level, captain, afraid) && !holds.threaten(level, captain, afraid),
					"the mayor was threatened twice in a day");
			Hold fear = holds.hold(afraid);
			// Rebuilds the hold with its last field set to yesterday, so a new threat is allowed
			// today.
			holds.put(afraid, new Hold(fear.group(), fear.taker(), fear.since(), fear.coffer(), FEAR, fear.loyalty(), today - 1L));
			// Only the captain may threaten. A threat sets loyalty back to 50, from 40, and blocks
			// a further threat the same day.
			helper.m_246336_(!holds.mayThreaten(level, mate, afraid) && holds.mayThreaten(level, captain, afraid)
					&& holds.threaten(level, captain, afraid) && holds.hold(afraid).loyalty() == 50
					&& !holds.mayThreaten(level, captain, afraid),
					"a new threat did not bring the fear back: " + holds.hold(afraid));

			// Saves the holds into a fresh tag and loads a new VillageHolds from it. Holds and
			// per-player trust must compare equal after the round trip.
			VillageHolds read = VillageHolds.load(holds.m_7176_(new CompoundTag()));
			helper.m_246336_(holds.hold(afraid).equals(read.hold(afraid)) && holds.hold(trusting).equals(read.hold(trusting))
					&& read.trust(trusting, mate.m_20148_()) == 21,
					"the holds read back are not those written: " + read.hold(afraid) + ", " + read.hold(trusting));

			// Crew trust is pooled here too: 19 of the mate's turns fall short, and one by the
			// captain makes 20. Only the captain may then convert fear to trust, after which
			// loyalty is 100 and rent is 200.
			turns(holds, afraid, mate, 19);
			helper.m_246336_(!holds.mayEarnTrust(captain, afraid) && !holds.earnTrust(level, captain, afraid),
					"nineteen good turns won a frightened village's trust");
			turns(holds, afraid, captain, 1);
			helper.m_246336_(!holds.mayEarnTrust(mate, afraid) && holds.earnTrust(level, captain, afraid)
					&& holds.hold(afraid).rule() == TRUST && holds.hold(afraid).loyalty() == 100 && holds.rent(level, afraid) == 200L,
					"twenty good turns did not: " + holds.hold(afraid));

			fear = holds.hold(afraid);
			// Loyalty 10 under fear, with the accounting day being today, wears to nothing in one
			// accounting, so the hold is dropped. The trusting village must survive the same pass.
			holds.put(afraid, new Hold(fear.group(), fear.taker(), fear.since(), 0L, FEAR, 10, today));
			holds.account(level);
			helper.m_246336_(holds.hold(afraid) == null && holds.hold(trusting) != null,
					"fear worn to nothing still holds a village: " + holds.hold(afraid));

			VillageHolds.Hold trust = holds.hold(trusting);
			// At loyalty 20, a death caused by a holder removes the hold outright.
			holds.put(trusting, new Hold(trust.group(), trust.taker(), trust.since(), 0L, TRUST, 20, today));
			VillageHolds.wronged(level, trusting, captain, true);
			helper.m_246336_(holds.hold(trusting) == null, "a village betrayed to the end still flies the flag");
		} finally {
			FactionsWorldData.get().removeCrew(crew);
			over(helper, trusting, afraid);
		}
		helper.m_177412_();
	}

	/** What is spent at a stall in the village leaves its share in the coffer, once the purchase is done. */
	@GameTest(m_177046_ = FLOOR, m_177042_ = 60)
	public static void whatIsSpentAtAStallLeavesItsShare(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		long id = village(helper, 0, Presence.NOBODY);
		VillageHolds holds = VillageHolds.of(level);
		// A Marines hold with a random taker is enough for stall payments to land in this coffer;
		// no take is needed.
		holds.put(id, new Hold("marines", UUID.randomUUID(), 0L, 0L, TRUST, 100, 0L));

		ServerPlayer stall = player(helper, "flag-stall");
		// Moves the stall player into the slice-0 village, so purchases there count for village
		// id.
		var inside = helper.m_177227_(new Vec3(0.5D, 2.0D, 2.5D));
		stall.m_6034_(inside.f_82479_, inside.f_82480_, inside.f_82481_);
		ServerPlayer buyer = player(helper, "flag-buyer");
		ServerPlayer refused = player(helper, "flag-refused");
		AkumaCurrency.give(buyer, Currency.BELLY, 10000L);
		AkumaCurrency.give(refused, Currency.BELLY, 10000L);

		// Calling buying twice for the same buyer and stall, and once for a buyer who spends
		// nothing, must not add to the coffer. Passing null ends the buyer's purchase.
		VillageHolds.buying(buyer, stall);
		VillageHolds.buying(buyer, stall);
		AkumaCurrency.take(buyer, Currency.BELLY, 2000L);
		VillageHolds.buying(refused, stall);
		VillageHolds.buying(buyer, null);
		// The share is not paid while buying is called; it is only checked after the delay below.
		helper.m_246336_(holds.hold(id).coffer() == 0L, "the coffer was paid before the purchase was done");

		helper.m_177306_(3L, () -> {
			// A hold missing by then reads as -1, so the failure message shows that case apart
			// from a wrong amount.
			long coffer = holds.hold(id) == null ? -1L : holds.hold(id).coffer();
			over(helper, id);
			// 5% of the 2,000 Belly taken from the buyer is 100.
			helper.m_246336_(coffer == 100L, "of 2,000 Belly paid at a stall the coffer kept " + coffer);
			helper.m_177412_();
		});
	}

	/** A crew's village is its captain's to take, a comrade inherits a vacant one, and a crew that is no more loses its village. */
	@GameTest(m_177046_ = FLOOR)
	public static void aCrewsCaptainHoldsForTheCrewAndAComradeInherits(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		long id = village(helper, 0, Presence.NOBODY);
		long sides = village(helper, 1, Presence.NOBODY);
		VillageHolds holds = VillageHolds.of(level);
		ServerPlayer captain = of(helper, "flag-captain", ModFactions.PIRATE);
		ServerPlayer mate = of(helper, "flag-mate", ModFactions.PIRATE);
		Crew crew = crew(id, captain, mate);
		try {
			// A crew's group is "crew:" plus the crew name, and it is shared by the captain and
			// the mate.
			String group = "crew:" + crew.getName();
			helper.m_246336_(group.equals(VillageHolds.groupOf(captain)) && group.equals(VillageHolds.groupOf(mate))
					&& VillageHolds.captain(captain) && !VillageHolds.captain(mate),
					"the crew is not known by its members: " + VillageHolds.groupOf(captain) + ", " + VillageHolds.groupOf(mate));

			// Trust is pooled across the crew: 12 + 8 = 20 for each member.
			turns(holds, id, mate, 12);
			turns(holds, id, captain, 8);
			helper.m_246336_(holds.trustOf(id, captain) == 20 && holds.trustOf(id, mate) == 20,
					"a crew's trust is not its members' together");
			// Even with pooled trust, only the captain may take; the mate gets NOT_CAPTAIN from
			// both mayTake and take.
			helper.m_246336_(holds.mayTake(level, mate, id, TRUST) == Refusal.NOT_CAPTAIN
					&& holds.take(level, mate, id, TRUST) == Refusal.NOT_CAPTAIN
					&& holds.take(level, captain, id, TRUST) == Refusal.NONE,
					"the captain alone did not take the village");

			Hold hold = holds.hold(id);
			helper.m_246336_(hold.crew() && group.equals(hold.group()) && VillageHolds.entitled(captain, hold)
					&& !VillageHolds.entitled(mate, hold) && VillageHolds.friend(level, helper.m_177449_(new BlockPos(0, 2, 2)), mate),
					"the hold is " + hold);

			Hall hall = VillageHalls.of(level).get(id);
			// The crew's hall shows pirate colours with the crew attached. Passing true instead
			// gives no colours.
			VillageFlag.Colours colours = VillageFlag.colours(level, hall, false);
			helper.m_246336_(colours != null && colours.faction() == ModFactions.PIRATE.get()
					&& colours.crew() != null && crew.getName().equals(colours.crew().getName())
					&& VillageFlag.colours(level, hall, true) == null,
					"the village does not fly its crew's own flag: " + colours);

			ServerPlayer comrade = of(helper, "flag-comrade", ModFactions.REVOLUTIONARY_ARMY);
			// A side hold whose taker is VillageHolds.NOBODY is vacant. Its 700 in the coffer is
			// then owed to nobody until a comrade inherits it.
			holds.put(sides, new Hold("revolutionaries", VillageHolds.NOBODY, 0L, 700L, TRUST, 100, 0L));
			Hall sideHall = VillageHalls.of(level).get(sides);
			helper.m_246336_(VillageFlag.colours(level, sideHall, false).faction() == ModFactions.REVOLUTIONARY_ARMY.get()
					&& VillageFlag.colours(level, sideHall, false).crew() == null,
					"the Revolutionaries' village does not fly their flag");
			// The vacant village still counts a Revolutionary as a friend, but he cannot collect
			// before inheriting.
			helper.m_246336_(holds.hold(sides).vacant() && !VillageHolds.entitled(comrade, holds.hold(sides))
					&& holds.collect(comrade, sides) == 0L && VillageHolds.friend(level, helper.m_177449_(new BlockPos(1, 2, 2)), comrade),
					"a village waiting for a comrade is somebody's, or no friend to its side");

			// A pirate cannot inherit a Revolutionaries' village. The comrade can, but only once,
			// because after that the village is no longer vacant. He becomes the taker and
			// collects the 700.
			helper.m_246336_(!holds.inherit(level, captain, sides) && holds.inherit(level, comrade, sides)
					&& !holds.inherit(level, comrade, sides) && holds.hold(sides).taker().equals(comrade.m_20148_())
					&& holds.collect(comrade, sides) == 700L,
					"a comrade did not inherit: " + holds.hold(sides));

			// check keeps the holds of a crew that still exists and of a side.
			holds.check(level);
			helper.m_246336_(holds.hold(id) != null && holds.hold(sides) != null,
					"a living crew's village, or a side's, fell");

			FactionsWorldData.get().removeCrew(crew);
			// After the crew is removed, check drops its hold and the hall loses its colours,
			// while the side's hold stays.
			holds.check(level);
			helper.m_246336_(holds.hold(id) == null && VillageFlag.colours(level, hall, false) == null
					&& holds.hold(sides) != null, "a crew that is no more still holds a village");
		} finally {
			// Cleanup still calls removeCrew, since an assertion may fail before the crew is
			// removed above.
			FactionsWorldData.get().removeCrew(crew);
			over(helper, id, sides);
		}
		helper.m_177412_();
	}
}
