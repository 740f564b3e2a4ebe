/*
 * Checks the Chemist profession end to end inside game tests: the shape and text of his talent
 * web, the numeric bonuses his taken talents give, and the abilities his nodes unlock. The three
 * tests share no state; each builds its own player and iron golems on the empty template and
 * removes them at the end. The private helpers drive real game code, such as posting craft events,
 * throwing balls and bursting poison clouds, and turn the random outcomes into counts. The tests
 * then judge those counts against wide bounds around the expected value. Talent state is set
 * through the library's level, settle, take and reset calls, and the order matters because
 * settling hands out legacy nodes and spends points before further nodes are taken.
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
import com.garrezo.inocruise.chemistry.BallKind;
import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.chemistry.ChemistTalents;
import com.garrezo.inocruise.chemistry.RemedyItem;
import com.garrezo.inocruise.chemistry.abilities.AcidFlaskAbility;
import com.garrezo.inocruise.chemistry.abilities.ChemistAbilities;
import com.garrezo.inocruise.chemistry.abilities.FieldDressingAbility;
import com.garrezo.inocruise.chemistry.abilities.SmokeScreenAbility;
import com.garrezo.inocruise.entities.ThrownFlaskProjectile;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Game tests for the Chemist's talent web, the bonuses his talents give and the abilities his
 * nodes unlock.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class ChemistTalentGameTests {

    /**
     * Only holds static tests, so it is never instantiated.
     */
    private ChemistTalentGameTests() {}

    /**
     * Template name used by every test here; the class-level annotation keeps it unprefixed by the
     * class name.
     */
    private static final String FLOOR = "empty";

    /**
     * Float bonuses such as 0.14 or 1.75 are compared with a 0.0001 tolerance rather than exact
     * equality.
     */
    private static boolean near(double left, double right) {
        return Math.abs(left - right) < 0.0001;
    }

    /** Whether the health lost lies within a quarter of the awaited damage. */
    private static boolean about(float lost, float real) {
        // For example, with real 12 the loss passes anywhere from 9 to 15 inclusive.
        return lost >= real * 0.75f && lost <= real * 1.25f;
    }

    /** Brews tonics and counts the brews that gave one more, the tonics not of the awaited potency
     *  (or more than one more), and the items in the chemist's inventory afterwards. */
    private static int[] brewed(GameTestHelper helper, ServerPlayer chemist, int tries, float potency) {
        // Results come back as {brews with exactly one extra, tonics that failed the potency or
        // size check, items found in the inventory}. The tonic recipe is the first chemistry
        // recipe whose result is a Healing Tonic; orElseThrow fails the test if none exists.
        ServerLevel level = helper.m_177100_();
        ProfessionRecipe tonic = level.m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                .filter(recipe -> recipe.m_8043_(level.m_9598_()).m_150930_(CruiseItems.HEALING_TONIC.get()))
                .findFirst()
                .orElseThrow();
        // The recipe's normal output count is the baseline that decides whether a brew gave one
        // extra.
        int usual = tonic.m_8043_(level.m_9598_()).m_41613_();
        // The inventory is emptied first so the final tally counts only what these brews returned.
        chemist.m_150109_().m_6211_();
        int heavier = 0;
        int tonics = 0;
        for (int i = 0; i < tries; i++) {
            // Each craft gets copies of the first accepted item of every ingredient and a fresh
            // copy of the result, so listeners that change the output never alter the recipe
            // itself.
            ProfessionCraftEvent craft = new ProfessionCraftEvent(
                    chemist,
                    tonic,
                    CruiseBlocks.LABORATORY.get(),
                    tonic.m_7527_().stream().map(in -> in.m_43908_()[0].m_41777_()).toList(),
                    tonic.m_8043_(level.m_9598_()).m_41777_());
            // Listeners on the bus apply the talents by changing the event's output, so the checks
            // below read the output after posting.
            MinecraftForge.EVENT_BUS.post(craft);
            heavier += craft.getOutput().m_41613_() == usual + 1 ? 1 : 0;
            // Adds 1 when the output's potency differs from the expected one or its size exceeds
            // one extra, so 0 means every tonic was right.
            tonics += near(RemedyItem.potency(craft.getOutput()), potency) && craft.getOutput().m_41613_() <= usual + 1 ? 0 : 1;
        }
        int back = 0;
        // Sums stack sizes over every slot; with the inventory cleared beforehand this is the
        // number of ingredients given back.
        for (int i = 0; i < chemist.m_150109_().m_6643_(); i++) {
            back += chemist.m_150109_().m_8020_(i).m_41613_();
        }
        // Cleared again so later calls and tests start with an empty inventory.
        chemist.m_150109_().m_6211_();
        return new int[] {heavier, tonics, back};
    }

    /** Throws poison balls one at a time and counts those left in hand; the thrown balls are removed afterwards. */
    private static int kept(GameTestHelper helper, ServerPlayer chemist, int tries) {
        // Each try puts a new one-ball stack in the main hand and uses it, so whatever stays in
        // hand afterwards is a ball that was not used up.
        int left = 0;
        for (int i = 0; i < tries; i++) {
            ItemStack ball = new ItemStack(CruiseItems.POISON_BALL.get());
            chemist.m_21008_(InteractionHand.MAIN_HAND, ball);
            ball.m_41720_().m_7203_(helper.m_177100_(), chemist, InteractionHand.MAIN_HAND);
            left += chemist.m_21205_().m_41613_();
        }
        // The hand is emptied and every ball entity within 64 blocks of the chemist is removed, so
        // thrown balls cannot land and affect later poison checks.
        chemist.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        helper.m_177100_()
                .m_45976_(
                        ChemistBall.class,
                        new AABB(chemist.m_20183_()).m_82400_(64.0))
                .forEach(Entity::m_146870_);
        return left;
    }

    /** The poison duration a poison ball bursting at the given distance from the golem leaves on it. */
    private static int poisoned(GameTestHelper helper, IronGolem golem, ServerPlayer thrower, double reach) {
        // Poison is cleared before the burst so the reading comes only from it, and cleared after
        // so later calls start clean; no effect reads as 0 ticks.
        golem.m_21195_(MobEffects.f_19614_);
        // The burst is centered on the golem's position shifted by reach along x, so reach is the
        // burst's distance from the golem; thrower may be null.
        BallKind.POISON.burst(helper.m_177100_(), golem.m_20182_().m_82520_(reach, 0, 0), thrower);
        MobEffectInstance poison = golem.m_21124_(MobEffects.f_19614_);
        golem.m_21195_(MobEffects.f_19614_);
        return poison == null ? 0 : poison.m_19557_();
    }

    /**
     * Static checks on the web data and the language file; no entity is spawned.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theChemistsWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        TalentWeb web = TalentWebs.get(CruiseProfessions.CHEMIST.get().getId());
        // The web must exist with exactly 30 nodes and the single start node second_brew_1.
        helper.m_246336_(
                web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("second_brew_1")),
                "the Chemist's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        // Every talent has words to read, in the plain style of the rest of the mod's text.
        Set<String> given = new HashSet<>();
        // The English language file is read from the mod's resources and parsed as one JSON
        // object; the reader is closed by try-with-resources, and the method declares Exception
        // for this I/O.
        JsonObject lang;
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (TalentNode node : web.nodes().values()) {
            // Several nodes may give the same bonus, so the set keeps each bonus key once.
            given.add(node.bonus());
            String key = "talent.inocruise.chemist." + node.bonus();
            helper.m_246336_(
                    lang.has(key) && lang.has(key + ".desc"), "the node " + node.id() + " has no text: " + key);
            // Name and description are joined only so the punctuation check scans both at once.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            helper.m_246336_(
                    !text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);
            // Non-small nodes must have an icon and small nodes must have none; the equality of
            // the two booleans checks both directions.
            helper.m_246336_(
                    (node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            helper.m_246336_(
                    node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            // Every node must lie to the right of x 0, where the web is entered.
            helper.m_246336_(node.x() > 0, "the node " + node.id() + " lies behind the way in, at x " + node.x());
        }
        // Bonuses in the web and keys read by ChemistTalents must match exactly, with neither side
        // having extras.
        helper.m_246336_(
                given.equals(ChemistTalents.KEYS),
                "the web gives " + given + ", the code reads " + ChemistTalents.KEYS);
        // standing is given every node, and all 30 must be kept; the message prints what it
        // returned.
        helper.m_246336_(
                web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the way in: "
                        + web.standing(web.nodes().keySet()));

        // The legacy opens bonus by bonus with the levels, not all at once.
        helper.m_246336_(
                web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("second_brew_1", "double_brew"))
                        && web.legacyFor(25).equals(Set.of("second_brew_1", "double_brew", "second_brew_2", "potent_remedies"))
                        && web.legacyFor(40).equals(Set.of("second_brew_1", "double_brew", "second_brew_2",
                                "potent_remedies", "thrift_1", "thrift")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25) + ", 40 "
                        + web.legacyFor(40));
        // Called once every check above has passed.
        helper.m_177412_();
    }

    /**
     * Exercises each numeric bonus three times: with no talents, with only the legacy nodes, and
     * with the full set at level 99.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aChemistsTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Profession trade = CruiseProfessions.CHEMIST.get();
        // The chemist is made by a helper from another test class at the absolute position of the
        // relative block.
        ServerPlayer chemist = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 3));
        // The golem is prepared before any check because the poison helper bursts clouds at it.
        golem.m_21557_(true);

        // With no talent taken, every bonus is neutral.
        helper.m_246336_(
                ChemistTalents.secondBrew(chemist) == 0.0f
                        && ChemistTalents.potency(chemist) == 1.0f
                        && ChemistTalents.thrift(chemist) == 0.0f
                        && ChemistTalents.xp(chemist) == 1.0
                        && ChemistTalents.lasting(chemist) == 1.0f
                        && ChemistTalents.reach(chemist) == 0.0
                        && ChemistTalents.kept(chemist) == 0.0f
                        && ChemistTalents.lasting(null) == 1.0f
                        && ChemistTalents.reach(golem) == 0.0,
                "one with no talent has some of their bonuses");

        // Level 60 alone gives no talents, so the baseline must show no extra brews, no returned
        // ingredients and no kept balls. It must also poison for 120 ticks at 3 blocks and not at
        // all at 3.9, which places the base burst edge between them.
        AkumaProfessions.setLevel(chemist, trade, 60);
        int[] plain = brewed(helper, chemist, 200, 1.0f);
        helper.m_246336_(
                plain[0] == 0 && plain[1] == 0 && plain[2] == 0 && kept(helper, chemist, 100) == 0
                        && poisoned(helper, golem, chemist, 3.0) == 120
                        && poisoned(helper, golem, chemist, 3.9) == 0,
                "with no talent at 60: 200 brews gave one more " + plain[0] + " times, " + plain[1]
                        + " tonics were potent, " + plain[2] + " ingredients came back; his ball poisons for "
                        + poisoned(helper, golem, chemist, 3.0) + " ticks at 3 blocks and "
                        + poisoned(helper, golem, chemist, 3.9) + " at 3.9");

        // Settling at level 60 gives him the six legacy nodes, with six points left.
        AkumaTalents.settle(chemist);
        // Settling at 60 must leave six nodes taken and six points to spend.
        helper.m_246336_(
                AkumaTalents.taken(chemist, trade).size() == 6 && AkumaTalents.pointsLeft(chemist, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(chemist, trade) + ", "
                        + AkumaTalents.pointsLeft(chemist, trade) + " points left");
        // These legacy values set the expected counts below, e.g. 0.14 x 400 = 56 extras and 0.27
        // x 400 = 108 returned ingredients.
        helper.m_246336_(
                near(ChemistTalents.secondBrew(chemist), 0.14)
                        && near(ChemistTalents.potency(chemist), 1.5)
                        && near(ChemistTalents.thrift(chemist), 0.27),
                "the perks of before give: one more " + ChemistTalents.secondBrew(chemist) + ", potency x"
                        + ChemistTalents.potency(chemist) + ", thrift " + ChemistTalents.thrift(chemist));

        // Random rolls are judged within wide bounds around the awaited counts.
        int[] old = brewed(helper, chemist, 400, 1.5f);
        // Bounds are 56 plus or minus 36 and 108 plus or minus 46, and every tonic must carry
        // potency 1.5.
        helper.m_246336_(
                old[0] > 20 && old[0] < 92 && old[1] == 0 && old[2] > 62 && old[2] < 154,
                "400 brews of a Chemist of before gave one more " + old[0] + " times (56 awaited), " + old[1]
                        + " tonics were not potent x1.5, " + old[2] + " ingredients came back (108)");

        // At level 99 he can take the remaining nodes.
        AkumaProfessions.setLevel(chemist, trade, 99);
        // Nodes are taken one by one in this order, and every take must succeed with the points
        // available at level 99.
        for (String node : new String[] {
            "thrift_2",
            "chemists_notes",
            "chemist_xp_1",
            "concentrate",
            "fumes_3",
            "lasting_fumes",
            "fumes_2",
            "wide_burst",
            "fumes_5",
            "steady_hands",
            "fumes_1",
            "fumes_4",
            "second_brew_3"
        }) {
            helper.m_246336_(
                    AkumaTalents.take(chemist, trade, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(chemist, trade) + " points");
        }
        // Full-set values: 100 XP becomes 120, 120 poison ticks last 210 (x1.75), and 300 throws
        // should keep about 60 balls (0.2).
        helper.m_246336_(
                near(ChemistTalents.potency(chemist), 1.75)
                        && near(ChemistTalents.thrift(chemist), 0.29)
                        && near(ChemistTalents.xp(chemist), 1.2)
                        && near(ChemistTalents.lasting(chemist), 1.75)
                        && ChemistTalents.reach(chemist) == 1.0
                        && near(ChemistTalents.kept(chemist), 0.2)
                        && near(ChemistTalents.secondBrew(chemist), 0.16),
                "potency x" + ChemistTalents.potency(chemist) + ", thrift " + ChemistTalents.thrift(chemist)
                        + ", XP x" + ChemistTalents.xp(chemist) + ", fumes x" + ChemistTalents.lasting(chemist)
                        + ", reach +" + ChemistTalents.reach(chemist) + ", kept " + ChemistTalents.kept(chemist));
        // 0.16 x 400 = 64 extras expected, accepted between 26 and 102, and every tonic must carry
        // potency 1.75.
        int[] rich = brewed(helper, chemist, 400, 1.75f);
        helper.m_246336_(
                rich[1] == 0 && rich[0] > 26 && rich[0] < 102,
                "400 brews of his: " + rich[1] + " tonics were not potent x1.75, " + rich[0]
                        + " gave one more (64 awaited)");
        // XP is read before and after so only the bonus from this grant is measured.
        long before = AkumaProfessions.getXp(chemist, trade);
        AkumaProfessions.addXp(chemist, trade, 100L);
        helper.m_246336_(
                AkumaProfessions.getXp(chemist, trade) - before == 120L,
                "100 Chemist XP came to " + (AkumaProfessions.getXp(chemist, trade) - before) + ", 120 awaited");

        // A tonic heals by the potency on its bottle; a potent one of before heals half again.
        float[] healed = new float[3];
        // Index 0 is a plain tonic, 1 carries a stored potency of 1.75, and 2 carries the older
        // potent flag.
        for (int i = 0; i < 3; i++) {
            ItemStack tonic = new ItemStack(CruiseItems.HEALING_TONIC.get());
            if (i == 1) {
                tonic.m_41784_().m_128350_("CruisePotency", 1.75f);
            } else if (i == 2) {
                tonic.m_41784_().m_128379_("CruisePotent", true);
            }
            // Health is set to 1 before each drink, so the heal is health minus 1. Expected values
            // are 10, 17.5 and 15, and even 1 + 17.5 stays under a player's normal 20 maximum.
            chemist.m_21153_(1.0f);
            tonic.m_41671_(level, chemist);
            healed[i] = chemist.m_21223_() - 1.0f;
        }
        helper.m_246336_(
                near(healed[0], 10.0) && near(healed[1], 17.5) && near(healed[2], 15.0),
                "a Healing Tonic gave back " + healed[0] + " health, his " + healed[1]
                        + ", a potent one of before " + healed[2]);

        // His poison ball reaches further and lasts longer, one thrown by nobody does not, and
        // some of his thrown balls are not used up.
        int far = poisoned(helper, golem, chemist, 3.9);
        // 300 throws are expected to keep about 60 balls, with 25 to 95 accepted.
        int thrown = kept(helper, chemist, 300);
        helper.m_246336_(
                far == 210 && poisoned(helper, golem, null, 3.9) == 0 && thrown > 24 && thrown < 96,
                "his Poison Ball poisons for " + far + " ticks at 3.9 blocks (210 awaited), anyone's for "
                        + poisoned(helper, golem, null, 3.9) + "; of 300 balls thrown " + thrown
                        + " were not used up (60)");

        // After a reset every bonus is gone with the talents.
        helper.m_246336_(
                AkumaTalents.reset(chemist, trade)
                        && ChemistTalents.potency(chemist) == 1.0f
                        && poisoned(helper, golem, chemist, 3.9) == 0,
                "after the reset his remedies are potent x" + ChemistTalents.potency(chemist));
        // The golem is removed before the test completes so it does not outlive the test.
        golem.m_146870_();
        helper.m_177412_();
    }

    /** The abilities come with their nodes and go with a reset. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theChemistsAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession trade = CruiseProfessions.CHEMIST.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 and settling give the legacy nodes and the points needed for the twelve nodes
        // below.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);
        // orElseThrow fails the test if the player has no ability data.
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
        for (String node : new String[] {
            "ability_1", "acid_flask", "ability_2", "thrift_2", "chemists_notes", "ability_3",
            "smoke_screen", "ability_4", "fumes_3", "lasting_fumes", "fumes_4", "field_dressing"
        }) {
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");
        }
        // Every ability in ChemistAbilities.all() must be unlocked once its node is taken.
        for (Supplier<? extends AbilityCore<?>> core : ChemistAbilities.all()) {
            helper.m_246336_(
                    abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }

        // With four Fighting Chemist nodes, 10 HP of ability damage become 12.
        helper.m_246336_(
                Math.abs(ChemistAbilities.damage(player, 10.0f) - AkumaAbilityHelper.scaledDamage(12.0f)) < 1.0E-4,
                "10 HP of an ability become " + ChemistAbilities.damage(player, 10.0f)
                        + " with four Fighting Chemist nodes");

        // None of his abilities can be used without Experiment Equipment.
        IAbility flask = AcidFlaskAbility.INSTANCE.get().createAbility();
        IAbility smoke = SmokeScreenAbility.INSTANCE.get().createAbility();
        IAbility dressing = FieldDressingAbility.INSTANCE.get().createAbility();
        // All three abilities are equipped in slots 0 to 2 so the reset check at the end can
        // confirm that equipped copies are taken away too.
        abilities.setEquippedAbility(0, flask);
        abilities.setEquippedAbility(1, smoke);
        abilities.setEquippedAbility(2, dressing);
        IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        golem.m_21557_(true);
        beside.m_21557_(true);
        // The player faces the centre of the first golem's box, so it is the one before him and
        // the second golem is the one beside him.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
        helper.m_246336_(
                flask.canUse(player).isFail()
                        && smoke.canUse(player).isFail()
                        && dressing.canUse(player).isFail(),
                "an ability of his may be used with no Experiment Equipment");
        // The equipment may land in his hand or in his bag.
        player.m_150109_().m_36054_(new ItemStack(CruiseItems.EXPERIMENT_EQUIPMENT.get()));
        // Passes if his main hand stayed empty or the flask is already usable, covering both
        // places the equipment may land.
        helper.m_246336_(player.m_21205_().m_41619_() || flask.canUse(player).isSuccess(),
                "the equipment went to his hand");
        helper.m_246336_(
                flask.canUse(player).isSuccess()
                        && smoke.canUse(player).isSuccess()
                        && dressing.canUse(player).isSuccess(),
                "with the equipment in his bag: Acid Flask " + flask.canUse(player).getMessage());

        // The smoke blinds and slows the one before him, blinds the one beside him, and deals no
        // damage.
        float his = golem.m_21223_();
        // Both health readings stay in use after the smoke; since the smoke must deal no damage,
        // the later flask loss is measured from these same values.
        float other = beside.m_21223_();
        ((SmokeScreenAbility) smoke).onUseEvent(player, smoke);
        // Blindness on the front golem may last at most 80 ticks.
        helper.m_246336_(
                golem.m_21023_(MobEffects.f_19610_)
                        && golem.m_21023_(MobEffects.f_19597_)
                        && beside.m_21023_(MobEffects.f_19610_)
                        && golem.m_21124_(MobEffects.f_19610_).m_19557_() <= 80
                        && his == golem.m_21223_()
                        && other == beside.m_21223_(),
                "the smoke blinded the golem before him " + golem.m_21023_(MobEffects.f_19610_)
                        + ", slowed it " + golem.m_21023_(MobEffects.f_19597_)
                        + ", blinded the one at his side " + beside.m_21023_(MobEffects.f_19610_)
                        + ", and took " + (his - golem.m_21223_()) + " HP");

        // A flask that hits the golem damages and poisons both it and the one near it.
        new ThrownFlaskProjectile(helper.m_177100_(), player, flask)
                .triggerEntityHitEvents(new EntityHitResult(golem));
        // The golem that is hit and the one beside it should each lose about 12, the 10 HP scaled
        // up by the four Fighting Chemist nodes, then scaled by the library.
        helper.m_246336_(
                about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(12.0f))
                        && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(12.0f))
                        && golem.m_21023_(MobEffects.f_19614_)
                        && beside.m_21023_(MobEffects.f_19614_)
                        && golem.m_21124_(MobEffects.f_19614_).m_19557_() <= 80,
                "a flask that met the golem took " + (his - golem.m_21223_()) + " HP off him and "
                        + (other - beside.m_21223_()) + " off the one near him, "
                        + AkumaAbilityHelper.scaledDamage(12.0f) + " awaited; poisoned "
                        + golem.m_21023_(MobEffects.f_19614_) + " and " + beside.m_21023_(MobEffects.f_19614_));

        // His dressing heals him and clears poison and wither.
        player.m_21153_(4.0f);
        // Starting at 4 health with poison and wither for 200 ticks, the dressing must bring
        // health to 14, i.e. heal 10, and clear both effects.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 0));
        ((FieldDressingAbility) dressing).onUseEvent(player, dressing);
        helper.m_246336_(
                near(player.m_21223_(), 14.0)
                        && !player.m_21023_(MobEffects.f_19614_)
                        && !player.m_21023_(MobEffects.f_19615_),
                "after the dressing he has " + player.m_21223_() + " health (14 awaited), poisoned "
                        + player.m_21023_(MobEffects.f_19614_) + ", withered " + player.m_21023_(MobEffects.f_19615_));

        // A flask he throws reaches the golem, damages it and poisons it.
        golem.m_21195_(MobEffects.f_19614_);
        golem.f_19802_ = 0;
        // The thrown flask's damage is measured from this reading.
        float before = golem.m_21223_();
        ((AcidFlaskAbility) flask).onUseEvent(player, flask);
        // Checks after the throw run in the callback given 8, so the real projectile has time to
        // fly to the golem within the 200 allowed.
        helper.m_177306_(8L, () -> {
            helper.m_246336_(
                    about(before - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(12.0f))
                            && golem.m_21023_(MobEffects.f_19614_),
                    "the thrown flask took " + (before - golem.m_21223_()) + " HP off the golem, "
                            + AkumaAbilityHelper.scaledDamage(12.0f) + " awaited, poisoned "
                            + golem.m_21023_(MobEffects.f_19614_));

            // A reset takes every ability of his nodes away, unlocked and equipped.
            helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
            // After the reset no Chemist ability may remain either unlocked or equipped.
            for (Supplier<? extends AbilityCore<?>> core : ChemistAbilities.all()) {
                helper.m_246336_(
                        !abilities.hasUnlockedAbility(core.get())
                                && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }
            // Both golems are removed before the test completes.
            golem.m_146870_();
            beside.m_146870_();
            helper.m_177412_();
        });
    }
}
