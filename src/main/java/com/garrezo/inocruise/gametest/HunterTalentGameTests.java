package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The Hunter's talent web and what its nodes give. These close on a node that gives a bonus no
 * code reads, a text in a voice other than that of the mod, a picture missing where one belongs,
 * and a legacy that does not grow with the level.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class HunterTalentGameTests {

    /**
     * The template name both tests here are built on.
     */
    private static final String FLOOR = "empty";

    /** The Hunter's web: thirty nodes, six of them starts. */
    static final int NODES = 30;
    /**
     * STARTS also counts the nodes held right after settling at level 100.
     */
    static final int STARTS = 6;

    private HunterTalentGameTests() {}

    /**
     * Floats passed in are widened to double. The tolerance absorbs their rounding, e.g. 0.58F
     * against 0.58.
     */
    private static boolean near(double got, double awaited) {
        return Math.abs(got - awaited) < 1.0E-4;
    }

    /** The web is what the talents read: each node has its text and picture, every bonus read is
     *  given, every node is reachable, and the legacy grows with the level. */
    @GameTest(m_177046_ = FLOOR)
    public static void theHuntersWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        var hunter = CruiseProfessions.HUNTER.get();
        TalentWeb web = TalentWebs.get(hunter.getId());

        // Only a web of exactly 30 nodes and 6 starts passes. Adding a node means raising NODES.
        helper.m_246336_(web != null && web.nodes().size() == NODES && web.starts().size() == STARTS,
                "the Hunter's web: "
                        + (web == null ? "none" : web.nodes().size() + " nodes, " + web.starts().size() + " starts"));

        JsonObject lang;
        // The leading slash makes the path absolute from the resource root. Try-with-resources
        // closes the stream even when parsing fails.
        try (var reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }

        // A bonus given by several nodes counts once here.
        Set<String> given = new HashSet<>();
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());

            helper.m_246336_(HunterTalents.KEYS.contains(node.bonus()),
                    "the node " + node.id() + " gives '" + node.bonus() + "', which nothing reads");

            // Each node has a name and a description in the language file.
            String key = "talent.inocruise.hunter." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"), "the node " + node.id() + " has no text: " + key);

            // The style: no colons, semicolons or dashes.
            String words = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // Only a dash with spaces around it fails, so hyphenated words pass.
            helper.m_246336_(!words.contains(":") && !words.contains(";") && !words.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + words);

            // Small nodes have no picture, every other kind has one.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
        }
        // Every bonus the code reads is given by some node, save those not placed yet.
        Set<String> nowhere = new HashSet<>(HunterTalents.KEYS);
        // What remains is every key the code reads that no node gives.
        nowhere.removeAll(given);
        // NOT_YET is empty, so every read key must be given. A key read before its node is placed
        // must be listed there.
        helper.m_246336_(nowhere.equals(NOT_YET), "the code reads bonuses no node gives: " + nowhere);

        // The middle reaches everything: no node is cut off.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == NODES,
                "some node cannot be reached from the middle: " + web.standing(web.nodes().keySet()));

        // The legacy grows with the level: at 10, 25 and 40.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("tools_1", "careful_hands"))
                        && web.legacyFor(25).equals(Set.of("tools_1", "careful_hands", "rare_1", "keen_eye"))
                        && !web.legacyFor(39).contains("full_bag")
                        && web.legacyFor(40).equals(Set.of("tools_1", "careful_hands", "rare_1", "keen_eye", "drops_1", "full_bag")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));

        helper.m_177412_();
    }

    /** The bonuses the code reads that no node gives yet. */
    static final Set<String> NOT_YET = Set.of();

    /** The perks are what they promised to be, and are refused what is not their own. */
    @GameTest(m_177046_ = FLOOR)
    public static void aHuntersTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        var hunter = CruiseProfessions.HUNTER.get();
        var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));

        // With no talent he has none of their bonuses.
        helper.m_246336_(HunterTalents.spare(player) == 0.0F
                        && HunterTalents.rare(player) == 1.0F
                        && HunterTalents.doubleDrops(player) == 0.0F
                        && HunterTalents.quiet(player) == 0.0
                        && HunterTalents.rareXp(player, 3.0) == 3.0
                        && CatchableCreature.quietStep(player) == 0.0
                        && CatchableCreature.linger(player) == 0,
                "one with no talent has some of their bonuses");

        // Settled at level 100 he holds six nodes and has fourteen points left.
        AkumaProfessions.setLevel(player, hunter, 100);
        AkumaTalents.settle(player);
        // 20 points in all: the six settled nodes leave 20 - 6 = 14.
        helper.m_246336_(AkumaTalents.taken(player, hunter).size() == STARTS
                        && AkumaTalents.pointsLeft(player, hunter) == 14,
                "a level 100 who meets the web has " + AkumaTalents.taken(player, hunter)
                        + ", " + AkumaTalents.pointsLeft(player, hunter) + " points left");

        // The three perks he had before the web.
        helper.m_246336_(near(HunterTalents.spare(player), 0.58)
                        && near(HunterTalents.rare(player), 2.1)
                        && near(HunterTalents.doubleDrops(player), 0.23)
                        && HunterTalents.keenEye(player),
                "the three perks of before give: spared " + HunterTalents.spare(player)
                        + ", rare x" + HunterTalents.rare(player) + ", drops twice " + HunterTalents.doubleDrops(player));

        // A node that does not link to his yet he cannot take.
        helper.m_246336_(!AkumaTalents.take(player, hunter, "collector")
                        && !AkumaTalents.take(player, hunter, "still_air"),
                "a node that is not linked to his was taken");

        // He spends ten points along the branches.
        String[] spent = {"quiet_1", "light_step", "catch_xp_1", "still_air", "first_catch", "collector", "net_reach",
                "master_trapper", "big_game_1", "big_game_hunter"};
        // Order matters: each node follows one that links to it. The ten taken leave 4 of the 14.
        for (String node : spent) {
            helper.m_246336_(AkumaTalents.take(player, hunter, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(player, hunter)
                            + " points");
        }

        helper.m_246336_(near(HunterTalents.quiet(player), 2.5)
                        && near(CatchableCreature.quietStep(player), 2.5)
                        && CatchableCreature.linger(player) == 20,
                "he comes " + CatchableCreature.quietStep(player)
                        + " blocks closer to a creature, which waits " + CatchableCreature.linger(player) + " ticks more");
        // A rare variant worth 3 becomes 5, while one worth 6 stays 6.
        helper.m_246336_(near(HunterTalents.catchXp(player), 1.05)
                        && near(HunterTalents.firstCatchXp(player), 1.1)
                        && HunterTalents.rareXp(player, 3.0) == 5.0
                        && HunterTalents.rareXp(player, 6.0) == 6.0,
                "catch XP x" + HunterTalents.catchXp(player) + ", first catch x" + HunterTalents.firstCatchXp(player)
                        + ", a rare variant x" + HunterTalents.rareXp(player, 3.0));
        helper.m_246336_(near(HunterTalents.trapKept(player), 0.25)
                        && near(HunterTalents.bigGameDamage(player), 1.05)
                        && near(HunterTalents.bigGameXp(player), 1.5),
                "a trap kept " + HunterTalents.trapKept(player) + ", big game damage x"
                        + HunterTalents.bigGameDamage(player) + ", its XP x" + HunterTalents.bigGameXp(player));

        // The reset gives every point back and takes every perk with it.
        helper.m_246336_(AkumaTalents.reset(player, hunter)
                        && AkumaTalents.pointsLeft(player, hunter) == 20
                        && HunterTalents.spare(player) == 0.0F
                        && CatchableCreature.quietStep(player) == 0.0
                        && CatchableCreature.linger(player) == 0,
                "after the reset he has " + AkumaTalents.pointsLeft(player, hunter)
                        + " points and comes " + CatchableCreature.quietStep(player) + " blocks closer");

        helper.m_177412_();
    }
}
