/*
 * Runs in-game checks on the Farmer profession's talents. The first test holds the loaded talent
 * web against the language file, the item registry, the keys FarmerTalents reads and the nodes
 * granted by level. The second test reaps crops and picks fruit many times, through the helpers
 * reaped and picked, before and after nodes are taken. It checks the counted results within wide
 * bands around the expected rates. The third test takes the ability nodes, then checks the hoe
 * requirement, the damage done to iron golems and the reset. The helpers clear dropped items after
 * each trial, so no trial counts the drops of another.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.farming.FarmerTalents;
import com.garrezo.inocruise.farming.FruitLeavesBlock;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.farming.abilities.FarmerAbilities;
import com.garrezo.inocruise.farming.abilities.HayMakerAbility;
import com.garrezo.inocruise.farming.abilities.ReapAbility;
import com.garrezo.inocruise.farming.abilities.ThornPatchAbility;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * The tests are registered under the inocruise namespace, and with the prefix turned off each one
 * loads the template named in its annotation as given.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FarmerTalentGameTests {
	
	/**
	 * The structure template that all three tests load.
	 */
	private static final String FLOOR = "empty";

	private FarmerTalentGameTests() {
	}

	/**
	 * A bonus comes back as a float, so 1.1F differs from the double 1.1 by about 2.4e-8; the 1e-4
	 * tolerance absorbs that gap.
	 */
	private static boolean near(double a, double b) {
		return Math.abs(a - b) < 1.0e-4;
	}

	/**
	 * Accepts a health loss within 75 % to 125 % of the expected damage, so a real value of 16
	 * passes anything from 12 to 20.
	 */
	private static boolean about(final float lost, final float real) {
		return lost >= real * 3.0F / 4 && lost <= real * 5.0F / 4;
	}

	/**
	 * Copies each dropped item within three blocks of the position before discarding its entity,
	 * so the caller still holds the stacks and the next trial starts with nothing on the ground.
	 */
	private static List<ItemStack> fallen(final ServerLevel level, final BlockPos at) {
		final List<ItemStack> given = new ArrayList<>();
		for (final ItemEntity dropped : level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3.0))) {
			given.add(dropped.m_32055_().m_41777_());
			dropped.m_146870_();
		}
		return given;
	}

	// runs the block's own reap, the same path a player's break takes
	private static int[] reaped(final GameTestHelper helper, final ServerPlayer player, final Crop crop,
			final int farmer, final int times, final double floor, final double more) {
		// The result has five counts: rare items dropped, Fine reaps, Superb reaps, reaps that
		// left the crop standing, and reaps whose XP differed from Harvest.paid.
		final ServerLevel level = helper.m_177100_();
		final CruiseCropBlock block = (CruiseCropBlock) crop.crop().get();
		final BlockPos at = helper.m_177449_(new BlockPos(3, 2, 3));
		// The block state at the crop's top age, so every call reaps a fully ripe crop.
		final BlockState ripe = block.m_52289_(block.m_7419_());
		// The indexes match the counts listed above, in the same order.
		int[] seen = new int[5];
		for (int i = 0; i < times; i++) {
			// The level is set again on every pass, because the XP paid could raise it and
			// Harvest.paid below is computed at the fixed level farmer.
			AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), farmer);
			final long before = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get());
			// The reap is called with no block entity and an empty stack as the tool.
			block.m_6240_(level, player, at, ripe, null, ItemStack.f_41583_);
			final long paid = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get()) - before;

			DishQuality quality = DishQuality.NORMAL;
			for (ItemStack given : fallen(level, at)) {
				// Adds the whole count of each rare stack, and adds nothing when the crop has no
				// rare item.
				seen[0] += crop.rare() != null && given.m_150930_(crop.rare().get()) ? given.m_41613_() : 0;
				// Quality is read from a produce stack. If several produce stacks fall, the last
				// one wins, and if none falls the reap stays NORMAL.
				quality = given.m_150930_(crop.produce().get()) ? DishQuality.of(given) : quality;
			}
			seen[1] += quality == DishQuality.FINE ? 1 : 0;
			seen[2] += quality == DishQuality.SUPERB ? 1 : 0;
			// A crop still standing after the reap counts as sown again.
			seen[3] += level.m_8055_(at).m_60713_(block) ? 1 : 0;
			// Clearing the spot to air means the next pass can count only its own resowing.
			level.m_46597_(at, Blocks.f_50016_.m_49966_());

			// The expected XP uses the crop's base harvest XP at its minimum level with the
			// caller's floor and multiplier, so a test must pass the same values the player's
			// talents give.
			seen[4] += paid == Harvest.paid(Crop.xpPerHarvest(crop.minLevel()), crop.minLevel(), farmer, quality, floor, more) ? 0 : 1;
		}
		return seen;
	}

	// picks a ripe Golden Fruit under kept leaves again and again, and counts what each pick gave and left
	private static int[] picked(final GameTestHelper helper, final ServerPlayer player, final int times) {
		final ServerLevel level = helper.m_177100_();
		final FruitTree tree = CruiseBlocks.GOLDEN_FRUIT_TREE;
		// fruit is relative to the test structure, while at is the absolute position used to read
		// the block from the level.
		final BlockPos fruit = new BlockPos(1, 3, 1);
		final BlockPos at = helper.m_177449_(fruit);

		// The leaves above the fruit are placed with the persistent flag set to true, so they stay
		// for the whole run.
		helper.m_177252_(fruit.m_7494_(), ((FruitLeavesBlock) tree.leaves().get()).m_49966_().m_61124_(LeavesBlock.f_54419_, true));
		int[] seen = new int[3];
		for (int i = 0; i < times; i++) {
			// The fruit is reset to age 3 on every pass, so each use acts on a ripe fruit.
			helper.m_177252_(fruit, ((HangingFruitBlock) tree.fruit().get()).m_49966_().m_61124_(HangingFruitBlock.AGE, 3));
			// The block is used from below with the main hand, as a player would pick it.
			level.m_8055_(at).m_60664_(level, player, InteractionHand.MAIN_HAND,
					new BlockHitResult(Vec3.m_82512_(at), Direction.DOWN, at, false));

			// Counts picks that dropped more than one fruit item.
			seen[0] += fallen(level, at).stream().filter(given -> given.m_150930_(tree.fruitItem().get())).count() > 1 ? 1 : 0;
			// After a pick, age 2 means the fruit was left half grown and age 0 is the plain
			// result; any other age goes into the third count.
			int age = level.m_8055_(at).m_61143_(HangingFruitBlock.AGE);
			seen[1] += age == 2 ? 1 : 0;
			seen[2] += age != 0 && age != 2 ? 1 : 0;
		}
		// Both blocks are cleared so the fruit and its leaves do not stay in the structure.
		helper.m_177252_(fruit, Blocks.f_50016_.m_49966_());
		helper.m_177252_(fruit.m_7494_(), Blocks.f_50016_.m_49966_());
		return seen;
	}

	@GameTest(m_177046_ = FLOOR)
	public static void theFarmersWebIsWhatHisTalentsRead(final GameTestHelper helper) throws Exception {
		// The web is looked up by the profession id and must have 30 nodes and the single start
		// rare_1.
		final TalentWeb web = TalentWebs.get(CruiseProfessions.FARMER.get().getId());
		helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("rare_1")),
				"the Farmer's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

		Set<String> given = new HashSet<>();
		JsonObject lang;
		// The language file is read from the mod's own resources, so the check sees the same text
		// that ships with the mod.
		try (InputStreamReader reader = new InputStreamReader(CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
				StandardCharsets.UTF_8)) {
			lang = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// Each node's bonus key is collected while its text, picture and position are checked.
		for (TalentNode node : web.nodes().values()) {
			given.add(node.bonus());

			String key = "talent.inocruise.farmer." + node.bonus();
			helper.m_246336_(lang.has(key) && lang.has(key + ".desc"), "the node " + node.id() + " has no text: " + key);

			// Joining the description and the name tests both strings against the banned marks in
			// one pass.
			String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
			helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
					"the text of " + key + " is not in the mod's plain style: " + text);

			// every node but a small one has a picture, and that picture is a known item
			helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
					"the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
			helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
					"the node " + node.id() + " bears no item: " + node.icon());

			// Every node must sit at a negative y and a non-negative x.
			helper.m_246336_(node.y() < 0 && node.x() >= 0,
					"the node " + node.id() + " lies out of the field, at " + node.x() + ", " + node.y());
		}
		// Set equality fails both on a bonus the code never reads and on a key that no node gives.
		helper.m_246336_(given.equals(FarmerTalents.KEYS), "the web gives " + given + ", the code reads " + FarmerTalents.KEYS);

		// every node can be reached from the gate
		helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
				"some node cannot be reached from the gate: " + web.standing(web.nodes().keySet()));

		// Levels below 10 grant nothing, 10 to 29 grant two nodes, 30 to 39 grant four and 40
		// grants eight.
		helper.m_246336_(web.legacyFor(9).isEmpty()
				&& web.legacyFor(10).equals(Set.of("rare_1", "rare_harvest"))
				&& web.legacyFor(29).equals(Set.of("rare_1", "rare_harvest"))
				&& web.legacyFor(30).equals(Set.of("rare_1", "rare_harvest", "fine_1", "fine_harvest"))
				&& web.legacyFor(39).size() == 4
				&& web.legacyFor(40).equals(Set.of("rare_1", "rare_harvest", "fine_1", "fine_harvest", "rare_2", "rich_soil", "fine_2", "superb_harvest")),
				"the legacy by level: 10 " + web.legacyFor(10) + ", 30 " + web.legacyFor(30) + ", 40 " + web.legacyFor(40));
		// The test succeeds once every assertion above has held.
		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR, m_177042_ = 400)
	public static void aFarmersTalentsDoWhatTheirNodesSay(final GameTestHelper helper) {
		final Profession farmer = CruiseProfessions.FARMER.get();
		// The player stands at relative position (1, 2, 1) of the structure.
		ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
		Crop cactus = CruiseBlocks.CACTUS_PULP;

		// one with no talent has none of the bonuses
		helper.m_246336_(FarmerTalents.rare(player) == 0F && FarmerTalents.fine(player) == 0F
				&& FarmerTalents.superb(player) == 0F && FarmerTalents.xp(player) == 1
				&& FarmerTalents.bonus(player) == 0F && FarmerTalents.resow(player) == 0F
				&& FarmerTalents.floor(player) == 0.25 && FarmerTalents.halfGrown(player) == 0F,
				"one with no talent has some of their bonuses");

		// With no talent, 1000 reaps at level 60 should give about 150 rare drops, a 15 % rate,
		// with a band of 92 to 208. They should give no Fine or Superb reaps, no resowing and no
		// XP that differs from the plain formula.
		int[] plain = reaped(helper, player, cactus, 60, 1000, 0.25, 1.0);
		helper.m_246336_(plain[0] > 92 && plain[0] < 208 && plain[1] == 0 && plain[2] == 0 && plain[3] == 0 && plain[4] == 0,
				"1 000 Cactus Pulps reaped at 60 with no talent gave " + plain[0] + " Cactus Flowers (150 awaited), "
						+ plain[1] + " Fine, " + plain[2] + " Superb, " + plain[3] + " sown again, " + plain[4] + " paid otherwise");

		// 150 picks with no talent must never give an extra fruit or leave the fruit at another
		// age.
		int[] bare = picked(helper, player, 150);
		helper.m_246336_(bare[0] == 0 && bare[1] == 0 && bare[2] == 0,
				"150 Golden Fruits picked with no talent: " + bare[0] + " gave one more, " + bare[1]
						+ " left the next half grown, " + bare[2] + " at another age");

		// one of before is given the nodes his level earned and keeps 4 points
		AkumaTalents.settle(player);
		// At level 60, settle grants the eight legacy nodes and leaves four points unspent.
		helper.m_246336_(AkumaTalents.taken(player, farmer).size() == 8 && AkumaTalents.pointsLeft(player, farmer) == 4,
				"a level 60 who meets the web has " + AkumaTalents.taken(player, farmer) + ", "
						+ AkumaTalents.pointsLeft(player, farmer) + " points left");
		// The legacy nodes give rare drops ×1.1, a 0.29 chance of Fine and a 0.1 chance of Superb.
		helper.m_246336_(near(FarmerTalents.rare(player), 1.1) && near(FarmerTalents.fine(player), 0.29) && near(FarmerTalents.superb(player), 0.1),
				"the perks of before give: rare x" + FarmerTalents.rare(player) + ", Fine " + FarmerTalents.fine(player)
						+ ", Superb " + FarmerTalents.superb(player));

		// Fine and Superb are counted once per reap from the produce quality, so 0.29 and 0.1 over
		// 1000 reaps give the awaited 290 and 100.
		int[] old = reaped(helper, player, cactus, 60, 1000, 0.25, 1.0);
		helper.m_246336_(old[0] > 232 && old[0] < 398 && old[1] > 217 && old[1] < 363 && old[2] > 51 && old[2] < 149 && old[3] == 0 && old[4] == 0,
				"1 000 Cactus Pulps reaped by a Farmer of before gave " + old[0] + " Cactus Flowers (315 awaited), "
						+ old[1] + " Fine (290), " + old[2] + " Superb (100), " + old[3] + " sown again, " + old[4] + " paid otherwise");

		// at 99 he takes more nodes
		AkumaProfessions.setLevel(player, farmer, 99);
		// Eleven more nodes are taken at level 99, and take must accept every one of them.
		for (String node : new String[] {"harvest_xp_1", "bonus_1", "bonus_2", "bonus_3", "full_basket", "ability_3", "harvest_xp_3", "old_hands", "second_sowing", "bonus_4", "orchard_keeper"}) {
			helper.m_246336_(AkumaTalents.take(player, farmer, node), "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(player, farmer) + " points");
		}
		// After these nodes, XP is ×1.1, an extra fruit has a 0.18 chance, resowing 0.15, the
		// least share 0.5 and half grown 0.2.
		helper.m_246336_(near(FarmerTalents.xp(player), 1.1) && near(FarmerTalents.bonus(player), 0.18)
				&& near(FarmerTalents.resow(player), 0.15) && near(FarmerTalents.floor(player), 0.5) && near(FarmerTalents.halfGrown(player), 0.2),
				"harvest XP x" + FarmerTalents.xp(player) + ", one more " + FarmerTalents.bonus(player) + ", sown again "
						+ FarmerTalents.resow(player) + ", the least share " + FarmerTalents.floor(player) + ", half grown " + FarmerTalents.halfGrown(player));
		// Passing the raised share and multiplier must pay more than the three-argument form for
		// the same crop XP and levels.
		helper.m_246336_(Harvest.paid(27L, 22, 99, DishQuality.NORMAL, 0.5, 1.1) > Harvest.paid(27L, 22, 99),
				"Old Hands and two small nodes pay nothing more");

		// At 0.15 resowing, 400 reaps should leave about 60 crops standing, with a band of 23 to
		// 97. Every payment must match a share of 0.5 and a multiplier of 1.1.
		int[] rich = reaped(helper, player, cactus, 99, 400, 0.5, 1.1);
		helper.m_246336_(rich[4] == 0 && rich[3] > 23 && rich[3] < 97,
				"400 Cactus Pulps reaped at 99 with Old Hands: " + rich[4] + " paid something else than half and 10 % more, "
						+ rich[3] + " were sown again (60 awaited)");

		// Over 300 picks, 0.18 gives about 54 extra fruits and 0.2 gives about 60 half-grown
		// fruits. No pick may leave any other age.
		int[] kept = picked(helper, player, 300);
		helper.m_246336_(kept[0] > 19 && kept[0] < 89 && kept[1] > 24 && kept[1] < 96 && kept[2] == 0,
				"300 Golden Fruits picked: " + kept[0] + " gave one more (54 awaited), " + kept[1] + " left the next half grown (60), " + kept[2] + " at another age");

		// reset must report that something was given back, and the bonuses must return to their
		// values with no talent.
		helper.m_246336_(AkumaTalents.reset(player, farmer) && FarmerTalents.rare(player) == 0F && FarmerTalents.floor(player) == 0.25,
				"after the reset his rare harvests are x" + FarmerTalents.rare(player));
		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void theFarmersAbilitiesComeWithTheirNodes(final GameTestHelper helper) {
		final Profession farmer = CruiseProfessions.FARMER.get();
		ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
		// At level 100, settle grants the legacy nodes before the ability nodes are taken.
		AkumaProfessions.setLevel(player, farmer, 100);
		AkumaTalents.settle(player);

		IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
		// Twelve nodes are taken, among them the ones that carry the abilities.
		for (String node : new String[] {"harvest_xp_2", "ability_1", "reap", "bonus_3", "thorn_patch",
				"ability_2", "full_basket", "ability_3", "second_sowing", "rare_3", "ability_4", "hay_maker"}) {
			helper.m_246336_(AkumaTalents.take(player, farmer, node), "the node " + node + " was refused");
		}
		// Taking a node must unlock every Farmer ability in the player's ability data.
		for (var core : FarmerAbilities.all()) {
			helper.m_246336_(abilities.hasUnlockedAbility(core.get()), "the node of " + core.get().getId() + " is taken and the ability is not in his list");
		}
		// the Fighting Farmer nodes raise the damage of an ability
		helper.m_246336_(Math.abs(FarmerAbilities.damage(player, 10.0F) - AkumaAbilityHelper.scaledDamage(12.0F)) < 0.0001,
				"10 HP of an ability become " + FarmerAbilities.damage(player, 10.0F) + " with four Fighting Farmer nodes");

		final IAbility reap = ReapAbility.INSTANCE.get().createAbility();
		final IAbility thorns = ThornPatchAbility.INSTANCE.get().createAbility();
		final IAbility blow = HayMakerAbility.INSTANCE.get().createAbility();
		// The three abilities are equipped in slots 0 to 2.
		abilities.setEquippedAbility(0, reap);
		abilities.setEquippedAbility(1, thorns);
		abilities.setEquippedAbility(2, blow);

		// The player stands at (2, 2, 1), one golem is straight ahead at (2, 2, 4) and the other
		// is to the side at (4, 2, 1). Their AI is turned off so they stay where they were placed.
		IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
		IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
		golem.m_21557_(true);
		beside.m_21557_(true);
		player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

		// with no hoe in hand none of them is used
		helper.m_246336_(reap.canUse(player).isFail() && thorns.canUse(player).isFail() && blow.canUse(player).isFail(),
				"an ability of his may be used with no hoe in hand");
		// With this stack in the main hand, all three abilities must now pass canUse.
		player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42387_));
		helper.m_246336_(reap.canUse(player).isSuccess() && thorns.canUse(player).isSuccess() && blow.canUse(player).isSuccess(),
				"with a hoe: Thorn Patch " + thorns.canUse(player).getMessage());

		// Reap hits the golem before him and leaves the one at his side alone
		float his = golem.m_21223_();
		// The side golem's health is kept so the thorns check below can measure its loss as well.
		float other = beside.m_21223_();
		((ReapAbility) reap).onUseEvent(player, reap);
		helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(16.8F)) && other == beside.m_21223_(),
				"the sweep took " + (his - golem.m_21223_()) + " HP off the golem before him, " + AkumaAbilityHelper.scaledDamage(16.8F) + " awaited, and "
						+ (other - beside.m_21223_()) + " off the one at his side");

		// the thorns hit both golems and hold them in place
		golem.f_19802_ = 0;
		his = golem.m_21223_();
		((ThornPatchAbility) thorns).onUseEvent(player, thorns);
		// Both golems must lose about the scaled 12 and carry the movement block, lasting at most
		// 40 ticks on the front golem.
		helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(12)) && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(12))
						&& golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()) && beside.m_21023_(ModEffects.MOVEMENT_BLOCKED.get())
						&& golem.m_21124_(ModEffects.MOVEMENT_BLOCKED.get()).m_19557_() <= 40,
				"the thorns took " + (his - golem.m_21223_()) + " and " + (other - beside.m_21223_())
						+ " HP off the two golems, " + AkumaAbilityHelper.scaledDamage(12) + " awaited, and hold " + golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get())
						+ " and " + beside.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()));

		// Hay Maker hits the golem and throws it up in the air
		golem.f_19802_ = 0;
		his = golem.m_21223_();
		((HayMakerAbility) blow).onUseEvent(player, blow);
		// The blow must also give the golem an upward speed above 0.9 per tick.
		helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(24)) && golem.m_20184_().f_82480_ > 0.9,
				"Hay Maker took " + (his - golem.m_21223_()) + " HP, " + AkumaAbilityHelper.scaledDamage(24) + " awaited, and threw the golem up at " + golem.m_20184_().f_82480_ + " a tick");

		// the reset takes the abilities back with the nodes
		helper.m_246336_(AkumaTalents.reset(player, farmer), "nothing to give back");
		// After the reset, no Farmer ability may remain unlocked or equipped.
		for (var core : FarmerAbilities.all()) {
			helper.m_246336_(!abilities.hasUnlockedAbility(core.get()) && !abilities.hasEquippedAbility(core.get()),
					core.get().getId() + " is still his after the reset");
		}
		// The golems are removed before the test reports success.
		golem.m_146870_();
		beside.m_146870_();
		helper.m_177412_();
	}
}
