/*
 * Runs one game test that raises a player to Fisher level 100, takes the twelve talent nodes in
 * NODES, then checks that every ability in FisherAbilities.all() is unlocked and that ability
 * damage rises by 5 %. It equips four abilities in slots 0 to 3 and spawns two iron golems with no
 * goals. It then fires Hook Shot, Line Snare and Big Catch, and later Harpoon Throw, comparing
 * each health loss through about() with the library-scaled damage. The callbacks are nested, so
 * the pull is measured only after the seven scheduled ticks, and the reset runs only once the
 * harpoon has struck. The test ends by checking that the reset leaves no Fisher ability unlocked
 * or equipped, and by removing both golems.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.fishing.abilities.BigCatchAbility;
import com.garrezo.inocruise.fishing.abilities.FisherAbilities;
import com.garrezo.inocruise.fishing.abilities.HarpoonThrowAbility;
import com.garrezo.inocruise.fishing.abilities.HookShotAbility;
import com.garrezo.inocruise.fishing.abilities.LineSnareAbility;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * Game tests for the Fisher's abilities: they come with their talent nodes, deal their
 * damage to iron golems and leave with a reset.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class FisherAbilityGameTests {

   /**
    * Used only to log the hook's damage and the golem's distances when the pull is checked.
    */
   private static final Logger LOGGER = LogManager.getLogger();

   /**
    * Name of the structure template that every test here runs on.
    */
   private static final String FLOOR = "empty";

   private FisherAbilityGameTests() {
   }

   /** Whether {@code lost} is within a quarter of {@code real}. */
   private static boolean about(float lost, float real) {
      // Allows 25 % either way, so a variation in the damage dealt does not fail the test; for
      // example, about(9, 8) holds because 6 ≤ 9 ≤ 10, while about(11, 8) does not.
      return lost >= real * 0.75F && lost <= real * 1.25F;
   }

   @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
   public static void theFishersAbilitiesComeWithTheirNodes(GameTestHelper helper) {
      Profession fisher = CruiseProfessions.FISHER.get();
      ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
      AkumaProfessions.setLevel(player, fisher, 100);
      // Settling runs before the nodes are taken, so the level's points are in place; the second
      // test shows that a level 100 is left 14 points after six legacy nodes.
      AkumaTalents.settle(player);
      IAbilityData abilities = AbilityCapability.get(player).orElseThrow();

      // Checked before any node is taken, so the later unlock is shown to come from the node and
      // not from the level.
      helper.m_246336_(!abilities.hasUnlockedAbility(HookShotAbility.INSTANCE.get()),
            "Hook Shot is his before its node");
      // Taken in list order, because a node that is not linked to one already held is refused, so
      // reordering NODES can make a take fail.
      for (String node : NODES) {
         helper.m_246336_(AkumaTalents.take(player, fisher, node), "the node " + node + " was refused");
      }
      for (Supplier<? extends AbilityCore<?>> core : FisherAbilities.all()) {
         helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
               "the node of " + core.get().getId() + " is taken and the ability is not in his list");
      }

      // One Fighting Fisher node adds 5 %: 10 HP of an ability count as 10.5 before scaling
      helper.m_246336_(Math.abs(FisherAbilities.damage(player, 10F) - AkumaAbilityHelper.scaledDamage(10.5F)) < 1.0E-4,
            "10 HP of an ability become " + FisherAbilities.damage(player, 10F) + " with one Fighting Fisher node, "
            + AkumaAbilityHelper.scaledDamage(10.5F) + " awaited");

      IAbility hook = HookShotAbility.INSTANCE.get().createAbility();
      IAbility snare = LineSnareAbility.INSTANCE.get().createAbility();
      IAbility slam = BigCatchAbility.INSTANCE.get().createAbility();
      IAbility harpoon = HarpoonThrowAbility.INSTANCE.get().createAbility();
      abilities.setEquippedAbility(0, hook);
      abilities.setEquippedAbility(1, snare);
      abilities.setEquippedAbility(2, slam);
      abilities.setEquippedAbility(3, harpoon);

      IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(1, 2, 6));
      IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(3, 2, 6));
      // Every goal is removed from both goal sets of each golem with an always-true filter, so
      // their health and position change only through the abilities.
      for (IronGolem one : List.of(golem, beside)) {
         one.f_21345_.m_262460_(goal -> true);
         one.f_21346_.m_262460_(goal -> true);
      }
      // The abilities act on what the player looks at, so he aims at the centre of the golem's
      // bounding box; this is repeated before Line Snare and the harpoon because the pull moves
      // the golem.
      player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

      // The rod is a requirement of the hook only, as a harpoon is thrown without one
      helper.m_246336_(hook.canUse(player).isFail() && harpoon.canUse(player).isSuccess(),
            "without a rod: Hook Shot " + hook.canUse(player).isSuccess() + ", Harpoon Throw "
            + harpoon.canUse(player).isSuccess());
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
      // With a rod in hand and the golem in sight, all three rod abilities must pass canUse; the
      // failure message reports the reasons for the first two.
      helper.m_246336_(hook.canUse(player).isSuccess() && snare.canUse(player).isSuccess()
            && slam.canUse(player).isSuccess(),
            "with a rod and a golem in sight: Hook Shot " + hook.canUse(player).getMessage()
            + ", Line Snare " + snare.canUse(player).getMessage());
      // The ghast is constructed but never added to the level; it only gives tooBig() a large body
      // to contrast with the golem.
      helper.m_246336_(!HookShotAbility.tooBig(golem)
            && HookShotAbility.tooBig(new Ghast(EntityType.f_20453_, helper.m_177100_())),
            "a golem is too big to be pulled, or a ghast is not");

      // Hook Shot strikes the golem and then pulls it in over seven ticks
      float full = golem.m_21223_();
      // Recorded before the hook fires, so the check after eight ticks measures how far the pull
      // brought the golem.
      double far = golem.m_20270_(player);
      ((HookShotAbility) hook).onUseEvent(player, hook);
      // Every awaited loss is 1.05 times a round number: 8.4, 4.2, 21 and 18.9 for 8, 4, 20 and
      // 18. That is the 5 % of the one Fighting Fisher node; each is then scaled by the library.
      float hooked = full - golem.m_21223_();
      // 8 HP times 1.05 gives 8.4, which is then scaled by the library before the 25 % margin is
      // applied.
      helper.m_246336_(about(hooked, AkumaAbilityHelper.scaledDamage(8.4F)), "Hook Shot took " + hooked
            + " HP off a golem, " + AkumaAbilityHelper.scaledDamage(8.4F) + " awaited");
      // Schedules one hook.tick per tick for ticks 1 to 7; the pull advances only through these
      // calls.
      for (int tick = 1; tick <= 7; tick++) {
         helper.m_177306_(tick, () -> hook.tick(player));
      }
      helper.m_177306_(8L, () -> {
         double near = golem.m_20270_(player);
         LOGGER.info("[fisher-abilities] Hook Shot took {} HP; the golem was {} blocks away, {} eight ticks later",
               hooked, far, near);
         // The golem must end more than one block closer than it started.
         helper.m_246336_(near < far - 1D,
               "a hooked golem was " + far + " blocks away and is " + near + " eight ticks later");

         // Line Snare strikes and holds the golem in place for up to three seconds
         player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
         float before = golem.m_21223_();
         ((LineSnareAbility) snare).onUseEvent(player, snare);
         // Null if Line Snare gave no hold; the check below guards against that before reading the
         // duration.
         MobEffectInstance held = golem.m_21124_(ModEffects.MOVEMENT_BLOCKED.get());
         // The remaining hold must be 51 to 60 ticks, that is at most three seconds at 20 ticks a
         // second and not already mostly spent.
         helper.m_246336_(about(before - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(4.2F)) && held != null
                     && held.m_19557_() > 50 && held.m_19557_() <= 60,
               "Line Snare took " + (before - golem.m_21223_()) + " HP and holds for "
                     + (held == null ? "nothing" : held.m_19557_() + " ticks"));

         // Big Catch swings the golem: full damage to it, half to the one beside
         beside.m_6021_(golem.m_20185_() + 2D, golem.m_20186_(), golem.m_20189_());
         // Both health values are taken after Line Snare, so each Big Catch loss counts that swing
         // alone.
         float his = golem.m_21223_();
         float other = beside.m_21223_();
         ((BigCatchAbility) slam).onUseEvent(player, slam);
         // The swung golem takes 20 × 1.05 = 21 and the neighbour, two blocks away, half of that,
         // 10.5.
         helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(21F))
                     && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(10.5F)),
               "Big Catch took " + (his - golem.m_21223_()) + " HP off the golem swung and "
                     + (other - beside.m_21223_()) + " off the one beside, " + AkumaAbilityHelper.scaledDamage(21F)
                     + " and " + AkumaAbilityHelper.scaledDamage(10.5F) + " awaited");
      });

      // The harpoon is thrown where the player looks and has struck twelve ticks later
      helper.m_177306_(40L, () -> {
         player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
         float before = golem.m_21223_();
         ((HarpoonThrowAbility) harpoon).onUseEvent(player, harpoon);
         // The nested delay lets the thrown harpoon travel before its damage is read.
         helper.m_177306_(12L, () -> {
            // 18 × 1.05 = 18.9, checked with the same 25 % margin.
            helper.m_246336_(about(before - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(18.9F)),
                  "a harpoon took " + (before - golem.m_21223_()) + " HP off a golem " + golem.m_20270_(player)
                        + " blocks away, " + AkumaAbilityHelper.scaledDamage(18.9F) + " awaited");

            // A reset takes every ability off his list and off his bar
            helper.m_246336_(AkumaTalents.reset(player, fisher), "nothing to give back");
            for (Supplier<? extends AbilityCore<?>> core : FisherAbilities.all()) {
               // The four abilities were put on the bar by hand, so this also shows that the reset
               // clears equipped slots and not only the unlocked list.
               helper.m_246336_(!abilities.hasUnlockedAbility(core.get()) && !abilities.hasEquippedAbility(core.get()),
                     core.get().getId() + " is still his after the reset: in his list "
                           + abilities.hasUnlockedAbility(core.get()) + ", in his bar "
                           + abilities.hasEquippedAbility(core.get()));
            }

            // The golems are removed before the test is marked a success.
            golem.m_146870_();
            beside.m_146870_();
            helper.m_177412_();
         });
      });
   }

   /**
    * Twelve node ids; the list is read only when the test runs, after class initialisation, so its
    * place below the test method does no harm.
    */
   private static final List<String> NODES = List.of(
         "hook_shot", "size_2", "catch_xp", "size_3", "deep_1", "long_line", "shore_1", "low_tide",
         "line_snare", "harpoon_throw", "big_catch", "ability_1");
}
