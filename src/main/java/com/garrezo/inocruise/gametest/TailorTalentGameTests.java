/*
 * Forge game tests for the Tailor's talent web, the bonuses its talents give and the abilities its
 * nodes unlock. One test reads the web's shape, its language entries and the legacy nodes granted
 * by level. A second drives real sewing through sew, which posts a ProfessionCraftEvent and reads
 * back the output, then checks the hat's grade and stats and the rates sewn measures against fair.
 * A third unlocks the ability nodes and fires the three abilities at two stationary iron golems.
 * Each helper assertion throws on failure, so later steps run only when earlier checks held.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.Masterwork;
import com.garrezo.inocruise.util.TailorTalents;
import com.garrezo.inocruise.util.abilities.NeedleRainAbility;
import com.garrezo.inocruise.util.abilities.PatchUpAbility;
import com.garrezo.inocruise.util.abilities.TailorAbilities;
import com.garrezo.inocruise.util.abilities.ThreadBindAbility;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/* Game tests for the Tailor's talent web, the bonuses of its talents and
 * the abilities its nodes unlock. Rates are measured by sewing many times.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TailorTalentGameTests {

	/**
	 * Template every test here runs on; because of PrefixGameTestTemplate(false) the name is used
	 * as is, without the class name before it.
	 */
	private static final String FLOOR = "empty";

	private TailorTalentGameTests() {
	}

	/** Whether two values agree within a small tolerance. */
	private static boolean near(double actual, double expected) {
		// The talent getters return floats, so 0.14F widens to about 0.1400000006; a tolerance of
		// 0.0001 absorbs that while still telling 0.14 from 0.16.
		return Math.abs(actual - expected) < 0.0001;
	}

	/** Whether a loss lies within a quarter of the expected one. */
	private static boolean about(float actual, float expected) {
		// For an expected loss of 10 HP this accepts 7.5 to 12.5, which leaves room for armour and
		// random spread in the damage.
		return actual >= expected * 0.75F && actual <= expected * 1.25F;
	}

	/** Whether a count of draws lands where its rate says it should. */
	private static boolean fair(int seen, int draws, double chance) {
		// Mean and standard deviation of a binomial count: for 400 draws at 0.14 the mean is 56
		// and sigma is sqrt(400*0.14*0.86), about 6.94.
		double mean = draws * chance;
		double sigma = Math.sqrt(draws * chance * (1.0 - chance));
		// Five sigmas accept 22 to 90 hats in that example; at chance 0 sigma is 0, so only seen
		// == 0 passes, and any nonzero chance also demands at least one hit.
		return Math.abs(seen - mean) <= 5.0 * sigma && (chance == 0.0 || seen > 0);
	}

	/** Sews one piece of the Tailor's recipe and hands over what the trade made. */
	private static ItemStack sew(GameTestHelper helper, ServerPlayer tailor, String made) {
		// Picks the first tailoring recipe whose result item has the registry path given;
		// orElseThrow fails the test if no such recipe exists.
		var level = helper.m_177100_();
		ProfessionRecipe recipe = level.m_7465_()
				.m_44013_(CruiseRecipes.TAILORING.get()).stream()
				.filter(r -> ForgeRegistries.ITEMS.getKey(
						r.m_8043_(level.m_9598_()).m_41720_()).m_135815_().equals(made))
				.findFirst().orElseThrow();
		// Each ingredient contributes a copy of its first matching item, and the result is copied
		// too, so talent handlers working on the event cannot alter the recipe's own stacks.
		ProfessionCraftEvent craft = new ProfessionCraftEvent(tailor, recipe,
				CruiseBlocks.SEWING_TABLE.get(),
				recipe.m_7527_().stream().map(i -> i.m_43908_()[0].m_41777_()).toList(),
				recipe.m_8043_(level.m_9598_()).m_41777_());
		// The output is read back only after posting, so whatever the listeners left in the event
		// is what the caller gets.
		MinecraftForge.EVENT_BUS.post(craft);
		return craft.getOutput();
	}

	/** The Unbreaking level and the masterwork grade of a piece. */
	private static String cut(ItemStack garment) {
		// Gives strings such as "1/0", Unbreaking level 1 with no masterwork grade, which the
		// tests compare directly.
		return garment.getEnchantmentLevel(Enchantments.f_44986_) + "/"
				+ Masterwork.grade(garment);
	}

	/** The armour and the toughness a worn piece adds. */
	private static double[] worn(ItemStack hat) {
		// Sums every head-slot modifier's amount for armour (index 0) and toughness (index 1); the
		// tests compare these against a hat sewn with no talent, so only the differences matter.
		var modifiers = hat.m_41638_(EquipmentSlot.HEAD);
		return new double[] {
				modifiers.get(Attributes.f_22284_).stream().mapToDouble(AttributeModifier::m_22218_).sum(),
				modifiers.get(Attributes.f_22285_).stream().mapToDouble(AttributeModifier::m_22218_).sum() };
	}

	/**
	 * Sews the marine hat and the scrap of cloak the given number of times
	 * each, emptying the inventory between sewings. Tallies: second hats left
	 * in the inventory, other items given back, scrap sewings that came out
	 * twice as many, scrap sewings of another size.
	 */
	private static int[] sewn(GameTestHelper helper, ServerPlayer tailor, int times) {
		// Clears first so items left by earlier sewing are not counted as extras.
		tailor.m_150109_().m_6211_();
		// Indices 0 to 3 hold the four tallies named above.
		int[] seen = new int[4];
		ItemStack hat = ItemStack.f_41583_;
		for (int i = 0; i < times; i++) {
			// The returned hat is not placed in the inventory here, so any item of the same kind
			// found there afterwards was given on top of it.
			hat = sew(helper, tailor, "marine_hat");
			for (int slot = 0; slot < tailor.m_150109_().m_6643_(); slot++) {
				ItemStack kept = tailor.m_150109_().m_8020_(slot);
				// Adds item counts, not stacks: a stack of three returned ingredients adds 3 to
				// slot 1.
				seen[kept.m_150930_(hat.m_41720_()) ? 0 : 1] += kept.m_41613_();
			}
			// Emptied after each sewing so the next loop counts only that sewing's extras.
			tailor.m_150109_().m_6211_();
		}
		// The base count comes from the recipe itself, not from a sewing, so talents cannot shift
		// the reference size.
		int plain = helper.m_177100_().m_7465_()
				.m_44013_(CruiseRecipes.TAILORING.get()).stream()
				.map(r -> r.m_8043_(helper.m_177100_().m_9598_()))
				.filter(out -> ForgeRegistries.ITEMS.getKey(out.m_41720_()).m_135815_()
						.equals("scrap_of_cloak"))
				.findFirst().orElseThrow().m_41613_();
		for (int i = 0; i < times; i++) {
			int count = sew(helper, tailor, "scrap_of_cloak").m_41613_();
			// With a base of 2, an output of 4 counts here, 2 counts nowhere and 3 falls into the
			// other-size tally.
			seen[2] += count == plain * 2 ? 1 : 0;
			seen[3] += count != plain && count != plain * 2 ? 1 : 0;
		}
		// Clears what the scrap sewings left so the caller continues with an empty inventory.
		tailor.m_150109_().m_6211_();
		return seen;
	}

	@GameTest(m_177046_ = FLOOR)
	public static void theTailorsWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
		TalentWeb web = TalentWebs.get(CruiseProfessions.TAILOR.get().getId());
		// A null or misshapen web fails here, before the loops below would dereference it.
		helper.m_246336_(web != null && web.nodes().size() == 30
				&& web.starts().equals(Set.of("second_1")),
				"the Tailor's web: " + (web == null ? "none" : web.nodes().size()
						+ " nodes, starts " + web.starts()));

		/* Every node needs its text in the shipped language, and the bonuses
		 * of the web must be exactly TailorTalents.KEYS. */
		Set<String> given = new HashSet<>();
		JsonObject lang;
		// en_us.json is read from the jar through CruiseMod's class loader and parsed once for all
		// nodes.
		try (var reader = new InputStreamReader(CruiseMod.class.getResourceAsStream(
				"/assets/inocruise/lang/en_us.json"), StandardCharsets.UTF_8)) {
			lang = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// Gathers every node's bonus key so the set can be compared with TailorTalents.KEYS once
		// the loop ends.
		for (TalentNode node : web.nodes().values()) {
			given.add(node.bonus());
			String key = "talent.inocruise.tailor." + node.bonus();
			// Because this assertion throws when a key is missing, the get calls on the next line
			// only run on keys that exist.
			helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
					"the node " + node.id() + " has no text: " + key);
			String text = lang.get(key + ".desc").getAsString()
					+ lang.get(key).getAsString();
			helper.m_246336_(!text.contains(":") && !text.contains(";")
							&& !text.contains(" - "),
					"the text of " + key + " is not in the mod's plain style: " + text);
			// Only SMALL nodes may go without an icon, and every other kind must have one.
			helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
					"the node " + node.id() + " of kind " + node.kind()
							+ " has picture " + node.icon());
			helper.m_246336_(node.icon() == null
							|| ForgeRegistries.ITEMS.containsKey(node.icon()),
					"the node " + node.id() + " bears no item: " + node.icon());
			// Nodes must sit at negative y, above the hem.
			helper.m_246336_(node.y() < 0,
					"the node " + node.id() + " lies under the hem, at y " + node.y());
		}
		helper.m_246336_(given.equals(TailorTalents.KEYS),
				"the web gives " + given + ", the code reads " + TailorTalents.KEYS);
		// Asking which nodes stand when all are held must return all 30, so none is cut off from
		// the start node.
		helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
				"some node cannot be reached from the hem: "
						+ web.standing(web.nodes().keySet()));
		// Legacy grants step with level: none below 10, two at 10, four from 25 through 29, six at
		// 30, eight at 40.
		helper.m_246336_(web.legacyFor(9).isEmpty()
						&& web.legacyFor(10).equals(Set.of("second_1", "double_stitch"))
						&& web.legacyFor(25).equals(Set.of("second_1", "double_stitch",
						"second_2", "sturdy_seams"))
						&& web.legacyFor(29).size() == 4
						&& web.legacyFor(30).equals(Set.of("second_1", "double_stitch",
						"second_2", "sturdy_seams", "tailor_xp_1", "masters_cut"))
						&& web.legacyFor(40).equals(Set.of("second_1", "double_stitch",
						"second_2", "sturdy_seams", "tailor_xp_1", "masters_cut",
						"offcuts_1", "offcuts")),
				"the legacy by level: 10 " + web.legacyFor(10) + ", 25 "
						+ web.legacyFor(25) + ", 30 " + web.legacyFor(30) + ", 40 "
						+ web.legacyFor(40));

		// Marks the test passed; without it the run would end in a timeout failure.
		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR)
	public static void aTailorsTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
		Profession trade = CruiseProfessions.TAILOR.get();
		// The player stands at relative (1,2,1) of the test structure.
		ServerPlayer tailor = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));

		// A player who holds no node must read every bonus as zero and the XP multiplier as 1.0.
		helper.m_246336_(TailorTalents.second(tailor) == 0.0F
						&& TailorTalents.sturdy(tailor) == 0
						&& TailorTalents.master(tailor) == 0
						&& TailorTalents.offcuts(tailor) == 0.0F
						&& TailorTalents.bolt(tailor) == 0.0F
						&& TailorTalents.xp(tailor) == 1.0,
				"one with no talent has some of their bonuses");

		// Level 60 with no talent settled yet gives the baseline hat and rates that the later
		// checks subtract from.
		AkumaProfessions.setLevel(tailor, trade, 60);
		ItemStack bare = sew(helper, tailor, "marine_hat");
		double[] usual = worn(bare);
		int[] plain = sewn(helper, tailor, 200);
		helper.m_246336_(cut(bare).equals("0/0")
				&& plain[0] == 0 && plain[1] == 0 && plain[2] == 0 && plain[3] == 0,
				"a hat sewn at 60 with no talent has Unbreaking/master's grade "
						+ cut(bare) + "; 200 sewings gave " + plain[0] + " second hats, "
						+ plain[1] + " ingredients back, " + plain[2]
						+ " workings of scraps twice as many, " + plain[3]
						+ " of another size");

		/* Settling at level 60 grants the legacy nodes and leaves four points. */
		AkumaTalents.settle(tailor);
		// Eight nodes match legacyFor(40), and four points are left unspent at level 60.
		helper.m_246336_(AkumaTalents.taken(tailor, trade).size() == 8
						&& AkumaTalents.pointsLeft(tailor, trade) == 4,
				"a level 60 who meets the web has " + AkumaTalents.taken(tailor, trade)
						+ ", " + AkumaTalents.pointsLeft(tailor, trade) + " points left");
		helper.m_246336_(near(TailorTalents.second(tailor), 0.14)
						&& TailorTalents.sturdy(tailor) == 1
						&& TailorTalents.master(tailor) == 1
						&& near(TailorTalents.offcuts(tailor), 0.27)
						&& near(TailorTalents.xp(tailor), 1.05),
				"the perks of before give: a second piece "
						+ TailorTalents.second(tailor) + ", Unbreaking "
						+ TailorTalents.sturdy(tailor) + ", master's grade "
						+ TailorTalents.master(tailor) + ", offcuts "
						+ TailorTalents.offcuts(tailor) + ", XP x" + TailorTalents.xp(tailor));

		// Sewn with Sturdy Seams and Master's Cut, this hat is expected to read "1/1" and add 1
		// armour and 0.5 toughness over the bare one.
		ItemStack masters = sew(helper, tailor, "marine_hat");
		double[] better = worn(masters);
		// 400 sewings at 0.14 and 0.27 expect 56 second hats and 108 returned ingredients; no bolt
		// node is held yet, so no scrap sewing may come out doubled.
		int[] old = sewn(helper, tailor, 400);
		helper.m_246336_(cut(masters).equals("1/1")
						&& near(better[0] - usual[0], 1.0) && near(better[1] - usual[1], 0.5)
						&& fair(old[0], 400, 0.14) && fair(old[1], 400, 0.27)
						&& old[2] == 0 && old[3] == 0,
				"a hat of a Tailor of before has " + cut(masters) + " and adds "
						+ (better[0] - usual[0]) + " armour and " + (better[1] - usual[1])
						+ " toughness; 400 sewings gave " + old[0] + " second hats (56 awaited), "
						+ old[1] + " ingredients back (108), " + old[2]
						+ " workings of scraps twice as many");

		// Level 99 supplies the points for the eleven further nodes taken below.
		AkumaProfessions.setLevel(tailor, trade, 99);
		for (String node : new String[] {"fine_seams", "bolt_1", "royal_cut", "tailors_notes",
				"tailor_xp_2", "bolt_of_cloth", "bolt_2", "offcuts_2", "second_3",
				"offcuts_3", "bolt_3"}) {
			// take returns false when a node is refused, for lack of points or of a held
			// neighbour, and the message shows the points left.
			helper.m_246336_(AkumaTalents.take(tailor, trade, node),
					"the node " + node + " was refused to one with "
							+ AkumaTalents.pointsLeft(tailor, trade) + " points");
		}
		// With the whole web held, the expected bonuses are a 0.16 chance of a second piece, 0.31
		// offcuts, 0.29 bolt and an XP multiplier of 1.25.
		helper.m_246336_(near(TailorTalents.second(tailor), 0.16)
						&& TailorTalents.sturdy(tailor) == 2
						&& TailorTalents.master(tailor) == 2
						&& near(TailorTalents.offcuts(tailor), 0.31)
						&& near(TailorTalents.bolt(tailor), 0.29)
						&& near(TailorTalents.xp(tailor), 1.25),
				"a second piece " + TailorTalents.second(tailor) + ", Unbreaking "
						+ TailorTalents.sturdy(tailor) + ", master's grade "
						+ TailorTalents.master(tailor) + ", offcuts "
						+ TailorTalents.offcuts(tailor) + ", bolt "
						+ TailorTalents.bolt(tailor) + ", XP x" + TailorTalents.xp(tailor));

		/* With the whole web taken: the hat's cut and stats, the measured
		 * rates and the XP multiplier. */
		ItemStack royal = sew(helper, tailor, "marine_hat");
		// Compared with the bare hat, these stats should rise by 2 armour and 1 toughness.
		double[] best = worn(royal);
		int[] rich = sewn(helper, tailor, 400);
		// Taken just before adding XP so the difference isolates the multiplier: 100 XP times 1.25
		// gives 125.
		long before = AkumaProfessions.getXp(tailor, trade);
		AkumaProfessions.addXp(tailor, trade, 100L);
		helper.m_246336_(cut(royal).equals("2/2")
						&& near(best[0] - usual[0], 2.0) && near(best[1] - usual[1], 1.0)
						&& fair(rich[0], 400, 0.16) && fair(rich[1], 400, 0.31)
						&& fair(rich[2], 400, 0.29) && rich[3] == 0
						&& AkumaProfessions.getXp(tailor, trade) - before == 125L,
				"a hat of his has " + cut(royal) + " and adds " + (best[0] - usual[0])
						+ " armour and " + (best[1] - usual[1]) + " toughness; 400 sewings gave "
						+ rich[0] + " second hats (64 awaited), " + rich[1]
						+ " ingredients back (124), " + rich[2] + " workings of scraps twice as many (116), "
						+ rich[3] + " of another size; 100 Tailor XP came to "
						+ (AkumaProfessions.getXp(tailor, trade) - before));

		/* The reset takes the whole web back; Royal Cut alone then gives
		 * Unbreaking but no master's grade. */
		helper.m_246336_(AkumaTalents.reset(tailor, trade)
						&& TailorTalents.sturdy(tailor) == 0
						&& cut(sew(helper, tailor, "marine_hat")).equals("0/0"),
				"after the reset a hat of his has " + cut(sew(helper, tailor, "marine_hat")));
		// Rebuilds the path to Royal Cut, passing through bolt_1 and leaving out Master's Cut, to
		// test Royal Cut on its own.
		for (String node : new String[] {"second_1", "double_stitch", "second_2", "sturdy_seams",
				"bolt_1", "royal_cut"}) {
			helper.m_246336_(AkumaTalents.take(tailor, trade, node),
					"the node " + node + " was refused after the reset");
		}
		// Royal Cut alone is expected to give Unbreaking 1 with grade 0, read as "1/0".
		helper.m_246336_(TailorTalents.master(tailor) == 0
						&& cut(sew(helper, tailor, "marine_hat")).equals("1/0"),
				"with Royal Cut and no Master's Cut a hat of his has "
						+ cut(sew(helper, tailor, "marine_hat")) + ", 1/0 awaited");

		// Drops the hats left from the last sewings before the test passes.
		tailor.m_150109_().m_6211_();
		helper.m_177412_();
	}

	/**
	 * Allows up to 200 ticks for this test.
	 */
	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void theTailorsAbilitiesComeWithTheirNodes(GameTestHelper helper) {
		Profession trade = CruiseProfessions.TAILOR.get();
		ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));

		// Level 100 and a settle grant the legacy nodes, leaving points for the twelve
		// ability-branch nodes taken below.
		AkumaProfessions.setLevel(player, trade, 100);
		AkumaTalents.settle(player);
		// The ability capability must be present on the player; orElseThrow fails the test if it
		// is not.
		IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
		for (String node : new String[] {"ability_1", "ability_2", "thread_bind", "ability_3",
				"ability_4", "needle_rain", "tailors_notes", "offcuts_2", "offcuts_3",
				"bolt_3", "ability_5", "patch_up"}) {
			helper.m_246336_(AkumaTalents.take(player, trade, node),
					"the node " + node + " was refused");
		}
		// Every ability TailorAbilities lists must be unlocked once its node is taken.
		for (Supplier<? extends AbilityCore<?>> core : TailorAbilities.all()) {
			helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
					"the node of " + core.get().getId() + " is taken and the ability is not in his list");
		}

		/* The five Fighting Tailor nodes raise ability damage by a quarter. */
		helper.m_246336_(Math.abs(TailorAbilities.damage(player, 10.0F)
						- AkumaAbilityHelper.scaledDamage(12.5F)) < 0.0001,
				"10 HP of an ability become " + TailorAbilities.damage(player, 10.0F)
						+ " with the five Fighting Tailor nodes");

		/* Equip the three abilities and face a golem, with a second one at the side. */
		IAbility rain = NeedleRainAbility.INSTANCE.get().createAbility();
		// Each ability gets its own instance from its core, and equipping them in slots 0 to 2
		// lets canUse and onUseEvent be called on them directly.
		IAbility bind = ThreadBindAbility.INSTANCE.get().createAbility();
		IAbility patch = PatchUpAbility.INSTANCE.get().createAbility();
		abilities.setEquippedAbility(0, rain);
		abilities.setEquippedAbility(1, bind);
		abilities.setEquippedAbility(2, patch);

		// One golem stands straight ahead at z 4 and the other off to the side at x 4, so only the
		// first lies in the line of aim.
		IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
		IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
		// With AI turned off, neither golem moves out of the aim or fights back.
		golem.m_21557_(true);
		beside.m_21557_(true);
		// The player looks at the centre of the front golem's bounding box, which aims both the
		// needles and the thread.
		player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

		// With nothing worn there is no damaged piece, so Patch Up must refuse while the two
		// attacks are ready.
		helper.m_246336_(player.m_21205_().m_41619_()
				&& rain.canUse(player).isSuccess() && bind.canUse(player).isSuccess()
				&& patch.canUse(player).isFail(),
				"with empty hands and nothing worn: Needle Rain "
						+ rain.canUse(player).isSuccess() + ", Thread Bind "
						+ bind.canUse(player).isSuccess() + ", Patch Up "
						+ patch.canUse(player).isSuccess());

		// Health is read before each use so the loss can be measured.
		float his = golem.m_21223_();
		float other = beside.m_21223_();
		((NeedleRainAbility) rain).onUseEvent(player, rain);
		// The golem ahead must lose within a quarter of the library-scaled 12.5 HP, which is 10 HP
		// raised by the five Fighting Tailor nodes, while the one at the side must lose nothing.
		helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(12.5F))
						&& other == beside.m_21223_(),
				"the needles took " + (his - golem.m_21223_())
						+ " HP off the golem before him, "
						+ AkumaAbilityHelper.scaledDamage(12.5F) + " awaited, and "
						+ (other - beside.m_21223_()) + " off the one at his side");
		// Clears the golem's hurt cooldown from the needles, so the thread's damage is not
		// swallowed by it.
		golem.f_19802_ = 0;
		his = golem.m_21223_();
		((ThreadBindAbility) bind).onUseEvent(player, bind);
		// About 10 HP scaled by the library, a movement block of at most 40 ticks, and nothing on
		// the golem at the side.
		helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(10.0F))
						&& golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get())
						&& golem.m_21124_(ModEffects.MOVEMENT_BLOCKED.get()).m_19557_() <= 40
						&& !beside.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()),
				"the thread took " + (his - golem.m_21223_()) + " HP, "
						+ AkumaAbilityHelper.scaledDamage(10.0F) + " awaited, and holds the golem "
						+ golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()));

		/* Patch Up needs a damaged worn piece and leaves undamaged ones alone. */
		ItemStack boots = new ItemStack(Items.f_42463_);
		// An undamaged piece alone still leaves Patch Up refused.
		player.m_8061_(EquipmentSlot.FEET, boots);
		helper.m_246336_(patch.canUse(player).isFail(), "Patch Up may be used on a new piece");
		ItemStack tunic = new ItemStack(Items.f_42408_);
		// Damage 60 on a piece with 80 durability leaves it badly worn, so Patch Up may be used.
		tunic.m_41721_(60);
		player.m_8061_(EquipmentSlot.CHEST, tunic);
		helper.m_246336_(tunic.m_41776_() == 80 && patch.canUse(player).isSuccess(),
				"a tunic of " + tunic.m_41776_() + " worn by 60: Patch Up may be used "
						+ patch.canUse(player).isSuccess());
		((PatchUpAbility) patch).onUseEvent(player, patch);
		// Patching brings the tunic from 60 down to 48 damage, a repair of 12, and the undamaged
		// boots stay at 0.
		helper.m_246336_(player.m_6844_(EquipmentSlot.CHEST).m_41773_() == 48
						&& player.m_6844_(EquipmentSlot.FEET).m_41773_() == 0,
				"after the patching his tunic is worn by "
						+ player.m_6844_(EquipmentSlot.CHEST).m_41773_() + ", 48 awaited");

		/* The reset takes every ability back with its node. */
		helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
		// After the reset an ability must be neither unlocked nor still sitting in an equipped
		// slot.
		for (Supplier<? extends AbilityCore<?>> core : TailorAbilities.all()) {
			helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
							&& !abilities.hasEquippedAbility(core.get()),
					core.get().getId() + " is still his after the reset");
		}

		// Discards both golems before passing so they do not remain in the structure.
		golem.m_146870_();
		beside.m_146870_();
		helper.m_177412_();
	}
}
