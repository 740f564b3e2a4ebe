/*
 * Runs three Cook game tests on an empty floor. The first reads the Cook's talent web and the
 * mod's English lang file and checks the node count, start, names, icons, positions, reachability
 * and legacy grants, and that the web's bonuses match CookTalents.KEYS. The second gives a player
 * Cook levels and nodes, then checks the bonuses CookTalents reports, Cook XP gain, and dishes
 * from the shared cooked helper. The third unlocks the Cook abilities through nodes and fires them
 * at fixed golems and a tamed wolf. The last two tests end by resetting the talents and checking
 * that the bonuses and abilities are gone.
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
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.cooking.CookTalents;
import com.garrezo.inocruise.cooking.DishBonuses;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.cooking.DishQualityEvents;
import com.garrezo.inocruise.cooking.abilities.CookAbilities;
import com.garrezo.inocruise.cooking.abilities.CrewMealAbility;
import com.garrezo.inocruise.cooking.abilities.FlambeAbility;
import com.garrezo.inocruise.cooking.abilities.SpiceCloudAbility;
import com.garrezo.inocruise.entities.ThrownSpiceProjectile;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Checks the Cook's talent web against the bonuses and abilities the code reads from it.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CookTalentGameTests {
    /**
     * The structure name that each test here passes in its GameTest annotation; with prefixing
     * turned off on the class, it is used as written.
     */
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests, so no instance is ever made.
     */
    private CookTalentGameTests() {
    }

    /**
     * Equality for float results read as doubles: 1.3F widened to a double differs from 1.3 by
     * about 5e-8, far inside the 1e-4 allowed.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    /** Damage dealt varies, so it is accepted within a quarter of the expected amount. */
    private static boolean about(float lost, float real) {
        // Both ends are inclusive, so for an expected 12 any loss from 9 to 15 passes, and an
        // expected 0 passes only a loss of exactly 0.
        return lost >= real * 0.75F && lost <= real * 1.25F;
    }

    /**
     * Cooks the Fruit Macedonia {@code times} times and counts the dishes that came out better,
     * the recipes that gave two, the dishes that did not bear the expected marks and the
     * ingredients that came back to the inventory.
     */
    private static int[] cooked(GameTestHelper helper, ServerPlayer cook,
                                int times, float buffs, int hearty, float doriki) {
        // Cooks each dish by posting a ProfessionCraftEvent directly on the Forge bus, so no
        // kitchen block has to be placed and only the listeners on that event shape the output.
        ServerLevel level = helper.m_177100_();
        // Finds the recipe by the end of its id's path, spelled as in the data, and fails the test
        // with an exception if the cooking recipes contain no match.
        ProfessionRecipe salad = level.m_7465_().m_44013_(CruiseRecipes.COOKING.get()).stream()
                .filter(r -> r.m_6423_().m_135815_().endsWith("fruit_macadonia"))
                .findFirst().orElseThrow();
        // One single item per ingredient, taken from the first entry each ingredient offers, which
        // is enough for the listeners to see a full set of inputs.
        List<ItemStack> fruit = salad.m_7527_().stream()
                .map(i -> new ItemStack(i.m_43908_()[0].m_41720_())).toList();

        cook.m_150109_().m_6211_();
        // The counters add up over all times runs; index 3 is summed once after the loop from
        // every inventory slot, so it counts items, not dishes.
        int[] seen = new int[4]; // better, doubled, wrongly marked, ingredients back
        for (int i = 0; i < times; i++) {
            ProfessionCraftEvent craft = new ProfessionCraftEvent(cook, salad,
                    (WorkstationBlock) CruiseBlocks.KITCHEN.get(), fruit, salad.m_8043_(level.m_9598_()).m_41777_());
            MinecraftForge.EVENT_BUS.post(craft);
            ItemStack dish = craft.getOutput();
            // Any quality other than NORMAL counts as better, whatever the step.
            seen[0] += DishQuality.of(dish) != DishQuality.NORMAL ? 1 : 0;
            seen[1] += dish.m_41613_() == 2 ? 1 : 0;
            // A dish counts as wrongly marked if its Chef's Touch buff factor, hearty amount or
            // Doriki factor differ from what the caller expects, or if it holds more than two
            // items; a plain cook passes 1.0, 0 and 1.0.
            seen[2] += near(DishQualityEvents.chefsTouch(dish), buffs)
                    && DishQualityEvents.hearty(dish) == hearty
                    && near(DishQualityEvents.doriki(dish), doriki)
                    && dish.m_41613_() <= 2 ? 0 : 1;
        }
        // Items that reach the inventory can only have come back during these crafts, since the
        // same call on the inventory runs before the loop and again after this count.
        for (int slot = 0; slot < cook.m_150109_().m_6643_(); slot++) {
            seen[3] += cook.m_150109_().m_8020_(slot).m_41613_();
        }
        cook.m_150109_().m_6211_();
        return seen;
    }

    /**
     * Checks the web's shape and text, not any player; it throws if the lang file cannot be read.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theCooksWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        // The web is looked up by the Cook profession's id; a null web fails the first check, with
        // "none" in its message.
        TalentWeb web = TalentWebs.get(CruiseProfessions.COOK.get().getId());
        // Thirty nodes with quality_1 as the only start; the later reachability check uses the
        // same count.
        helper.m_246336_(web != null && web.nodes().size() == 30
                        && web.starts().equals(Set.of("quality_1")),
                "the Cook's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        // The bonuses the nodes give must be the ones the code reads.
        Set<String> given = new HashSet<>();
        // The lang file is read from the mod's own classpath, so the check sees the text shipped
        // in the jar, not a resource pack.
        JsonObject lang;
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Each node's text key is built from its bonus, not its id, so two nodes that share a
        // bonus also share one name and description.
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());
            String key = "talent.inocruise.cook." + node.bonus();
            // Every node needs a name and a description.
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);
            // The text must not use colons, semicolons or " - " separators.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // The description and the name are joined before the search, so a separator in either
            // one fails the node.
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);
            // Only nodes that are not small carry an icon, and it must be a registered item.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            // A null icon passes here; whether a node should have one is settled by the kind check
            // above.
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            // Every node lies at a negative y.
            helper.m_246336_(node.y() < 0,
                    "the node " + node.id() + " hangs under the fire, at y " + node.y());
        }
        // The web and the code must agree both ways: a bonus no code reads fails, and so does a
        // key in CookTalents.KEYS that no node gives.
        helper.m_246336_(given.equals(CookTalents.KEYS),
                "the web gives " + given + ", the code reads " + CookTalents.KEYS);

        // Every node can be reached from the start.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the fire: " + web.standing(web.nodes().keySet()));
        // The nodes granted as legacy at each level.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("quality_1", "good_taste"))
                        && web.legacyFor(25).equals(
                                Set.of("quality_1", "good_taste", "quality_2", "chefs_touch"))
                        && web.legacyFor(40).equals(Set.of("quality_1", "good_taste",
                                "quality_2", "chefs_touch", "buffs_1", "master_chef")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));
        // Reached only if no check above has failed.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aCooksTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The player is placed at (1, 2, 1) relative to the test structure.
        Profession trade = CruiseProfessions.COOK.get();
        var cook = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));

        // With no talents, every bonus is neutral: additive chances are 0, multipliers are 1 and
        // extra food is 0.
        helper.m_246336_(
                CookTalents.better(cook) == 0.0F && CookTalents.buffs(cook) == 1.0F
                        && CookTalents.xp(cook) == 1.0 && CookTalents.secondDish(cook) == 0.0F
                        && CookTalents.thrift(cook) == 0.0F && CookTalents.hearty(cook) == 0
                        && CookTalents.doriki(cook) == 1.0F,
                "one with no talent has some of their bonuses");

        // A high level alone changes nothing, since all the bonuses come from taken nodes.
        AkumaProfessions.setLevel(cook, trade, 60);
        // Expected marks of 1.0, 0 and 1.0 mean that any Chef's Touch, hearty or Doriki mark on a
        // dish counts as wrong.
        int[] plain = cooked(helper, cook, 200, 1.0F, 0, 1.0F);
        helper.m_246336_(plain[0] == 0 && plain[1] == 0 && plain[2] == 0 && plain[3] == 0,
                "200 dishes cooked at 60 with no talent: " + plain[0] + " came out better, "
                        + plain[1] + " recipes gave two, " + plain[2] + " dishes bore a mark, "
                        + plain[3] + " ingredients came back");

        // Settling a level 60 Cook grants him six legacy nodes and leaves six points.
        AkumaTalents.settle(cook);
        // Settling grants the legacy nodes for level 60, which are the six listed for level 40 in
        // the first test, and leaves six points to spend.
        helper.m_246336_(AkumaTalents.taken(cook, trade).size() == 6
                        && AkumaTalents.pointsLeft(cook, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(cook, trade)
                        + ", " + AkumaTalents.pointsLeft(cook, trade) + " points left");
        // The legacy nodes give a 0.29 chance of a better dish and a 1.3 buff factor.
        helper.m_246336_(near(CookTalents.better(cook), 0.29) && near(CookTalents.buffs(cook), 1.3),
                "the perks of before give: one quality higher " + CookTalents.better(cook)
                        + ", buffs x" + CookTalents.buffs(cook));
        // At a 0.29 chance, 400 dishes give about 116 better ones; the bounds of 70 to 162 allow
        // wide random spread.
        int[] old = cooked(helper, cook, 400, 1.3F, 0, 1.0F);
        // The legacy nodes add no second dishes and return no ingredients, so both of those counts
        // must stay at 0.
        helper.m_246336_(old[0] > 69 && old[0] < 163 && old[1] == 0 && old[2] == 0 && old[3] == 0,
                "400 dishes of a Cook of before: " + old[0] + " came out better (116 awaited), "
                        + old[1] + " recipes gave two, " + old[2]
                        + " dishes did not bear buffs x1.3 alone, " + old[3] + " ingredients came back");

        // Without an XP node, Cook XP comes in unchanged.
        AkumaProfessions.setLevel(cook, trade, 99);
        // Cook XP is compared as a difference, so the XP already held at level 99 does not matter.
        long before = AkumaProfessions.getXp(cook, trade);
        AkumaProfessions.addXp(cook, trade, 100L);
        helper.m_246336_(AkumaProfessions.getXp(cook, trade) - before == 100L,
                "100 Cook XP came to " + (AkumaProfessions.getXp(cook, trade) - before)
                        + " with no node of it");

        // Take thirteen more nodes at level 99.
        AkumaProfessions.setLevel(cook, trade, 99);
        // These thirteen nodes are taken in order, each one checked on its own, so the message
        // names the first one refused along with the points still left.
        for (String node : new String[]{"cook_xp_1", "cooks_notes", "cook_xp_2", "thrifty_kitchen",
                "second_dish_1", "second_serving", "buffs_2", "hearty_meals",
                "ability_3", "nourishing", "buffs_3", "cook_xp_3", "second_dish_2"}) {
            helper.m_246336_(AkumaTalents.take(cook, trade, node),
                    "the node " + node + " was refused to one with "
                            + AkumaTalents.pointsLeft(cook, trade) + " points");
        }
        // After the new nodes, XP is x1.3, a second dish has a 0.14 chance, an ingredient comes
        // back at 0.1, two more food, Doriki x1.2 and buffs x1.4.
        helper.m_246336_(near(CookTalents.xp(cook), 1.3) && near(CookTalents.secondDish(cook), 0.14)
                        && near(CookTalents.thrift(cook), 0.1)
                        && CookTalents.hearty(cook) == 2 && near(CookTalents.doriki(cook), 1.2)
                        && near(CookTalents.buffs(cook), 1.4),
                "Cook XP x" + CookTalents.xp(cook) + ", a second dish "
                        + CookTalents.secondDish(cook) + ", an ingredient back "
                        + CookTalents.thrift(cook) + ", " + CookTalents.hearty(cook)
                        + " more food, Doriki x" + CookTalents.doriki(cook) + ", buffs x"
                        + CookTalents.buffs(cook));
        // The same 100 XP now comes to 130 under the x1.3 multiplier.
        before = AkumaProfessions.getXp(cook, trade);
        AkumaProfessions.addXp(cook, trade, 100L);
        helper.m_246336_(AkumaProfessions.getXp(cook, trade) - before == 130L,
                "100 Cook XP came to " + (AkumaProfessions.getXp(cook, trade) - before) + ", 130 awaited");

        // Cooking with all of these nodes.
        int[] rich = cooked(helper, cook, 400, 1.4F, 2, 1.2F);
        // With a 0.14 chance, 400 crafts give about 56 doubled recipes (21 to 91 pass), and a 0.1
        // thrift gives about 40 items back (10 to 70 pass).
        helper.m_246336_(rich[2] == 0 && rich[1] > 20 && rich[1] < 92 && rich[3] > 9 && rich[3] < 71,
                "400 dishes of his: " + rich[2] + " did not bear buffs x1.4, 2 more food and"
                        + " Doriki x1.2, " + rich[1] + " recipes gave two (56 awaited), "
                        + rich[3] + " ingredients came back (40)");

        // A plain dish against one marked hearty, nourishing and with longer buffs.
        ProfessionRecipe salad = level.m_7465_().m_44013_(CruiseRecipes.COOKING.get()).stream()
                .filter(r -> r.m_6423_().m_135815_().endsWith("fruit_macadonia"))
                .findFirst().orElseThrow();
        // The plain dish is a single item of the recipe's result; the rich one is made from it and
        // marked by hand with the values the full cook reached above.
        ItemStack plainDish = salad.m_8043_(level.m_9598_()).m_255036_(1);
        ItemStack richDish = plainDish.m_41777_();
        // These marks are hearty 2, Doriki 1.2 and buffs 1.4, matching what cooked() expected from
        // the rich cook.
        richDish.m_41784_().m_128405_("CruiseHearty", 2);
        richDish.m_41784_().m_128350_("CruiseDoriki", 1.2F);
        richDish.m_41784_().m_128350_("CruiseBuffs", 1.4F);
        int[] fed = new int[2];
        // Each dish is eaten from an empty food bar, so the food value read afterwards is only
        // what that dish gave.
        for (int i = 0; i < 2; i++) {
            ItemStack dish = i == 0 ? plainDish : richDish;
            cook.m_36324_().m_38705_(0); // start from an empty food bar
            // Each dish is eaten from its own copy, and a second copy goes to the finish-use
            // event, so the stacks tested later keep their marks.
            ItemStack left = dish.m_41777_().m_41671_(level, cook);
            // Forge's finish-use event is fired by hand because the item is not eaten through a
            // real use, and the hearty bonus is checked after this event.
            ForgeEventFactory.onItemUseFinish(cook, dish.m_41777_(), 0, left);
            fed[i] = cook.m_36324_().m_38702_();
        }
        // Hearty 2 must add exactly two points to the food bar; plain food of at least one point
        // shows the dish fed at all.
        helper.m_246336_(fed[0] > 0 && fed[1] == fed[0] + 2,
                "a plain Fruit Macedonia fed " + fed[0] + " and a hearty one " + fed[1]);

        // A nourishing dish gives 1.2 times the Doriki of a plain one.
        int doriki = DishBonuses.dorikiFor(plainDish, cook);
        // The nourishing value must be the plain Doriki times 1.2, rounded: 10 must become 12. The
        // strict rise also needs a plain value that rounding does not swallow, since 2 times 1.2
        // rounds back to 2.
        helper.m_246336_(doriki > 0
                        && DishBonuses.dorikiFor(richDish, cook)
                                == Math.round(doriki * 1.2F)
                        && DishBonuses.dorikiFor(richDish, cook) > doriki,
                "a plain Fruit Macedonia gives " + doriki + " Doriki and a nourishing one "
                        + DishBonuses.dorikiFor(richDish, cook));

        // Buffs last as long as the mark says; an old chef's dish lasts x1.25.
        ItemStack chefs = plainDish.m_41777_();
        chefs.m_41784_().m_128379_("CruiseChef", true);
        // A dish marked 1.4 lasts x1.4, a dish carrying only the chef's flag lasts x1.25, and an
        // unmarked dish lasts exactly x1.0.
        helper.m_246336_(near(DishQualityEvents.buffDuration(richDish), 1.4)
                        && near(DishQualityEvents.buffDuration(chefs), 1.25)
                        && DishQualityEvents.buffDuration(plainDish) == 1.0F,
                "the buffs of a dish last x" + DishQualityEvents.buffDuration(richDish)
                        + " with the mark of 1.4, x" + DishQualityEvents.buffDuration(chefs)
                        + " for a chef's dish of before");

        // The reset takes the bonuses away again.
        helper.m_246336_(AkumaTalents.reset(cook, trade) && CookTalents.better(cook) == 0.0F
                        && CookTalents.buffs(cook) == 1.0F,
                "after the reset his dishes come out better " + CookTalents.better(cook));
        helper.m_177412_();
    }

    /**
     * The long tick limit leaves room for the scheduled check at the end, which waits for the
     * thrown pouch.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theCooksAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession trade = CruiseProfessions.COOK.get();
        var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 and the settled legacy nodes give enough points for the ten ability nodes
        // below.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();

        // Taking the ability nodes unlocks every Cook ability.
        for (String node : new String[]{"ability_1", "flambe", "quality_4", "nourishing",
                "buffs_4", "spice_cloud", "crew_meal", "ability_2", "ability_5", "ability_4"}) {
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");
        }
        // Every ability that CookAbilities lists must be unlocked in the player's ability data
        // once its node is taken.
        for (Supplier<? extends AbilityCore<?>> core : CookAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }

        // With four Fighting Cook nodes, 10 damage becomes 12.
        helper.m_246336_(Math.abs(CookAbilities.damage(player, 10.0F)
                        - AkumaAbilityHelper.scaledDamage(12.0F)) < 1.0E-4,
                "10 HP of an ability become " + CookAbilities.damage(player, 10.0F)
                        + " with four Fighting Cook nodes");

        // New instances are equipped in the first three slots; the reset check at the end needs
        // them there, since it also looks for equipped abilities.
        IAbility flame = FlambeAbility.INSTANCE.get().createAbility();
        IAbility spice = SpiceCloudAbility.INSTANCE.get().createAbility();
        IAbility meal = CrewMealAbility.INSTANCE.get().createAbility();
        abilities.setEquippedAbility(0, flame);
        abilities.setEquippedAbility(1, spice);
        abilities.setEquippedAbility(2, meal);

        // A golem in front of him, one at his side and his tamed wolf, none of them moving.
        var golem = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        var beside = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        var wolf = (Wolf) helper.m_177176_(EntityType.f_20499_, new BlockPos(1, 2, 1));
        golem.m_21557_(true);
        beside.m_21557_(true);
        wolf.m_21557_(true);
        // The wolf is tamed to the player, which is what lets the crew meal tell it apart from the
        // golems.
        wolf.m_21828_(player);

        // The player faces the centre of the front golem, so the flambe's jet points at it and not
        // at the golem beside him.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

        // The abilities can be used with empty hands.
        helper.m_246336_(player.m_21205_().m_41619_()
                        && flame.canUse(player).isSuccess() && spice.canUse(player).isSuccess()
                        && meal.canUse(player).isSuccess(),
                "an ability of his is refused to empty hands: " + flame.canUse(player).getMessage());

        // The flambe hurts and ignites the golem in front and spares the one at his side.
        float his = golem.m_21223_(), other = beside.m_21223_();
        ((FlambeAbility) flame).onUseEvent(player, flame);
        // The golem in front must lose about 14.4, scaled by the library, and be burning. The golem
        // at his side must keep its health and show no fire ticks.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(14.4F))
                        && golem.m_20094_() > 0 && other == beside.m_21223_() && beside.m_20094_() <= 0,
                "the jet took " + (his - golem.m_21223_()) + " HP off the golem before him,"
                        + " " + AkumaAbilityHelper.scaledDamage(14.4F) + " awaited, alight for "
                        + golem.m_20094_() + " ticks, and "
                        + (other - beside.m_21223_()) + " off the one at his side, alight for "
                        + beside.m_20094_());

        // A pouch that hits the golem slows it, and hurts and blinds the one near it.
        golem.m_20095_();
        golem.f_19802_ = 0; // clear the hurt cooldown so the next hit lands
        // The health of the golem beside is not read again here: the flambe check showed it lost
        // nothing, so the stored value still holds.
        float struck = golem.m_21223_();
        // The pouch is built directly and its hit is triggered on the golem, so no flight is
        // needed; 9.6 is the base 8 after the x1.2 of the Fighting Cook nodes.
        var throwing = new ThrownSpiceProjectile(helper.m_177100_(), player, spice);
        throwing.triggerEntityHitEvents(new EntityHitResult(golem));
        // The slow on the golem must last at most 60 ticks, the golem beside must be blinded, and
        // both golems must lose about the scaled 9.6.
        helper.m_246336_(about(struck - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(9.6F))
                        && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(9.6F))
                        && golem.m_21023_(MobEffects.f_19597_)
                        && beside.m_21023_(MobEffects.f_19610_)
                        && golem.m_21124_(MobEffects.f_19597_).m_19557_() <= 60,
                "a pouch that met the golem took " + (struck - golem.m_21223_()) + " HP off him and "
                        + (other - beside.m_21223_()) + " off the one near him, "
                        + AkumaAbilityHelper.scaledDamage(9.6F) + " awaited; slowed "
                        + golem.m_21023_(MobEffects.f_19597_)
                        + ", the other blinded " + beside.m_21023_(MobEffects.f_19610_));

        // The crew meal heals him and his wolf, not the golem.
        player.m_21153_(5.0F);
        // Player health 5 and wolf health 2 must both rise by 8, to 13 and 10, while the golem,
        // which is neither, stays the same.
        wolf.m_21153_(2.0F);
        float hurtGolem = golem.m_21223_();
        ((CrewMealAbility) meal).onUseEvent(player, meal);
        // Exact values are required here, so the meal must heal a fixed amount.
        helper.m_246336_(near(player.m_21223_(), 13.0)
                        && near(wolf.m_21223_(), 10.0)
                        && golem.m_21223_() == hurtGolem,
                "after the meal he has " + player.m_21223_() + " health (13 awaited),"
                        + " his wolf " + wolf.m_21223_() + " (10), and the golem got "
                        + (golem.m_21223_() - hurtGolem) + " back");

        // The spice cloud is thrown as a pouch and needs a few ticks to land.
        golem.f_19802_ = 0;
        // This throw is real, unlike the hit triggered above, so the damage is read only after the
        // pouch has had ticks to cross the three blocks to the golem.
        float beforeCloud = golem.m_21223_();
        ((SpiceCloudAbility) spice).onUseEvent(player, spice);
        // The remaining checks and the cleanup run in the callback given with 8, so the success
        // call inside it is the only one this test makes.
        helper.m_177306_(8L, () -> {
            helper.m_246336_(about(beforeCloud - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(9.6F)),
                    "the thrown pouch took " + (beforeCloud - golem.m_21223_())
                            + " HP off the golem, " + AkumaAbilityHelper.scaledDamage(9.6F) + " awaited");

            // The reset takes the abilities back.
            helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
            // The reset must both lock and unequip every Cook ability, including the three put
            // into slots 0 to 2.
            for (Supplier<? extends AbilityCore<?>> core : CookAbilities.all()) {
                helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                                && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }

            golem.m_146870_();
            beside.m_146870_();
            wolf.m_146870_();
            helper.m_177412_();
        });
    }
}
