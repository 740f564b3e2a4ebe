package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.chemistry.SecondThoughtsPotionItem;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FisherTalents;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingEvents;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the Fisher's talent web and for what each of his talents does.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FisherTalentGameTests {

   private static final String FLOOR = "empty";

   private FisherTalentGameTests() {
   }

   /**
    * Float results are compared with double literals. 1.38F as a double is not exactly 1.38, so an
    * exact test would fail.
    */
   private static boolean near(double a, double b) {
      return Math.abs(a - b) < 1E-4;
   }

   // ---- what is asked of the web -------------------------------------------

   @GameTest(m_177046_ = FLOOR)
   public static void theFishersWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
      Profession fisher = CruiseProfessions.FISHER.get();
      // The null test comes first in the condition, before the web's sizes are read.
      TalentWeb web = TalentWebs.get(fisher.getId());
      helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().size() == 4,
            "the Fisher's web: " + (web == null ? "none" : web.nodes().size() + " nodes"));

      // Every bonus a node gives is read by the code, and every bonus the code reads is given
      Set<String> given = new HashSet<>();
      JsonObject lang;
      // The English texts are read from the classpath as UTF-8, and the reader is closed by the
      // try.
      try (InputStreamReader reader = new InputStreamReader(CruiseMod.class.getResourceAsStream(
            "/assets/inocruise/lang/en_us.json"), StandardCharsets.UTF_8)) {
         lang = JsonParser.parseReader(reader).getAsJsonObject();
      }
      for (TalentNode node : web.nodes().values()) {
         // Several nodes may give one bonus. The set keeps the distinct bonuses for the comparison
         // with KEYS.
         given.add(node.bonus());
         helper.m_246336_(FisherTalents.KEYS.contains(node.bonus()),
               "the node " + node.id() + " gives '" + node.bonus() + "', which nothing reads");

         // Each node has a name and a description in the English texts
         String key = "talent.inocruise.fisher." + node.bonus();
         // Texts are keyed by bonus, not by node id, with the description under the same key plus
         // ".desc".
         helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
               "the node " + node.id() + " has no text: " + key);
         String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();

         // no colon, semicolon or dash in the texts
         helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
               "the text of " + key + " is not in the mod's plain style: " + text);

         // no small node carries a picture, and no big one is drawn without it
         helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
               "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
      }
      // Together with the check in the loop, this makes the given bonuses and KEYS equal both
      // ways.
      helper.m_246336_(given.equals(FisherTalents.KEYS),
            "the code reads bonuses no node gives: " + FisherTalents.KEYS + " against " + given);

      // Every node can be reached from the starts
      helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
            "some node cannot be reached from the middle: " + web.standing(web.nodes().keySet()));
      // The cut points are 10, 25 and 40. The checks just below test each one and the level
      // beneath it.
      helper.m_246336_(web.legacyFor(40).equals(Set.of("size_1", "whopper", "numbers_1", "good_waters", "second_1", "double_hook")),
            "a level 40 of before the web is given " + web.legacyFor(40));

      // A player from before the web is given his nodes by level: two at 10, four at 25, six at 40
      helper.m_246336_(web.legacyFor(9).isEmpty() && web.legacyFor(10).equals(Set.of("size_1", "whopper"))
                  && !web.legacyFor(24).contains("good_waters")
                  && web.legacyFor(25).equals(Set.of("size_1", "whopper", "numbers_1", "good_waters"))
                  && !web.legacyFor(39).contains("double_hook"),
            "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25) + ", 39 " + web.legacyFor(39));
      helper.m_177412_();
   }

   // ---- what the talents do ------------------------------------------------

   @GameTest(m_177046_ = FLOOR)
   public static void aFishersTalentsDoWhatTheirNodesSay(GameTestHelper helper) throws ReflectiveOperationException {
      Profession fisher = CruiseProfessions.FISHER.get();
      ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));

      // Without talents every bonus is neutral
      helper.m_246336_(near(FisherTalents.chance(player, 30), 1F) && FisherTalents.sizeBonus(player) == 0F
                  && FisherTalents.secondFish(player) == 0F && FisherTalents.depth(player, 20) == 20
                  && FisherTalents.wait(player) == 1F && FisherTalents.bait(player, 2400) == 2400
                  && FisherTalents.seaKings(player) == 1F && FisherTalents.xp(player) == 1F,
            "one with no talent has some of their bonuses");

      // A level 100 from before the web is given his legacy nodes once, however often it is settled
      AkumaProfessions.setLevel(player, fisher, 100);
      // Level 100 gives 20 points. The six legacy nodes use 6, leaving 14.
      AkumaTalents.settle(player);
      helper.m_246336_(AkumaTalents.taken(player, fisher).size() == 6 && AkumaTalents.pointsLeft(player, fisher) == 14,
            "a level 100 who meets the web has " + AkumaTalents.taken(player, fisher) + ", "
                  + AkumaTalents.pointsLeft(player, fisher) + " points left");
      // A second settle must not add the legacy nodes again.
      AkumaTalents.settle(player);
      helper.m_246336_(AkumaTalents.taken(player, fisher).size() == 6,
            "the points of before are placed twice");

      // The legacy nodes give their bonuses
      helper.m_246336_(near(FisherTalents.sizeBonus(player), 0.13) && near(FisherTalents.chance(player, 10), 1.24)
                  && near(FisherTalents.secondFish(player), 0.12),
            "the three perks of before give: bigger " + FisherTalents.sizeBonus(player) + ", bites "
                  + FisherTalents.chance(player, 10) + ", second " + FisherTalents.secondFish(player));

      // A node not linked to his is refused, and a node he already has as well
      helper.m_246336_(!AkumaTalents.take(player, fisher, "trophy_fish")
                  && !AkumaTalents.take(player, fisher, "sea_king_hunter")
                  && !AkumaTalents.take(player, fisher, "whopper"),
            "a node that is not linked to his, or that is his already, was taken");

      // The points he has left, and not one more
      String[] spent = {"deep_1", "long_line", "deep_2", "sea_king_1", "shore_1", "low_tide",
            "shore_2", "bait_1", "patient_angler", "size_3", "trophy_fish", "size_2",
            "catch_xp", "numbers_2"};
      // The 14 nodes spend the 14 points left exactly. Order matters, as each must link to a node
      // taken before. trophy_fish, refused above, is accepted here once its neighbour is taken.
      for (String node : spent) {
         helper.m_246336_(AkumaTalents.take(player, fisher, node), "the node " + node + " was refused to one with "
               + AkumaTalents.pointsLeft(player, fisher) + " points");
      }
      // 6 legacy plus 14 spent makes 20 taken, and any further node is refused.
      helper.m_246336_(AkumaTalents.pointsLeft(player, fisher) == 0
                  && !AkumaTalents.take(player, fisher, "sea_king_2"),
            "a node was taken with no point left");

      // Bites by depth, and Long Line counting the depth deeper than it is
      helper.m_246336_(near(FisherTalents.chance(player, 20), 1.38) && near(FisherTalents.chance(player, 7), 1.38)
                  && near(FisherTalents.chance(player, 8), 1.28) && near(FisherTalents.chance(player, 19), 1.28),
            "bites by depth: 7 " + FisherTalents.chance(player, 7) + ", 8 " + FisherTalents.chance(player, 8)
                  + ", 19 " + FisherTalents.chance(player, 19) + ", 20 " + FisherTalents.chance(player, 20));
      // 20 becomes 30, half again. 1 becomes 2, so even the shallowest block gains one.
      helper.m_246336_(FisherTalents.depth(player, 20) == 30 && FisherTalents.depth(player, 1) == 2,
            "Long Line makes 20 blocks count " + FisherTalents.depth(player, 20));

      // Sea Kings take 5 % more damage, and without Sea King Hunter they bite no more often
      helper.m_246336_(near(FisherTalents.seaKingDamage(player), 1.05) && FisherTalents.seaKings(player) == 1F,
            "Sea Kings: damage " + FisherTalents.seaKingDamage(player) + ", bites "
                  + FisherTalents.seaKings(player) + " without Sea King Hunter");

      // Low Tide, the wait, the XP and the size
      helper.m_246336_(near(FisherTalents.secondShellfish(player), 0.25) && near(FisherTalents.wait(player), 0.85)
                  && near(FisherTalents.xp(player), 1.05) && near(FisherTalents.sizeBonus(player), 0.19),
            "Low Tide " + FisherTalents.secondShellfish(player) + ", the wait " + FisherTalents.wait(player)
                  + ", XP " + FisherTalents.xp(player) + ", bigger " + FisherTalents.sizeBonus(player));

      // 300 waits for a bite drawn on one hook of his
      FishingHook hook = new FishingHook(player, helper.m_177100_(), 0, 0);
      // Found by name. If the name is not found, the lookup throws and the test fails.
      Field lured = FishingHook.class.getDeclaredField("f_37090_");
      Method catching = FishingHook.class.getDeclaredMethod("m_37145_", BlockPos.class);
      lured.setAccessible(true);
      catching.setAccessible(true);
      // Starting at the extremes lets the first draw set both.
      int least = Integer.MAX_VALUE;
      int most = 0;
      for (int i = 0; i < 300; i++) {
         // Put back to 0 before every call, so each call draws a new wait.
         lured.setInt(hook, 0);
         catching.invoke(hook, player.m_20183_());
         least = Math.min(least, lured.getInt(hook));
         most = Math.max(most, lured.getInt(hook));
      }
      hook.m_146870_();
      // 85 and 510 are 100 and 600 scaled by the wait of 0.85. The bounds below 100 and above 450
      // show that the range shrank and that 300 draws reached near its top.
      helper.m_246336_(least >= 85 && least < 100 && most <= 510 && most > 450,
            "300 waits for a bite on his line run from " + least + " to " + most + " ticks, 85 to 510 awaited");

      // A piece of bait lasts 2 760 ticks on his line, and 2 400 without talents
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.BAIT.get()));
      // 2 760 is 2 400 raised by 15 %.
      CruiseItems.BAIT.get().m_7203_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);
      // -1 marks that no effect was applied.
      int baited = player.m_21124_(CruiseEffects.BAITED.get()) == null ? -1
            : player.m_21124_(CruiseEffects.BAITED.get()).m_19557_();
      helper.m_246336_(baited == 2760,
            "a piece of bait lasts " + baited + " ticks on his line, 2 400 without talents");

      // Trophy Fish marks the biggest catches only
      FishingEntry clam = FishingTable.INSTANCE.find(CruiseItems.STRIPED_CLAM.get());
      ItemStack top = clam.createCatch(helper.m_177100_().f_46441_, 1F);
      // Copied before the trophy mark, so plain is the same clam unmarked.
      ItemStack plain = top.m_41777_();
      ItemStack small = clam.createCatch(helper.m_177100_().f_46441_, 0F);
      // Forced to the minimum size, so small is the smallest clam whatever was drawn.
      FishItem.setSize(small, clam.minSize());
      FisherTalents.trophy(player, clam, top);
      FisherTalents.trophy(player, clam, small);
      helper.m_246336_(FisherTalents.trophyFactor(top) == 1.25F && FisherTalents.trophyFactor(small) == 1F
                  && FisherTalents.trophyFactor(plain) == 1F,
            "trophies: the biggest " + FisherTalents.trophyFactor(top) + ", the smallest "
                  + FisherTalents.trophyFactor(small));

      // a trophy sells for a quarter more, give or take one for rounding
      helper.m_246336_(Math.abs(FishPrice.worth(top) - FishPrice.worth(plain) * 1.25) <= 1
                  && FishPrice.worth(top) > FishPrice.worth(plain),
            "a trophy clam is worth " + FishPrice.worth(top) + ", the same clam " + FishPrice.worth(plain));

      // the clam is tagged as shellfish, the bait is not
      helper.m_246336_(clam.item().m_204114_().m_203656_(FishingEvents.SHELLFISH)
                  && !CruiseItems.BAIT.get().m_204114_().m_203656_(FishingEvents.SHELLFISH),
            "the clam is no shellfish, or the bait is one");

      // the Chemist's recipe for the potion is loaded
      helper.m_246336_(helper.m_177100_().m_7465_()
                  .m_44043_(new ResourceLocation("inocruise", "chemistry/potion_of_second_thoughts"))
                  .isPresent(), "the Chemist has no recipe for the potion");

      // The points come back only for a potion carried, and only from a trade with points spent
      helper.m_246336_(SecondThoughtsPotionItem.giveBack(player, fisher.getId())
                  == SecondThoughtsPotionItem.Result.NO_POTION
                  && AkumaTalents.taken(player, fisher).size() == 20,
            "points came back to one who carries no potion");
      // Emptied first, so the counts below see exactly the two potions given.
      player.m_150109_().m_6211_();
      player.m_150109_().m_36054_(new ItemStack(CruiseItems.SECOND_THOUGHTS_POTION.get(), 2));
      // An unknown trade and a trade with no points spent must both leave the two potions
      // untouched.
      helper.m_246336_(SecondThoughtsPotionItem.giveBack(player,
                     new ResourceLocation("inocruise", "no_such_trade")) == SecondThoughtsPotionItem.Result.UNKNOWN
                  && SecondThoughtsPotionItem.giveBack(player, CruiseProfessions.COOK.getId())
                  == SecondThoughtsPotionItem.Result.NOTHING
                  && player.m_150109_().m_18947_(CruiseItems.SECOND_THOUGHTS_POTION.get()) == 2,
            "a potion was spent on a trade with nothing to give back");
      // Only a trade with points spent uses a potion, and exactly one.
      helper.m_246336_(SecondThoughtsPotionItem.giveBack(player, fisher.getId())
                  == SecondThoughtsPotionItem.Result.DONE
                  && player.m_150109_().m_18947_(CruiseItems.SECOND_THOUGHTS_POTION.get()) == 1,
            "the potion did not give the Fisher's points back for one potion");

      // After the potion nothing is left to reset, and the bonuses are gone
      helper.m_246336_(!AkumaTalents.reset(player, fisher) && AkumaTalents.pointsLeft(player, fisher) == 20
                  && FisherTalents.sizeBonus(player) == 0F && near(FisherTalents.chance(player, 30), 1F),
            "after the reset he has " + AkumaTalents.pointsLeft(player, fisher) + " points and bigger "
                  + FisherTalents.sizeBonus(player));
      // Even the biggest catch is not marked once the nodes are gone.
      ItemStack after = clam.createCatch(helper.m_177100_().f_46441_, 1F);
      FisherTalents.trophy(player, clam, after);
      helper.m_246336_(FisherTalents.trophyFactor(after) == 1F, "one without Trophy Fish lands a trophy");
      helper.m_177412_();
   }
}
