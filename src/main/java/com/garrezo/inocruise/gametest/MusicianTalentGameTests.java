/*
 * Runs in-game checks on the Musician profession's talent web, driven through the profession,
 * talent and music helpers. The first test checks the web itself: node count, start node, language
 * text, icons, reachability and the nodes granted by level. The second compares how the musician
 * plays, holds and writes scores, earns XP and gets paid at four points: with no talents, after
 * settling, after taking more nodes, and after a reset. The third checks that nodes unlock the
 * three musician abilities, that these need an instrument and hit the right targets, and that a
 * reset removes them. Chance-based talents are judged over hundreds of trials with a statistical
 * band, not exact counts.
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
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.MusicianTalents;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.music.abilities.DissonanceAbility;
import com.garrezo.inocruise.music.abilities.MusicianAbilities;
import com.garrezo.inocruise.music.abilities.RepriseAbility;
import com.garrezo.inocruise.music.abilities.SourNoteAbility;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Tests en jeu de l'arbre du musicien : la toile et ses textes, ce que
 * chaque talent change a son jeu, et les capacites qu'ouvrent ses noeuds.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MusicianTalentGameTests {

    /**
     * Template name shared by every test here. With the class prefix turned off, this string names
     * the structure directly.
     */
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests and helpers, so no instance is ever made.
     */
    private MusicianTalentGameTests() {}

    /**
     * Talent multipliers such as 0.22 or 1.55 come out of floating-point sums, so they are
     * compared within 1.0E-4 rather than with ==.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    /** Vrai si le compte reste a cinq ecarts-types de l'attendu, et n'est pas nul quand la chance ne l'est pas. */
    private static boolean fair(int n, int trials, double p) {
        // Worked example for 400 trials at p 0.22: the mean is 88 and the deviation is
        // sqrt(400*0.22*0.78), about 8.28, so the band of five deviations accepts counts from 47
        // to 129. At p 0.5 the band is 150 to 250. When p is 0 the first clause already forces n
        // to 0. When p is above 0 the second clause rejects a count of zero, even though the band
        // alone might allow it.
        return Math.abs(n - trials * p) <= 5 * Math.sqrt(trials * p * (1 - p)) && (p == 0 || n > 0);
    }

    /**
     * Each call builds a new stack, so a score used up in one performance never carries into the
     * next trial.
     */
    private static ItemStack score() {
        return new ItemStack((ItemLike) CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get());
    }

    /** Joue l'air autant de fois : compte les partitions gardees et les fois ou la flute ne s'est pas usee. */
    private static int[] played(ServerPlayer musician, int trials) {
        // Slot 0 counts scores that survived the performance and slot 1 counts performances that
        // left the flute unworn.
        int[] kept = new int[2];
        // The same flute stack is reused for every trial, so its wear is put back to zero at the
        // top of each loop and the check below sees only this one performance.
        ItemStack flute = Music.instrument(musician);
        for (int i = 0; i < trials; i++) {
            flute.m_41721_(0);
            ItemStack score = score();
            Music.perform(musician, Tune.SWIFT_SHANTY, score);
            // An empty score after performing means the tune consumed it. A non-empty one counts
            // as kept, which is what the encore chance allows.
            kept[0] += score.m_41619_() ? 0 : 1;
            kept[1] += flute.m_41773_() == 0 ? 1 : 0;
        }
        return kept;
    }

    /** La duree d'usage d'une partition qu'il leve, -1 s'il ne la leve pas. */
    private static int held(ServerLevel level, ServerPlayer musician) {
        // A fresh score goes into the main hand and is used. Use ticks are read only if the player
        // actually started using it, then use is stopped and the hand emptied. Other checks rely
        // on this, since the ability test expects an empty main hand afterwards.
        musician.m_21008_(InteractionHand.MAIN_HAND, score());
        musician.m_21205_().m_41682_(level, musician, InteractionHand.MAIN_HAND);
        // The value -1 marks that using the score started nothing, so it can never match an
        // expected duration.
        int ticks = musician.m_6117_() ? musician.m_21212_() : -1;
        musician.m_21253_();
        musician.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ticks;
    }

    /** Ecrit la partition autant de fois : compte les lots doubles et les lots d'une autre taille. */
    private static int[] written(GameTestHelper helper, ServerPlayer musician, int trials) {
        // Finds the first composing recipe whose result is the score's item. If there is none,
        // orElseThrow ends the test with an exception.
        ServerLevel level = helper.m_177100_();
        ProfessionRecipe recipe = (ProfessionRecipe) level.m_7465_()
            .m_44013_((RecipeType) CruiseRecipes.COMPOSING.get()).stream()
            .filter(r -> ((ProfessionRecipe) r).m_8043_(level.m_9598_()).m_150930_(score().m_41720_()))
            .findFirst().orElseThrow();
        // The recipe's own output count is the baseline. A doubled count means the fair copy
        // talent fired, and any other size counts as unexpected.
        int plain = recipe.m_8043_(level.m_9598_()).m_41613_();
        int[] seen = new int[2];
        for (int i = 0; i < trials; i++) {
            // Each ingredient becomes a copy of its first matching stack, and the output is also a
            // copy. Listeners that change the event's output therefore leave the recipe's own
            // result untouched between trials.
            ProfessionCraftEvent craft = new ProfessionCraftEvent(musician, recipe,
                (WorkstationBlock) CruiseBlocks.MUSIC_STAND.get(),
                recipe.m_7527_().stream().map(in -> in.m_43908_()[0].m_41777_()).toList(),
                recipe.m_8043_(level.m_9598_()).m_41777_());
            // Posting on the Forge bus lets talent listeners change the output, so the count is
            // read only after the post.
            MinecraftForge.EVENT_BUS.post(craft);
            int copies = craft.getOutput().m_41613_();
            // A count equal to the plain size adds to neither slot. Only doubled and other sizes
            // are tallied.
            seen[0] += copies == plain * 2 ? 1 : 0;
            seen[1] += copies != plain && copies != plain * 2 ? 1 : 0;
        }
        return seen;
    }

    /**
     * Checks that the registered web matches what the talent code reads and what the language file
     * provides.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theMusiciansWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        // The web must exist, hold exactly 30 nodes and have the single start "encore_1". The
        // message reports "none" when the lookup returns null.
        TalentWeb web = TalentWebs.get(((Profession) CruiseProfessions.MUSICIAN.get()).getId());
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("encore_1")),
            "the Musician's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));
        /* chaque noeud doit avoir son nom et sa description dans la langue */
        Set<String> given = new HashSet<>();
        // The English language file is read from the classpath inside try-with-resources, so the
        // reader is closed even if parsing throws.
        JsonObject lang;
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Each node's bonus goes into a set, so nodes sharing a bonus count once when the set is
        // compared with the code's keys further down.
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());
            // Every bonus needs both a name key and a ".desc" key under this prefix.
            String key = "talent.inocruise.musician." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                "the node " + node.id() + " has no text: " + key);
            // Description and name are joined so that one style check covers both. Neither may
            // contain a colon, a semicolon or a spaced dash.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // Exactly the non-small nodes carry an icon, and any icon must be a registered item.
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                "the text of " + key + " is not in the mod's plain style: " + text);
            /* seuls les noeuds qui ne sont pas petits portent une image */
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            /* l'image est un item qui doit exister */
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                "the node " + node.id() + " bears no item: " + node.icon());
            // Every node must sit at a negative y.
            helper.m_246336_(node.y() < 0,
                "the node " + node.id() + " lies under the heads, at y " + node.y());
        }
        // The set equality fails both for a bonus the code ignores and for a key no node gives.
        // Next, standing over all node ids must cover all 30. Legacy by level must give nothing at
        // 9, two nodes at 10, four at 25 and still four at 39, then six at 40.
        helper.m_246336_(given.equals(MusicianTalents.KEYS),
            "the web gives " + given + ", the code reads " + MusicianTalents.KEYS);
        /* tout noeud doit pouvoir etre atteint depuis l'entree */
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
            "some node cannot be reached from the way in: " + web.standing(web.nodes().keySet()));
        /* les noeuds donnes d'office selon le niveau */
        helper.m_246336_(web.legacyFor(9).isEmpty()
                && web.legacyFor(10).equals(Set.of("encore_1", "encore"))
                && web.legacyFor(25).equals(Set.of("encore_1", "encore", "reach_2", "resonance"))
                && web.legacyFor(39).size() == 4
                && web.legacyFor(40).equals(Set.of("encore_1", "encore", "reach_2", "resonance",
                    "lasting_1", "long_notes")),
            "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                + ", 40 " + web.legacyFor(40));
        helper.m_177412_();
    }

    /**
     * Measures each talent's effect against the bare instrument by repeating plays, writings and
     * score holds.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aMusiciansTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Profession trade = (Profession) CruiseProfessions.MUSICIAN.get();
        ServerPlayer musician = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        Instrument flute = (Instrument) CruiseItems.BAMBOO_FLUTE.get();
        // The flute goes into inventory slot 9 rather than the hand, and Music.instrument is
        // expected to find it there.
        musician.m_150109_().m_6836_(9, new ItemStack((ItemLike) CruiseItems.BAMBOO_FLUTE.get()));
        // The level is set but no nodes are settled yet, so this first block is the talent-free
        // baseline.
        AkumaProfessions.setLevel(musician, trade, 60);
        /* niveau 60, sans talent : la flute joue telle quelle */
        int far = flute.radius();
        int lasts = flute.minutes() * 1200;
        // With no talents, all 200 plays must use up the score and wear the flute. All 200
        // writings must give exactly the plain count.
        int[] plain = played(musician, 200);
        int[] copied = written(helper, musician, 200);
        // The baseline also expects the tune's effect on the player, a 60-tick score hold, and pay
        // for 3 listeners equal to the plain tune XP.
        helper.m_246336_(musician.m_21023_(Tune.SWIFT_SHANTY.effect())
                && Music.radius(musician, flute) == far
                && Music.ticks(musician, flute) == lasts
                && held(level, musician) == 60
                && plain[0] == 0 && plain[1] == 0 && copied[0] == 0 && copied[1] == 0
                && Music.pay(musician, Tune.SWIFT_SHANTY, 1, 3)
                    == Music.xp(Tune.SWIFT_SHANTY, 1, 3),
            "a level 60 with no talent plays " + Music.radius(musician, flute)
                + " blocks and " + Music.ticks(musician, flute) + " ticks on a flute of "
                + far + " and " + lasts + ", holds a score up " + held(level, musician)
                + " ticks; 200 tunes kept " + plain[0] + " scores and " + plain[1]
                + " did not wear the flute; 200 writings gave " + copied[0]
                + " twice, " + copied[1] + " of another size; 3 listeners pay "
                + Music.pay(musician, Tune.SWIFT_SHANTY, 1, 3));
        /* la mise a niveau donne les noeuds dus a son niveau */
        AkumaProfessions.setLevel(musician, trade, 60);
        // Settling at level 60 grants the level's legacy nodes. The test expects six taken and six
        // points left.
        AkumaTalents.settle(musician);
        helper.m_246336_(AkumaTalents.taken(musician, trade).size() == 6
                && AkumaTalents.pointsLeft(musician, trade) == 6,
            "a level 60 who meets the web has " + AkumaTalents.taken(musician, trade)
                + ", " + AkumaTalents.pointsLeft(musician, trade) + " points left");
        // Legacy nodes give a 0.22 encore and ×1.55 reach and duration, rounded. Over 400 plays
        // about 88 scores should be kept. No legacy node spares the flute, so every play must
        // still wear it.
        int[] old = played(musician, 400);
        helper.m_246336_(near(MusicianTalents.encore(musician), 0.22)
                && Music.radius(musician, flute) == Math.round(far * 1.55)
                && Music.ticks(musician, flute) == Math.round(lasts * 1.55)
                && fair(old[0], 400, 0.22) && old[1] == 0 && held(level, musician) == 60,
            "the perks of before give: an encore " + MusicianTalents.encore(musician)
                + ", " + Music.radius(musician, flute) + " blocks (" + Math.round(far * 1.55)
                + " awaited), " + Music.ticks(musician, flute) + " ticks ("
                + Math.round(lasts * 1.55) + "); 400 tunes kept " + old[0]
                + " scores (88 awaited) and " + old[1] + " did not wear the flute");
        // Raising the level to 99 leaves enough points for these 13 nodes. Each take must return
        // true in this order, and a refusal reports the points left.
        AkumaProfessions.setLevel(musician, trade, 99);
        for (String node : new String[] {"musician_xp_1", "musicians_notes", "musician_xp_2", "crowd_pleaser",
                "musician_xp_3", "light_touch", "encore_3", "fair_copy", "lasting_2",
                "quick_fingers", "encore_2", "reach_1", "reach_3"}) {
            helper.m_246336_(AkumaTalents.take(musician, trade, node),
                "the node " + node + " was refused to one with "
                    + AkumaTalents.pointsLeft(musician, trade) + " points");
        }
        // XP is measured as a difference, so only the gain from adding 100 counts. The ×1.3
        // multiplier should make it 130.
        long before = AkumaProfessions.getXp(musician, trade);
        AkumaProfessions.addXp(musician, trade, 100L);
        long earned = AkumaProfessions.getXp(musician, trade) - before;
        // After the extra nodes: encore 0.26, reach ×1.65, lasting ×1.6, XP ×1.3, light touch 0.5,
        // fair copy 0.2, quick fingers on, and crowd 1.0.
        helper.m_246336_(near(MusicianTalents.encore(musician), 0.26)
                && near(MusicianTalents.reach(musician), 1.65)
                && near(MusicianTalents.lasting(musician), 1.6)
                && near(MusicianTalents.xp(musician), 1.3)
                && near(MusicianTalents.lightTouch(musician), 0.5)
                && near(MusicianTalents.fairCopy(musician), 0.2)
                && MusicianTalents.quick(musician)
                && near(MusicianTalents.crowd(musician), 1.0),
            "an encore " + MusicianTalents.encore(musician) + ", reach x"
                + MusicianTalents.reach(musician) + ", lasting x" + MusicianTalents.lasting(musician)
                + ", XP x" + MusicianTalents.xp(musician) + ", light touch "
                + MusicianTalents.lightTouch(musician) + ", fair copy "
                + MusicianTalents.fairCopy(musician) + ", quick " + MusicianTalents.quick(musician)
                + ", crowd " + MusicianTalents.crowd(musician));
        // The tune effect's duration is read from the last play in this loop. Over 400 trials the
        // expected counts are about 104 scores kept, 200 unworn plays and 80 doubled writings.
        int[] rich = played(musician, 400);
        int[] fair = written(helper, musician, 400);
        // Crowd pay is expected as plain XP plus a flat bonus: 30 with 3 listeners, 80 with 40
        // listeners, and 80 on a stage with 4. Quick fingers should cut the score hold from 60 to
        // 40 ticks.
        long three = Music.xp(Tune.SWIFT_SHANTY, 1, 3) + 30L;
        long stage = Music.stageXp(Tune.SWIFT_SHANTY, 1, 4) + 80L;
        helper.m_246336_(Music.radius(musician, flute) == Math.round(far * 1.65)
                && Music.ticks(musician, flute) == Math.round(lasts * 1.6)
                && musician.m_21124_(Tune.SWIFT_SHANTY.effect()).m_19557_()
                    == Math.round(lasts * 1.6)
                && fair(rich[0], 400, 0.26) && fair(rich[1], 400, 0.5)
                && fair(fair[0], 400, 0.2) && fair[1] == 0
                && held(level, musician) == 40 && earned == 130L
                && Music.pay(musician, Tune.SWIFT_SHANTY, 1, 3) == three
                && Music.pay(musician, Tune.SWIFT_SHANTY, 1, 40)
                    == Music.xp(Tune.SWIFT_SHANTY, 1, 40) + 80L
                && Music.stagePay(musician, Tune.SWIFT_SHANTY, 1, 4) == stage,
            "he plays " + Music.radius(musician, flute) + " blocks (" + Math.round(far * 1.65)
                + " awaited) and " + Music.ticks(musician, flute) + " ticks ("
                + Math.round(lasts * 1.6) + "), his tune lasts "
                + musician.m_21124_(Tune.SWIFT_SHANTY.effect()).m_19557_()
                + "; 400 tunes kept " + rich[0] + " scores (104 awaited) and " + rich[1]
                + " did not wear the flute (200); 400 writings gave " + fair[0]
                + " twice (80), " + fair[1] + " of another size; he holds a score up "
                + held(level, musician) + " ticks (40); 100 Musician XP came to " + earned
                + "; 3 listeners pay " + Music.pay(musician, Tune.SWIFT_SHANTY, 1, 3)
                + " (" + three + "), 40 listeners "
                + Music.pay(musician, Tune.SWIFT_SHANTY, 1, 40)
                + " (" + (Music.xp(Tune.SWIFT_SHANTY, 1, 40) + 80L)
                + "), 4 on a stage " + Music.stagePay(musician, Tune.SWIFT_SHANTY, 1, 4)
                + " (" + stage + ")");
        /* apres la remise a zero, il rejoue comme sans talent */
        helper.m_246336_(AkumaTalents.reset(musician, trade)
                && Music.radius(musician, flute) == far
                && Music.ticks(musician, flute) == lasts
                && held(level, musician) == 60
                && Music.pay(musician, Tune.SWIFT_SHANTY, 1, 3)
                    == Music.xp(Tune.SWIFT_SHANTY, 1, 3),
            "after the reset he plays " + Music.radius(musician, flute)
                + " blocks and " + Music.ticks(musician, flute) + " ticks, and holds a score up "
                + held(level, musician));
        // Empties the inventory so the flute does not stay on the player after the test.
        musician.m_150109_().m_6211_();
        helper.m_177412_();
    }

    /**
     * Gives the player the ability nodes, then drives each ability by hand against two golems.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theMusiciansAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession trade = (Profession) CruiseProfessions.MUSICIAN.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // At level 100 the settled legacy plus these 13 nodes must leave exactly one point, which
        // is checked below.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);
        IAbilityData abilities = (IAbilityData) AbilityCapability.get(player).orElseThrow();
        for (String node : new String[] {"encore_2", "ability_1", "ability_2", "sour_note", "ability_3",
                "reprise", "musician_xp_1", "musicians_notes", "musician_xp_2", "crowd_pleaser",
                "ability_4", "ability_5", "dissonance"}) {
            helper.m_246336_(AkumaTalents.take(player, trade, node),
                "the node " + node + " was refused");
        }
        // Every ability in MusicianAbilities.all must be unlocked once its nodes are taken.
        for (Supplier<? extends AbilityCore<?>> core : MusicianAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }
        // With the five Fighting Musician nodes, 10 ability damage must equal the scaled value of
        // 12.5, that is ×1.25 before scaling.
        helper.m_246336_(AkumaTalents.pointsLeft(player, trade) == 1
                && Math.abs(MusicianAbilities.damage(player, 10.0F)
                        - AkumaAbilityHelper.scaledDamage(12.5F)) < 1.0E-4,
            "10 HP of an ability become " + MusicianAbilities.damage(player, 10.0F)
                + " with the five Fighting Musician nodes, and he has "
                + AkumaTalents.pointsLeft(player, trade) + " points left");
        // Fresh instances are equipped in slots 0 to 2, so the reset at the end can be checked to
        // unequip them as well as lock them.
        IAbility sour = ((AbilityCore) SourNoteAbility.INSTANCE.get()).createAbility();
        IAbility chord = ((AbilityCore) DissonanceAbility.INSTANCE.get()).createAbility();
        IAbility reprise = ((AbilityCore) RepriseAbility.INSTANCE.get()).createAbility();
        abilities.setEquippedAbility(0, sour);
        abilities.setEquippedAbility(1, chord);
        abilities.setEquippedAbility(2, reprise);
        // One golem stands in front of the player along z and one stands to his side along x. The
        // sour note should tell them apart.
        IronGolem golem = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem beside = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        golem.m_21557_(true);
        beside.m_21557_(true);
        // The player looks from his eyes at the centre of the front golem's box, which makes it
        // the sour note's target.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
        /* sans instrument, aucune capacite ne sert */
        helper.m_246336_(sour.canUse(player).isFail() && chord.canUse(player).isFail()
                && reprise.canUse(player).isFail(),
            "with no instrument: Sour Note " + sour.canUse(player).isSuccess()
                + ", Dissonance " + chord.canUse(player).isSuccess()
                + ", Reprise " + reprise.canUse(player).isSuccess());
        /* une flute dans le sac suffit, mais la reprise veut un air en cours */
        player.m_150109_().m_6836_(9, new ItemStack((ItemLike) CruiseItems.BAMBOO_FLUTE.get()));
        // The same stack is kept so the reprise check can read its wear later.
        ItemStack flute = Music.instrument(player);
        // An empty main hand proves that a flute in the bag, not in hand, is enough for Sour Note
        // and Dissonance. Reprise still fails because no tune is active.
        helper.m_246336_(player.m_21205_().m_41619_()
                && sour.canUse(player).isSuccess()
                && chord.canUse(player).isSuccess()
                && reprise.canUse(player).isFail(),
            "with a flute in his bag and no tune on him: Sour Note "
                + sour.canUse(player).isSuccess() + ", Dissonance "
                + chord.canUse(player).isSuccess() + ", Reprise "
                + reprise.canUse(player).isSuccess());
        /* la fausse note ne frappe que le golem devant lui et le repousse */
        float his = golem.m_21223_();
        // Health before the first hit, so each loss can be measured as a difference.
        float other = beside.m_21223_();
        ((SourNoteAbility) sour).onUseEvent(player, sour);
        // The front golem must lose about the scaled 12.5 and move along z faster than 0.8. The
        // side golem must keep its health and have zero motion.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(12.5F))
                && golem.m_20184_().f_82481_ > 0.8
                && other == beside.m_21223_()
                && beside.m_20184_().m_82556_() == 0.0,
            "the sour note took " + (his - golem.m_21223_()) + " HP off the golem before him, "
                + AkumaAbilityHelper.scaledDamage(12.5F) + " awaited, and threw it back at "
                + golem.m_20184_().f_82481_
                + " a tick; it took " + (other - beside.m_21223_()) + " off the one at his side");
        /* la dissonance frappe les deux golems et les affaiblit */
        golem.f_19802_ = 0;
        // Front health is read again so the dissonance loss is measured apart from the sour
        // note's. The side golem's earlier reading still holds because the sour note left it
        // untouched.
        his = golem.m_21223_();
        ((DissonanceAbility) chord).onUseEvent(player, chord);
        // Both golems must lose about the scaled 10 and get the effect the message calls
        // weakening. On the front golem it must last at most 100 ticks.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(10.0F))
                && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(10.0F))
                && golem.m_21023_(MobEffects.f_19613_) && beside.m_21023_(MobEffects.f_19613_)
                && golem.m_21124_(MobEffects.f_19613_).m_19557_() <= 100,
            "the dissonance took " + (his - golem.m_21223_()) + " HP off the golem before him and "
                + (other - beside.m_21223_()) + " off the one at his side, "
                + AkumaAbilityHelper.scaledDamage(10.0F) + " awaited, and "
                + "weakened them " + golem.m_21023_(MobEffects.f_19613_) + " and "
                + beside.m_21023_(MobEffects.f_19613_));
        /* la reprise rend a l'air toute sa duree, sans XP ni usure de la flute */
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            Tune.SWIFT_SHANTY.effect(), 200, 1, false, true, true));
        // A 200-tick tune at amplifier 1 makes Reprise usable. XP and the full duration this flute
        // gives him are recorded first for comparison.
        long xp = AkumaProfessions.getXp(player, trade);
        int full = Music.ticks(player, (Instrument) flute.m_41720_());
        helper.m_246336_(reprise.canUse(player).isSuccess(),
            "with a tune on him Reprise may be used " + reprise.canUse(player).isSuccess());
        ((RepriseAbility) reprise).onUseEvent(player, reprise);
        // Reprise must reset the tune to the full duration, which must exceed 200 so a real refill
        // is proven. It must keep amplifier 1, shown as tier 2, pay no XP and leave the flute
        // unworn.
        MobEffectInstance on = player.m_21124_(Tune.SWIFT_SHANTY.effect());
        helper.m_246336_(on != null && on.m_19557_() == full && full > 200
                && on.m_19564_() == 1
                && AkumaProfessions.getXp(player, trade) == xp
                && flute.m_41773_() == 0,
            "after the reprise his tune has "
                + (on == null ? "gone" : on.m_19557_() + " ticks left at tier "
                    + (on.m_19564_() + 1))
                + ", " + full + " at tier 2 awaited; it paid "
                + (AkumaProfessions.getXp(player, trade) - xp)
                + " XP and wore the flute by " + flute.m_41773_());
        /* la remise a zero lui retire ses capacites, equipees ou non */
        helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
        // After the reset each ability must be neither unlocked nor equipped, which covers the
        // three equipped earlier.
        for (Supplier<? extends AbilityCore<?>> core : MusicianAbilities.all()) {
            helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                    && !abilities.hasEquippedAbility(core.get()),
                core.get().getId() + " is still his after the reset");
        }
        // Cleanup before success: empty the inventory and remove both golems so nothing lingers in
        // the test area.
        player.m_150109_().m_6211_();
        golem.m_146870_();
        beside.m_146870_();
        helper.m_177412_();
    }

    /**
     * Accepts a loss within 25 percent of the expected damage. For example, an expected 8.0 passes
     * any loss from 6.0 to 10.0.
     */
    private static boolean about(float lost, float real) {
        return lost >= real * 0.75F && lost <= real * 1.25F;
    }
}
