/*
 * Game tests for the Navigator's talent web, checked from three sides: the web's file against the
 * code and the language file, the numbers a Navigator's tools and experience give before and after
 * nodes are taken, and the three Abilities the nodes teach. Each test sets a level, then settles
 * or takes nodes by hand, measures, and ends with a reset that must bring back the plain numbers.
 * Perks that work by chance are measured by repeating a draw hundreds of times and judging the
 * count with fair or about. The static row is shared by every chunk probe, so each probe lands on
 * a chunk no earlier probe has touched.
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
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.garrezo.inocruise.navigation.Navigation;
import com.garrezo.inocruise.navigation.NavigatorTalents;
import com.garrezo.inocruise.navigation.SeaChartItem;
import com.garrezo.inocruise.navigation.abilities.GustAbility;
import com.garrezo.inocruise.navigation.abilities.MirageAbility;
import com.garrezo.inocruise.navigation.abilities.NavigatorAbilities;
import com.garrezo.inocruise.navigation.abilities.ThunderCallAbility;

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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * The Navigator's Profession tree.
 *
 * The web's file, what its nodes do to the Navigator's tools and experience, and the
 * Abilities its nodes teach.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class NavigatorTalentGameTests {

    /**
     * The game-test template the tests are placed on; the prefix is turned off on the class, so
     * the name is used as it stands.
     */
    private static final String FLOOR = "empty";

    /** A row of its own, so that the chunks this test explores are new ones. */
    private static int row = 4000;

    private NavigatorTalentGameTests() {
    }

    // ------------------------------------------------------------------
    // answers
    // ------------------------------------------------------------------

    private static boolean near(final double a, final double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    /** A loss that shows the perk, not the toss of a single draw. */
    private static boolean about(final float lost, final float real) {
        // A loss passes if it is within a quarter of the awaited one either way; for an awaited 10
        // HP, anything from 7.5 to 12.5 is accepted.
        return lost >= real * 0.75F && lost <= real * 1.25F;
    }

    /** Whether a count fits the chance it was drawn with. */
    private static boolean fair(final int count, final int draws, final double chance) {
        // The count must lie within five standard deviations of the binomial mean. For 400 draws
        // at 0.63 the mean is 252 and the deviation about 9.66, so 204 to 300 pass; at 0.29 the
        // mean is 116 and 71 to 161 pass. A nonzero chance must also have drawn at least once.
        return Math.abs(count - draws * chance)
                <= 5.0 * Math.sqrt(draws * chance * (1.0 - chance))
                && (chance == 0.0 || count > 0);
    }

    /** How many of so many pieces of paper a Navigator has used up. */
    private static int spent(final ServerPlayer navigator, final int times) {
        // Each call to spends is its own draw, so the sum counts how often the paper was used up
        // out of times tries.
        int spent = 0;
        for (int i = 0; i < times; i++) {
            spent += SeaChartItem.spends(navigator) ? 1 : 0;
        }
        // With no perk every draw spends, so the count equals times.
        return spent;
    }

    /** The experience earned by exploring a chunk no one has known yet. */
    private static long chunk(final ServerPlayer navigator) {
        // The gain is taken as a difference, so any experience already held does not matter.
        final Profession trade = CruiseProfessions.NAVIGATOR.get();
        final long before = AkumaProfessions.getXp(navigator, trade);
        // row is read and then moved on, so the next call explores the chunk beside this one and
        // never one already known.
        final boolean fresh = Navigation.explored(navigator, Level.f_46428_, new ChunkPos(row++, 4000));
        // A chunk that explored reports as not fresh gives -1, which matches no expectation in the
        // tests and so fails them.
        return fresh ? AkumaProfessions.getXp(navigator, trade) - before : -1L;
    }

    /** How many ingredients a Navigator gets back from crafting so many Log Poses. */
    private static int made(final GameTestHelper helper, final ServerPlayer navigator, final int times) {
        // The Log Pose recipe is looked up among the Chart Table's recipes by its result;
        // orElseThrow ends the test if there is none.
        final ServerLevel level = helper.m_177100_();
        final ProfessionRecipe recipe = level.m_7465_()
                .m_44013_(CruiseRecipes.CHARTING.get())
                .stream()
                .filter(r -> r.m_8043_(level.m_9598_()).m_150930_(CruiseItems.LOG_POSE.get()))
                .findFirst()
                .orElseThrow();

        // back sums every round, so for 200 rounds it is the total of all ingredients given back.
        int back = 0;
        for (int i = 0; i < times; i++) {
            // The inventory is emptied before each craft, so what is counted afterwards is only
            // what the craft put back.
            navigator.m_150109_().m_6211_();

            // One copy of the first item each ingredient accepts stands for what was used up, so
            // the event sees a full set of inputs.
            final java.util.List<ItemStack> used = recipe.m_7527_().stream()
                    .map(in -> in.m_43908_()[0].m_41777_())
                    .toList();
            // Posting the event on the Forge bus runs the handlers as a craft at the Chart Table
            // would, without any block or menu in the world.
            MinecraftForge.EVENT_BUS.post(new ProfessionCraftEvent(
                    navigator, recipe, (WorkstationBlock) CruiseBlocks.CHART_TABLE.get(), used,
                    recipe.m_8043_(level.m_9598_()).m_41777_()));

            // Every slot is summed, whatever slot a handler chose for the items it gave back.
            for (int slot = 0; slot < navigator.m_150109_().m_6643_(); slot++) {
                back += navigator.m_150109_().m_8020_(slot).m_41613_();
            }
        }

        // The last round's items are cleared so the Navigator leaves with an empty inventory.
        navigator.m_150109_().m_6211_();
        return back;
    }

    // ------------------------------------------------------------------
    // the web's file
    // ------------------------------------------------------------------

    /** The Navigator's web has the nodes, starts, texts and icons the code expects, and its legacy by level. */
    @GameTest(m_177046_ = FLOOR)
    public static void theNavigatorsWebIsWhatHisTalentsRead(final GameTestHelper helper) throws Exception {
        // The web is fetched by the Navigator profession's id; if none is found, the check below
        // fails and ends the test before the web is used.
        final TalentWeb web = TalentWebs.get(CruiseProfessions.NAVIGATOR.get().getId());
        // Thirty nodes and exactly these four starting nodes; the message names what was found
        // instead.
        helper.m_246336_(web != null && web.nodes().size() == 30
                        && web.starts().equals(Set.of(
                        "pose_reach_1", "navigator_xp_1", "navigator_xp_2", "chart_kept_1")),
                "the Navigator's web: " + (web == null
                        ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        // what the web gives, NavigatorTalents reads
        final Set<String> given = new HashSet<>();
        // what the web gives, the en_us.json of the mod says
        final JsonObject lang;
        // The language file is read from the mod's own resources on the classpath as UTF-8.
        try (InputStreamReader reader = new InputStreamReader(CruiseMod.class
                .getResourceAsStream("/assets/inocruise/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }

        // Each node is checked on its own, so a failure names the node that broke the rule.
        for (final TalentNode node : web.nodes().values()) {
            // Nodes that share a bonus add it to the set once, so the later comparison is between
            // distinct bonuses.
            given.add(node.bonus());

            // what is in the en_us.json of the mod
            final String key = "talent.inocruise.navigator." + node.bonus();
            // Each bonus needs both a name key and a key with .desc appended.
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);

            // and in the plain tone of the mod
            final String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // The description and the name are joined and searched for a colon, a semicolon or a
            // spaced hyphen; any one of them fails the node.
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);

            // only a node that is not small bears a picture
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            // what it bears, when it bears something, exists
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
        }

        // what the web says is read where the Navigator's nodes are read
        helper.m_246336_(given.equals(NavigatorTalents.KEYS),
                "the web gives " + given + ", the code reads " + NavigatorTalents.KEYS);
        // every node can be reached
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the middle: " + web.standing(web.nodes().keySet()));
        // what your legacy teaches, and no more
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("navigator_xp_2", "fair_wind"))
                        && web.legacyFor(25).equals(Set.of("navigator_xp_2", "fair_wind",
                        "pose_reach_1", "long_sight"))
                        && web.legacyFor(39).size() == 4
                        && web.legacyFor(40).equals(Set.of("navigator_xp_2", "fair_wind",
                        "pose_reach_1", "long_sight", "navigator_xp_4", "trade_winds")),
                "the legacy by level: 10 " + web.legacyFor(10)
                        + ", 25 " + web.legacyFor(25) + ", 40 " + web.legacyFor(40));

        // Reached only when every check passed, since each failed check ends the test.
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // the Profession through two ends of the web
    // ------------------------------------------------------------------

    /**
     * What a level 60 Navigator gets with no node, with the nodes settled from his level,
     * and, at level 99, with nodes taken by hand; and what a reset gives back.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aNavigatorsTalentsDoWhatTheirNodesSay(final GameTestHelper helper) {
        // A level 60 Navigator is made and his numbers are read three times: with no node, with
        // the nodes settled from his level, and at 99 with nodes taken by hand.
        final Profession trade = CruiseProfessions.NAVIGATOR.get();
        // The player helper from ConcertGameTests places him at a position relative to the test's
        // structure.
        final ServerPlayer navigator = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        AkumaProfessions.setLevel(navigator, trade, 60);

        // no node
        final int plain = spent(navigator, 200);
        // 200 charts and 200 Log Poses give the baseline: every chart spends, and no ingredient
        // comes back.
        final int back = made(helper, navigator, 200);
        // The message's arguments are built before the check runs, so its own chunk call explores
        // one more fresh chunk; row moving on keeps that harmless.
        helper.m_246336_(Navigation.helmFactor(navigator) == 1.0F
                        && LogPoseItem.reach(navigator) == 2400
                        && LogPoseItem.cooldown(navigator) == 60
                        && SeaChartItem.cooldown(navigator) == 60
                        && plain == 200 && back == 0 && chunk(navigator) == 2L,
                "a level 60 with no talent steers at " + Navigation.helmFactor(navigator)
                        + ", looks " + LogPoseItem.reach(navigator)
                        + " blocks, waits " + LogPoseItem.cooldown(navigator)
                        + " and " + SeaChartItem.cooldown(navigator)
                        + " ticks; 200 charts used up " + plain
                        + ", 200 Log Poses gave " + back
                        + " ingredients back; a new chunk paid " + chunk(navigator));

        // the nodes settled from his level
        AkumaProfessions.setLevel(navigator, trade, 60);
        // settle gives the nodes the level earns; at 60 that is six nodes, with six points still
        // left to spend.
        AkumaTalents.settle(navigator);
        helper.m_246336_(AkumaTalents.taken(navigator, trade).size() == 6
                        && AkumaTalents.pointsLeft(navigator, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(navigator, trade)
                        + ", " + AkumaTalents.pointsLeft(navigator, trade) + " points left");
        // After settling, steering goes from 1.0 to 1.02 and the Log Pose reaches 5040 blocks, 2.1
        // times the plain 2400, while charts still all spend and nothing comes back.
        helper.m_246336_(Navigation.helmFactor(navigator) == 1.02F
                        && LogPoseItem.reach(navigator) == Math.round(5040.0)
                        && spent(navigator, 200) == 200 && made(helper, navigator, 200) == 0,
                "the perks of before give: a nudge of " + Navigation.helmFactor(navigator)
                        + " (1.02 awaited), a Log Pose of " + LogPoseItem.reach(navigator)
                        + " blocks (" + Math.round(5040.0) + ")");

        // the nodes taken by hand
        AkumaProfessions.setLevel(navigator, trade, 99);
        // At level 99 thirteen nodes are taken by hand, in an order where each one's way in is
        // already open.
        for (final String node : new String[]{
                "navigator_xp_1", "navigators_notes", "chart_kept_1", "pathfinder",
                "pose_reach_2", "quick_bearings", "chart_kept_2", "spare_paper",
                "chart_kept_3", "chart_kept_4",
                "ingredients_1", "careful_hands", "ingredients_3"}) {
            // take must accept every node; a refusal reports the points he had left.
            helper.m_246336_(AkumaTalents.take(navigator, trade, node),
                    "the node " + node + " was refused to one with "
                            + AkumaTalents.pointsLeft(navigator, trade) + " points");
        }

        // The experience gain is read around one addition of 100, so the awaited 130 shows a 30
        // percent bonus.
        final long before = AkumaProfessions.getXp(navigator, trade);
        AkumaProfessions.addXp(navigator, trade, 100L);
        final long earned = AkumaProfessions.getXp(navigator, trade) - before;

        // With the chunk perks taken, a new chunk pays Math.round(10 × 0.52), that is 5, where the
        // plain rate pays 2.
        final long fresh = chunk(navigator);
        // 400 draws each, so the chances of 0.63 for spending and 0.29 for getting back are judged
        // with fair.
        final int rich = spent(navigator, 400);
        final int kept = made(helper, navigator, 400);

        // Reach 5280 is 2.2 times 2400, and both cooldowns are halved from 60 to 30 ticks; helm
        // stays at 1.02 because no helm node was added.
        helper.m_246336_(Navigation.helmFactor(navigator) == 1.02F
                        && LogPoseItem.reach(navigator) == Math.round(5280.0)
                        && LogPoseItem.cooldown(navigator) == 30
                        && SeaChartItem.cooldown(navigator) == 30
                        && fair(rich, 400, 0.63) && fair(kept, 400, 0.29)
                        && earned == 130L && fresh == Math.round(10 * 0.52),
                "he steers at " + Navigation.helmFactor(navigator)
                        + ", looks " + LogPoseItem.reach(navigator) + " blocks ("
                        + Math.round(5280.0) + " awaited), waits "
                        + LogPoseItem.cooldown(navigator) + " and "
                        + SeaChartItem.cooldown(navigator) + " ticks (30); 400 charts used up "
                        + rich + " (252 awaited), 400 Log Poses gave "
                        + kept + " ingredients back (116); 100 Navigator XP came to "
                        + earned + "; a new chunk paid "
                        + fresh + " (" + Math.round(10 * 0.52) + ")");

        // what a reset gives back
        helper.m_246336_(AkumaTalents.reset(navigator, trade)
                        && Navigation.helmFactor(navigator) == 1.0F
                        && LogPoseItem.reach(navigator) == 2400
                        && LogPoseItem.cooldown(navigator) == 60
                        && chunk(navigator) == 2L,
                "after the reset he steers at " + Navigation.helmFactor(navigator)
                        + ", looks " + LogPoseItem.reach(navigator)
                        + " blocks, waits " + LogPoseItem.cooldown(navigator));

        // The reset has to give back the level-60 baseline of the first check: steering 1.0, reach
        // 2400, cooldown 60, and 2 per new chunk.
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // the Abilities
    // ------------------------------------------------------------------

    /** A node of the Navigator's teaches its Ability, which needs a Barometer in his inventory. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theNavigatorsAbilitiesComeWithTheirNodes(final GameTestHelper helper) {
        // The level-100 player is given a 200-tick limit, since mobs are spawned and hit within
        // the test.
        final Profession trade = CruiseProfessions.NAVIGATOR.get();
        final ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // settle runs before the hand-taken nodes, so these are taken on top of those settled from
        // level 100.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);

        // orElseThrow ends the test if the player carries no ability data.
        final IAbilityData abilities = AbilityCapability.get(player).orElseThrow();

        // all three have their node
        for (final String node : new String[]{
                "thunder_call", "ability_3", "navigator_xp_1", "navigators_notes",
                "ability_4", "gust", "chart_kept_1", "pathfinder",
                "ability_5", "mirage", "ability_1", "ability_2"}) {
            // Twelve nodes are taken, which include the ones that teach Thunder Call, Gust and
            // Mirage.
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");
        }
        // Every Ability the Navigator's list gives must show as unlocked once its node is taken.
        for (final Supplier<? extends AbilityCore<?>> core : NavigatorAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }

        // Two points must be left, and 10 HP of Ability damage must scale to the library's scaling
        // of 12.5, a quarter more, from the Fighting Navigator nodes.
        helper.m_246336_(AkumaTalents.pointsLeft(player, trade) == 2
                        && Math.abs(NavigatorAbilities.damage(player, 10F)
                        - AkumaAbilityHelper.scaledDamage(12.5F)) < 0.0001,
                "10 HP of an ability become " + NavigatorAbilities.damage(player, 10F)
                        + " with the five Fighting Navigator nodes, and he has "
                        + AkumaTalents.pointsLeft(player, trade) + " points left");

        // the three Abilities, equipped
        final IAbility thunder = ThunderCallAbility.INSTANCE.get().createAbility();
        // Each Ability gets its own instance, equipped in slots 0 to 2, so canUse and onUseEvent
        // are called on what the player holds.
        final IAbility gust = GustAbility.INSTANCE.get().createAbility();
        final IAbility mirage = MirageAbility.INSTANCE.get().createAbility();
        abilities.setEquippedAbility(0, thunder);
        abilities.setEquippedAbility(1, gust);
        abilities.setEquippedAbility(2, mirage);

        // One golem is put in front of the player and another off to his side, so a hit on the
        // first and none on the second shows the aim.
        final IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        final IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        // Both golems get m_21557_(true) right after spawning.
        golem.m_21557_(true);
        beside.m_21557_(true);
        // The player's eyes are turned to the middle of the front golem's box, which is what
        // Thunder Call and Gust aim at.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

        // with no Barometer
        helper.m_246336_(thunder.canUse(player).isFail() && gust.canUse(player).isFail()
                        && mirage.canUse(player).isFail(),
                "with no Barometer: Thunder Call " + thunder.canUse(player).isSuccess()
                        + ", Gust " + gust.canUse(player).isSuccess()
                        + ", Mirage " + mirage.canUse(player).isSuccess());

        // with a Barometer, in the bag
        player.m_150109_().m_6836_(9, new ItemStack(CruiseItems.BAROMETER.get()));
        // Slot 9 is outside the hotbar and the main hand stays empty, so success shows the
        // Barometer is found in the bag and need not be held.
        helper.m_246336_(player.m_21205_().m_41619_()
                        && thunder.canUse(player).isSuccess() && gust.canUse(player).isSuccess()
                        && mirage.canUse(player).isSuccess(),
                "with a Barometer in his bag: Thunder Call " + thunder.canUse(player).isSuccess()
                        + ", Gust " + gust.canUse(player).isSuccess()
                        + ", Mirage " + mirage.canUse(player).isSuccess());

        // Thunder Call strikes what you look at, and not what is alongside
        float his = golem.m_21223_();
        // Health is read before the strike, so the loss can be held to about 15, scaled by the
        // library, and the golem at his side to none.
        float other = beside.m_21223_();
        ((ThunderCallAbility) thunder).onUseEvent(player, thunder);
        // A lightning bolt anywhere within two blocks of the front golem's box counts as the
        // strike.
        final boolean bolt = !helper.m_177100_()
                .m_45976_(LightningBolt.class, golem.m_20191_().m_82400_(2.0)).isEmpty();
        // Health read before the strike gives the loss, which must come within a quarter of the
        // scaled 15, while the side golem keeps the health read earlier.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(15.0F))
                        && bolt && other == beside.m_21223_(),
                "the lightning took " + (his - golem.m_21223_()) + " HP off the golem he looks at, "
                        + AkumaAbilityHelper.scaledDamage(15.0F) + " awaited, a bolt there " + bolt
                        + "; it took " + (other - beside.m_21223_()) + " off the one at his side");

        // a Gust hurts and blows back what is before him, and not what is alongside
        golem.f_19802_ = 0;
        // Health is read again after the lightning, so only the gust's loss is weighed against the
        // scaled 10.
        his = golem.m_21223_();
        ((GustAbility) gust).onUseEvent(player, gust);
        // The gust must take about 10, scaled by the library, push the golem faster than 1.4 along
        // z, and leave the golem at his side with its health and a motion of zero.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(10.0F))
                        && golem.m_20184_().f_82481_ > 1.4
                        && other == beside.m_21223_()
                        && beside.m_20184_().m_82556_() == 0.0,
                "the gust took " + (his - golem.m_21223_()) + " HP off the golem before him, "
                        + AkumaAbilityHelper.scaledDamage(10.0F) + " awaited, and blew it back at "
                        + golem.m_20184_().f_82481_ + " a tick; it took "
                        + (other - beside.m_21223_()) + " off the one at his side");

        // the Mirage hides him and turns who follows him away
        final Husk husk = helper.m_177176_(EntityType.f_20458_, new BlockPos(1, 2, 6));
        // The husk gets m_21557_(true) like the golems, and is then set on the player, so a null
        // target afterwards shows the Mirage turned it away.
        husk.m_21557_(true);
        husk.m_6710_(player);
        ((MirageAbility) mirage).onUseEvent(player, mirage);
        // The player must carry MobEffects.f_19609_ with at most 100 ticks left on it, and the
        // husk must have no target.
        helper.m_246336_(player.m_21023_(MobEffects.f_19609_)
                        && player.m_21124_(MobEffects.f_19609_).m_19557_() <= 100
                        && husk.m_5448_() == null,
                "after the mirage he is hidden " + player.m_21023_(MobEffects.f_19609_)
                        + " and the husk is after " + husk.m_5448_());

        // what the reset takes back: what it teaches, and what is equipped of it
        helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
        // After the reset, each Ability must be neither unlocked nor left in an equipped slot.
        for (final Supplier<? extends AbilityCore<?>> core : NavigatorAbilities.all()) {
            helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                            && !abilities.hasEquippedAbility(core.get()),
                    core.get().getId() + " is still his after the reset");
        }

        // The effect, the Barometer and the three mobs are taken away before the test passes.
        player.m_21195_(MobEffects.f_19609_);
        player.m_150109_().m_6211_();
        golem.m_146870_();
        beside.m_146870_();
        husk.m_146870_();
        helper.m_177412_();
    }
}
