package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.factions.CivilianFaction;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageRaids;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Drives the Civilian faction: its place in the book, how striking others changes its standing,
 * and the thanks of the villages it defends.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CivilianFactionGameTests {
	private CivilianFactionGameTests() {
	}

	private static IEntityStats stats(LivingEntity entity) {
		return EntityStatsCapability.get(entity).orElseThrow();
	}

	/**
	 * Every test's civilian stands at the same spot and is given the Civilian faction before any
	 * strike or payment.
	 */
	private static ServerPlayer civilian(GameTestHelper helper) {
		ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
		stats(player).setFaction(ModFactions.CIVILIAN.get());
		return player;
	}

	private static Mob of(GameTestHelper helper, Faction faction, int x) {
		Mob mob = helper.m_177176_(EntityType.f_20513_, new BlockPos(x, 2, 3));
		mob.m_21557_(true);
		stats(mob).setFaction(faction);
		return mob;
	}

	private static void strike(ServerPlayer civilian, LivingEntity whom) {
		// Cleared before every hit so that back-to-back strikes on the same mob, as in the conduct
		// test, each land.
		whom.f_19802_ = 0;
		whom.m_6469_(civilian.m_269291_().m_269075_(civilian), 1.0F);
	}

	// --- the faction -------------------------------------------------------------------

	// No entities; the assertions run as the run opens.
	@GameTest(m_177046_ = "empty")
	public static void theCivilianIsAChoiceInTheBook(GameTestHelper helper) {
		Faction civilian = ModFactions.CIVILIAN.get();

		helper.m_246336_(civilian.isInBook()
				&& civilian.getBookOrder() == 5
				&& civilian.getBookOrder() > ModFactions.REVOLUTIONARY_ARMY.get().getBookOrder()
				&& civilian.getFlagBackgroundColor().getRGB() == 0xFF8A5A2E
				&& CivilianFaction.ICON.m_135815_().equals("textures/gui/icons/civilian.png"),
				"the Civilian in the book " + civilian.isInBook() + ", at " + civilian.getBookOrder()
						+ ", its flag " + Integer.toHexString(civilian.getFlagBackgroundColor().getRGB()));
		helper.m_177412_();
	}

	// --- conduct -----------------------------------------------------------------------

	/** Striking two of the law (one of them twice) leaves a civilian be; striking a third turns him pirate. */
	@GameTest(m_177046_ = "empty")
	public static void aCivilianWhoStrikesTheLawTurnsPirate(GameTestHelper helper) {
		ServerPlayer civilian = civilian(helper);
		Mob first = of(helper, ModFactions.MARINE.get(), 2);
		Mob second = of(helper, ModFactions.WORLD_GOVERNMENT.get(), 3);
		Mob third = of(helper, ModFactions.MARINE.get(), 4);

		strike(civilian, first);
		// The same Marine is struck twice to show that a repeated strike on one target does not
		// count as a new one.
		strike(civilian, first);
		strike(civilian, second);
		// Read before the third strike, because that strike is meant to change the faction.
		boolean stillAfterTwo = stats(civilian).isCivilian();

		strike(civilian, third);

		helper.m_246336_(stillAfterTwo && stats(civilian).isPirate(),
				"after two of the law struck (one twice) a civilian " + stillAfterTwo
						+ ", after the third a pirate " + stats(civilian).isPirate());

		// The spawned mobs are discarded before the run ends.
		first.m_146870_();
		second.m_146870_();
		third.m_146870_();
		helper.m_177412_();
	}

	/** A bounty hunter struck by a civilian turns on him; others stay at peace and he stays a civilian. */
	@GameTest(m_177046_ = "empty")
	public static void aBountyHunterStrikesBackAtACivilianWhoStruckHim(GameTestHelper helper) {
		ServerPlayer civilian = civilian(helper);
		Mob hunter = of(helper, ModFactions.BOUNTY_HUNTER.get(), 2);
		Mob rebel = of(helper, ModFactions.REVOLUTIONARY_ARMY.get(), 3);

		// Taken before the strike, so the later enmity can only come from being struck.
		boolean before = FactionHelper.isEnemyFactions(hunter, civilian);
		strike(civilian, hunter);

		helper.m_246336_(!before
				&& FactionHelper.isEnemyFactions(hunter, civilian)
				&& !FactionHelper.isEnemyFactions(rebel, civilian)
				&& stats(civilian).isCivilian(),
				"a Bounty Hunter's enemy before " + before + ", after the civilian struck him "
						+ FactionHelper.isEnemyFactions(hunter, civilian)
						+ "; a Revolutionary not struck " + FactionHelper.isEnemyFactions(rebel, civilian)
						+ "; still a civilian " + stats(civilian).isCivilian());

		hunter.m_146870_();
		rebel.m_146870_();
		helper.m_177412_();
	}

	// --- recognition -------------------------------------------------------------------

	/** Beat raiders off a town and the town thanks you out of its coffer: the full reward where
	 *  the coffer holds enough, whatever is left in it where it does not, and a good turn of trust
	 *  for each raider beaten.
	 */
	@GameTest(m_177046_ = "empty")
	public static void aCivilianIsThankedForTheRaidersHeBeat(GameTestHelper helper) {
		ServerPlayer civilian = civilian(helper);
		VillageHolds holds = VillageHolds.of(helper.m_177100_());
		// Two towns: one with a full coffer, one with a small one.
		long rich = 120_913_921L;
		// Any two distinct ids will do; each town must have its own key in the holds.
		long poor = 120_913_922L;
		try {
			holds.put(rich, new VillageHolds.Hold("marines", civilian.m_20148_(), 0L,
					500L, VillageHolds.Rule.TRUST, 60, 0L));
			holds.put(poor, new VillageHolds.Hold("marines", civilian.m_20148_(), 0L,
					100L, VillageHolds.Rule.TRUST, 60, 0L));
			long before = AkumaCurrency.get(civilian, Currency.BELLY);

			// Three raiders beaten, thanked by each town in turn.
			VillageRaids.thank(helper.m_177100_(), rich, holds,
					Map.of(civilian.m_20148_(), 3), id -> civilian);
			// Gain from the rich town alone: the three raiders are due 150, and its coffer of 500
			// covers that, leaving 350.
			long fromRich = AkumaCurrency.get(civilian, Currency.BELLY) - before;

			VillageRaids.thank(helper.m_177100_(), poor, holds, Map.of(civilian.m_20148_(), 3),
					id -> civilian);
			// The earlier payment is taken off too, so only what the poor town paid is left: 150
			// is due, but its coffer holds 100, so it pays 100 and keeps nothing.
			long fromPoor = AkumaCurrency.get(civilian, Currency.BELLY) - before - fromRich;

			// Rich: three good turns paid in full out of its coffer.
			// Poor: the whole coffer paid out, and nothing left in it.
			helper.m_246336_(fromRich == 150L
					&& holds.hold(rich).coffer() == 500L - fromRich
					&& holds.trust(rich, civilian.m_20148_()) == 3
					&& fromPoor == 100L && holds.hold(poor).coffer() == 0L,
					"3 raiders beaten: paid " + fromRich + " (150"
							+ " awaited) by a coffer left at " + holds.hold(rich).coffer() + ", "
							+ holds.trust(rich, civilian.m_20148_()) + " good turns; by a coffer of 100, paid "
							+ fromPoor);
		} finally {
			// Both holds are forgotten even when the assertion throws, so neither town's coffer or
			// trust carries into a later run.
			holds.forget(rich);
			holds.forget(poor);
		}
		helper.m_177412_();
	}
}
