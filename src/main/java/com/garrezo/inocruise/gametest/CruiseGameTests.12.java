package com.garrezo.inocruise.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.effects.AkumaEffectGroups;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.music.TuneEffect;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/**
 * With the prefix off, "empty" names the structure template directly rather than one under the
 * class name.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

  /** The Musician profession: its stand, scores, instruments, tunes, tiers and crew audience. */
  @GameTest(m_177046_ = "empty")
  public static void theMusicianPlaysForHisCrew(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    RegistryAccess registries = level.m_9598_();

    // 0. The Music Stand, its recipe type, its creative tab and the instruments are the Musician's.
    helper.m_246336_(CruiseBlocks.MUSIC_STAND.get().getProfession() == CruiseProfessions.MUSICIAN.get()
        && CruiseBlocks.MUSIC_STAND.get().getRecipeType() == CruiseRecipes.COMPOSING.get()
        && CruiseCreativeTabs.Category.of(CruiseBlocks.MUSIC_STAND.get().m_5456_()) == CruiseCreativeTabs.Category.MUSIC
        && CruiseCreativeTabs.Category.of(CruiseItems.VIOLIN.get()) == CruiseCreativeTabs.Category.MUSIC,
        "the Music Stand or the instruments are not the Musician's");
    helper.m_246336_(CruiseGameTests.class.getResource(
        "/assets/inocruise/textures/gui/profession/musician.png") != null,
        "the Musician has no icon");

    // 1. The score of each tune and each of its tiers must be composed at the
    //    right level, and each tune's effect must be in the music group so that
    //    two tunes do not stack.
    Map<Item, Integer> scores = new HashMap<>();
    Map<Item, Integer> instruments = new HashMap<>();
    for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
      if (recipe.m_6671_() == CruiseRecipes.COMPOSING.get()) {
        // Every recipe of the composing type is cast to ProfessionRecipe. A later recipe with the
        // same result overwrites the earlier level.
        scores.put(recipe.m_8043_(registries).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
      } else if (recipe instanceof ProfessionRecipe makes
          && recipe.m_8043_(registries).m_41720_() instanceof InstrumentItem) {
        instruments.put(recipe.m_8043_(registries).m_41720_(), makes.getLevel());
      }
    }
    for (Tune tune : Tune.values()) {
      ScoreItem score = CruiseItems.SCORES.get(tune).get();
      // Comparing through Integer.valueOf keeps a score with no composing recipe, whose lookup is
      // null, an assertion failure rather than a NullPointerException.
      helper.m_246336_(Integer.valueOf(tune.level()).equals(scores.get(score))
          && score.tune() == tune,
          tune + "'s score is not written at its level " + tune.level()
              + ": " + scores.get(score));
      for (int tier = 1; tier <= tune.tiers(); tier++) {
        // level(tier) steps thirty levels per tier, capped at 100: Swift Shanty II is 31 and III
        // is 61, and Hymn of Resolve II is 80 and III is 100.
        ScoreItem rewritten = CruiseItems.score(tune, tier);
        helper.m_246336_(rewritten.tier() == tier && Integer.valueOf(tune.level(tier)).equals(scores.get(rewritten)),
            tune + "'s tier " + tier + " score is not written at level " + tune.level(tier)
                + ": " + scores.get(rewritten));
      }
      helper.m_246336_(AkumaEffectGroups.isIn(tune.effect(), CruiseEffects.MUSIC),
          tune + " is not one of the music group: two tunes would stack");
    }

    // 2. Nine instruments, three makes of each; every make comes 20 levels after
    //    the one before it, reaches further, lasts longer and is built from it.
    helper.m_246336_(instruments.size() == 9
        && Integer.valueOf(6).equals(instruments.get(CruiseItems.BAMBOO_FLUTE.get()))
        && Integer.valueOf(38).equals(instruments.get(CruiseItems.GUITAR.get()))
        && CruiseItems.GUITAR.get().betterThan(CruiseItems.VIOLIN.get())
        && CruiseItems.VIOLIN.get().betterThan(CruiseItems.BAMBOO_FLUTE.get()),
        "the instruments are not the Inventor's, or not in order: " + instruments);
    List<List<InstrumentItem>> lines = List.of(
        List.of(CruiseItems.BAMBOO_FLUTE.get(), CruiseItems.FINE_BAMBOO_FLUTE.get(),
            CruiseItems.MASTERS_BAMBOO_FLUTE.get()),
        List.of(CruiseItems.VIOLIN.get(), CruiseItems.FINE_VIOLIN.get(), CruiseItems.MASTERS_VIOLIN.get()),
        List.of(CruiseItems.GUITAR.get(), CruiseItems.FINE_GUITAR.get(), CruiseItems.MASTERS_GUITAR.get()));
    Set<Integer> indices = new HashSet<>();
    for (List<InstrumentItem> line : lines) {
      for (int k = 0; k < line.size(); k++) {
        InstrumentItem made = line.get(k);
        indices.add(made.modelIndex());
        helper.m_246336_(made.make().ordinal() == k && made.style() == line.get(0).style(),
            made + " is not the " + k + "th make of its instrument");
        if (k != 0) {
          InstrumentItem from = line.get(k - 1);
          // Each make must sit exactly 20 levels above the one before it. With the flute at 6 and
          // the guitar at 38, the fine and master makes must be 26 and 46, and 58 and 78.
          helper.m_246336_(made.radius() > from.radius() && made.minutes() > from.minutes()
              && Integer.valueOf(instruments.get(from).intValue() + 20).equals(instruments.get(made)),
              made + " is not 20 levels after, further and longer than " + from + ": " + instruments);
          // Takes the first recipe in manager order whose result is this make. If there is none,
          // orElseThrow errors the test.
          Recipe<?> recipe = level.m_7465_().m_44051_().stream()
              .filter(r -> r.m_8043_(registries).m_150930_(made)).findFirst().orElseThrow();
          // Passes if any ingredient accepts a single stack of the previous make.
          helper.m_246336_(recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(from))),
              made + " is not built from " + from);
        }
      }
    }
    // Set equality needs nine distinct indices from 1 to 9; any repeat shrinks the set and fails.
    helper.m_246336_(indices.equals(Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9)),
        "the nine instruments' models collide: " + indices);
    // While being played, a score's model shows the instrument it is played on.
    try (InputStream model = CruiseGameTests.class.getResourceAsStream(
        "/assets/inocruise/models/item/battle_march_score_iii.json")) {
      // The playing models follow instrument order, so the master guitar is last at index 8,
      // followed by the empty model at 9.
      JsonArray overrides = GsonHelper.m_13859_(new InputStreamReader(model, StandardCharsets.UTF_8))
          .getAsJsonArray("overrides");
      int shown = overrides.size();
      helper.m_246336_(shown == 10
          && overrides.get(8).getAsJsonObject().get("model").getAsString()
              .equals("inocruise:item/score_playing_masters_guitar")
          && overrides.get(9).getAsJsonObject().get("model").getAsString().equals("inocruise:item/score_empty"),
          "a score does not show the nine instruments while played: " + overrides);
    } catch (IOException cause) {
      throw new IllegalStateException(cause);
    }

    // 3. A Musician without an instrument cannot play.
    IntFunction<ServerPlayer> wielding = lvl -> {
      ServerPlayer player = player(helper);
      if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
        AkumaProfessions.choose(player, CruiseProfessions.MUSICIAN.get());
      }
      AkumaProfessions.setLevel(player, CruiseProfessions.MUSICIAN.get(), lvl);
      return player;
    };
    ServerPlayer musician = wielding.apply(5);
    helper.m_246336_(Music.refusal(musician, Tune.SWIFT_SHANTY) != null,
        "a Musician played with no instrument");

    // 4. With a flute, a level 5 Musician plays the Swift Shanty but not the Battle March.
    musician.m_150109_().m_36054_(new ItemStack(CruiseItems.BAMBOO_FLUTE.get()));
    helper.m_246336_(Music.refusal(musician, Tune.SWIFT_SHANTY) == null
        && Music.refusal(musician, Tune.BATTLE_MARCH) != null,
        "a level 5 Musician with a flute cannot play the Swift Shanty, or can play the Battle March");
    // Moves the held slot off the first slot, where the flute landed, so the score put into the
    // main hand next does not replace the flute.
    musician.m_150109_().f_35977_ = 5;

    // 5. A score being played says which instrument it is played on, and forgets
    //    it once let go.
    musician.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get()));
    musician.m_21205_()
        .m_41682_(level, musician, InteractionHand.MAIN_HAND);
    // The held stack is read again after use, since use may replace it.
    ItemStack playing = musician.m_21205_();
    helper.m_246336_(musician.m_6117_() && ScoreItem.playingOn(playing) == CruiseItems.BAMBOO_FLUTE.get(),
        "a score being played does not say it is played on the flute");
    musician.m_21253_();
    // After release the stack must carry no tag at all, not just an empty playing entry.
    helper.m_246336_(ScoreItem.playingOn(playing) == null && !playing.m_41782_(),
        "a score let go still says it is being played");
    // Empties the hand so the score is not left held into step 6.
    musician.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

    // 6. A tune played buffs him, pays XP, uses up one score and wears the instrument.
    ItemStack scoreInHand = new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get(), 2);
    long before = AkumaProfessions.getXp(musician, CruiseProfessions.MUSICIAN.get());
    List<ServerPlayer> heard = Music.perform(musician, Tune.SWIFT_SHANTY, scoreInHand);
    ItemStack played = Music.instrument(musician);
    AttributeInstance movement = musician.m_21051_(Attributes.f_22279_);
    // 24000 ticks is the flute's 20 minutes at 20 ticks a second. The stack of 2 scores must drop
    // to 1, and the new flute must take one point of damage. With no one else around, he alone
    // hears.
    helper.m_246336_(heard.size() == 1
        && musician.m_21023_(CruiseEffects.SWIFT_SHANTY.get())
        && musician.m_21124_(CruiseEffects.SWIFT_SHANTY.get()).m_19557_() == 24000
        && movement.m_22135_() > movement.m_22115_()
        && AkumaProfessions.getXp(musician, CruiseProfessions.MUSICIAN.get()) - before
            == Music.xp(Tune.SWIFT_SHANTY, 0)
        && scoreInHand.m_41613_() == 1
        && played.m_41773_() == 1,
        "a tune played did not buff him for the flute's 20 minutes, pay its XP, use up the score and wear the flute");

    // 7. A level 50 Musician picks his best instrument and plays it 55 % further and longer.
    ServerPlayer maestro = wielding.apply(50);
    AkumaTalents.settle(maestro);
    maestro.m_150109_().m_36054_(new ItemStack(CruiseItems.GUITAR.get()));
    maestro.m_150109_().m_36054_(new ItemStack(CruiseItems.VIOLIN.get()));
    // 55800 ticks is 36000 × 1.55, or 46.5 minutes at 20 ticks a second.
    helper.m_246336_(Music.instrument(maestro).m_150930_(CruiseItems.GUITAR.get())
        && Music.radius(maestro, CruiseItems.GUITAR.get()) == 25
        && Music.ticks(maestro, CruiseItems.GUITAR.get()) == 55800,
        "a level 50 Musician does not play his guitar, 55 % further and longer: "
            + Music.radius(maestro, CruiseItems.GUITAR.get()) + " blocks, "
            + Music.ticks(maestro, CruiseItems.GUITAR.get()) + " ticks");

    // 8. The Sea Shanty speeds up swimming; the Heartening Ballad gives absorption.
    Music.perform(maestro, Tune.SEA_SHANTY, new ItemStack(CruiseItems.SCORES.get(Tune.SEA_SHANTY).get()));
    AttributeInstance swimming = maestro.m_21051_(ForgeMod.SWIM_SPEED.get());
    helper.m_246336_(swimming.m_22111_(TuneEffect.Swimming.MODIFIER) != null
        && swimming.m_22135_() > swimming.m_22115_(), "the Sea Shanty did not make him swim faster");
    Music.perform(maestro, Tune.HEARTENING_BALLAD,
        new ItemStack(CruiseItems.SCORES.get(Tune.HEARTENING_BALLAD).get()));
    helper.m_246336_(Math.abs(maestro.m_6103_()
            - maestro.m_21233_() * TuneEffect.Heartening.share(0)) < 0.01F,
        "the Heartening Ballad gave " + maestro.m_6103_()
            + " absorption, not a fifth of his health");

    // 9. Tiers come thirty levels apart, capped at 100; the tooltip shows each
    //    tier's numbers, and the bonuses scale by tier.
    helper.m_246336_(Tune.SWIFT_SHANTY.level(2) == 31 && Tune.SWIFT_SHANTY.level(3) == 61
        && Tune.HYMN_OF_RESOLVE.level(2) == 80 && Tune.HYMN_OF_RESOLVE.level(3) == 100,
        "the tiers are not thirty levels apart, capped at 100");
    // Tooltip values are strings, one per number the tune shows; the Iron Chorus shows two.
    helper.m_246336_(Arrays.equals(Tune.SWIFT_SHANTY.shown(1), new Object[] { "5" })
        && Arrays.equals(Tune.SWIFT_SHANTY.shown(3), new Object[] { "20" })
        && Arrays.equals(Tune.LULLABY_OF_MENDING.shown(1), new Object[] { "12" })
        && Arrays.equals(Tune.IRON_CHORUS.shown(1), new Object[] { "1.5", "0.5" })
        && Arrays.equals(Tune.HEARTENING_BALLAD.shown(3), new Object[] { "40" }),
        "a score's tooltip does not give its tier's numbers");
    helper.m_246336_(Math.abs(CruiseEffects.CRAFTSMANS_SONG.get().getBonus(2) - 0.20D) < 1.0E-9
        && Math.abs(CruiseEffects.HYMN_OF_RESOLVE.get().getBonus(0) - 0.05D) < 1.0E-9,
        "the Craftsman's Song or the Hymn is not x0.5 / x2 by tier");

    // 10. A tier beyond his level is refused; the Swift Shanty is +5% at tier I
    //     and +20% at tier III, and the Heartening Ballad's absorption goes when
    //     its effect ends.
    ServerPlayer journeyman = wielding.apply(40);
    journeyman.m_150109_().m_36054_(new ItemStack(CruiseItems.BAMBOO_FLUTE.get()));
    helper.m_246336_(Music.refusal(journeyman, Tune.SWIFT_SHANTY, 2) == null
        && Music.refusal(journeyman, Tune.SWIFT_SHANTY, 3) != null,
        "a level 40 Musician cannot play Swift Shanty II, or can play III");
    // This is the ratio of current to base speed, so 1.05 means +5%.
    double novicePace = movement.m_22135_() / movement.m_22115_();
    ServerPlayer veteran = wielding.apply(100);
    veteran.m_150109_().m_36054_(new ItemStack(CruiseItems.GUITAR.get()));
    Music.perform(veteran, Tune.SWIFT_SHANTY, new ItemStack(CruiseItems.score(Tune.SWIFT_SHANTY, 3)));
    AttributeInstance boosted = veteran.m_21051_(Attributes.f_22279_);
    // The effect's amplifier is the tier minus one, so tier III shows as 2.
    helper.m_246336_(veteran.m_21124_(CruiseEffects.SWIFT_SHANTY.get()).m_19564_() == 2
        && Math.abs(novicePace - 1.05D) < 1.0E-6D
        && Math.abs(boosted.m_22135_() / boosted.m_22115_() - 1.2D) < 1.0E-6D,
        "the Swift Shanty is not +5% at tier I and +20% at III: "
            + novicePace + ", " + boosted.m_22135_() / boosted.m_22115_());
    Music.perform(veteran, Tune.HEARTENING_BALLAD, new ItemStack(CruiseItems.score(Tune.HEARTENING_BALLAD, 3)));
    float absorbed = veteran.m_6103_();
    veteran.m_21195_(CruiseEffects.HEARTENING_BALLAD.get());
    // Tier III gives 0.4 of max health, 8 of 20, and removing the effect must bring absorption
    // back to exactly zero.
    helper.m_246336_(Math.abs(absorbed - veteran.m_21233_() * 0.4F) < 0.01F
        && veteran.m_6103_() == 0.0F,
        "the Heartening Ballad III gave " + absorbed
            + " absorption, or did not take it back when it ended");

    // 11. Only his crew hears him.
    ServerPlayer shipmate = player(helper);
    ServerPlayer other = player(helper);
    FactionsWorldData data = FactionsWorldData.get();
    Crew crew = new Crew("Cruise Test Crew", maestro);
    // Adds the captain only if the constructor did not, so he is never listed twice.
    if (!crew.hasMember(maestro.m_20148_())) {
      crew.addMember(maestro.m_20148_(), "master", true);
    }
    crew.addMember(shipmate.m_20148_(), "mate");
    data.addCrew(crew);
    // The crew goes into world-level faction data that outlives this test, so it is removed in
    // finally even when an assertion throws.
    try {
      List<ServerPlayer> heeding = Music.audience(maestro, List.of(maestro, shipmate, other),
          Music::sameCrew);
      // List equality is order-sensitive: the audience must keep the candidates' order and drop
      // the outsider.
      helper.m_246336_(heeding.equals(List.of(maestro, shipmate)),
          "the audience was " + heeding.size() + ", not him and his mate");

      // 12. The XP paid for a crowd is capped.
      helper.m_246336_(Music.xp(Tune.HYMN_OF_RESOLVE, 20) == 140L,
          "a crowd paid more than its cap");
    } finally {
      data.removeCrew(crew);
    }

    // Marks success. Every check above throws on failure, so this is reached only when all pass.
    helper.m_177412_();
  }
  /** Checks that the base mod's trader screen still has what the Fishmonger's
   *  Sell hook relies on, and that the hook and Cruise's network are set up. */
  @GameTest(m_177046_ = "empty")
  public static void theFishmongersSellButtonStillHasSomethingToHookInto(GameTestHelper helper) {
    // 1. The base mod's trader screen still has the members the hook uses, and
    //    the hook names mouseClicked in both the dev and the released names.
    String screen = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen".replace('.', '/');
    helper.m_246336_(references(screen, "switchToState") && references(screen, "trader"),
        "the base mod's trader screen has no switchToState or no trader field any more");
    // The "$" gives the nested class's binary name, and dots become slashes for the internal form.
    String states = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen$TradeState".replace('.', '/');
    helper.m_246336_(references(states, "Buy"),
        "the base mod's trader screen has no Sell state any more");
    helper.m_246336_(references(screen, "mouseClicked"),
        "the base mod's trader screen no longer overrides mouseClicked");
    String mixin = "com/garrezo/inocruise/mixins/TraderScreenMixin";
    helper.m_246336_(references(mixin, "mouseClicked") && references(mixin, "m_6375_"),
        "the Fishmonger's click hook does not name mouseClicked in both the dev "
            + "and the released names, so the base mod's greeting would send Sell "
            + "to its shop");

    // 2. The base mod's Sell button asks for the Buy state, which the hook waits
    //    for, and its Buy button asks for another one.
    String sells = stateAskedForBy("GUI_SELL");
    String buys = stateAskedForBy("GUI_BUY");
    helper.m_246336_("Buy".equals(sells),
        "the base mod's Sell button asks for the state " + sells
            + ", but the Fishmonger's hook waits for Buy");
    helper.m_246336_(buys != null && !"Buy".equals(buys),
        "the base mod's Buy button asks for " + buys
            + ", the state the Fishmonger's Sell hook takes over");

    // 3. The hook is listed among Cruise's client mixins.
    JsonObject config;
    try (InputStream stream = CruiseGameTests.class.getResourceAsStream("/mixins.inocruise.json")) {
      // RuntimeException is caught too. A missing file gives a null stream, on which the reader
      // throws NullPointerException, and bad JSON throws from the parser. Both become a test
      // failure naming the file.
      config = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException | RuntimeException cause) {
      throw new GameTestAssertException("mixins.inocruise.json: " + cause);
    }
    // Matched as text within the client array's JSON, so a package-qualified entry also counts.
    helper.m_246336_(config.getAsJsonArray("client").toString().contains("TraderScreenMixin"),
        "TraderScreenMixin is not listed, so the Fishmonger's Sell stays the base mod's");

    // 4. Cruise's network, which carries the Sell button's packet, is registered.
    helper.m_246336_(references("com/garrezo/inocruise/CruiseMod", "CruiseNetwork"),
        "Cruise's network is never registered, so the Sell button's packet goes nowhere");
    // Reached only when every check above has passed.
    helper.m_177412_();
  }
}
