package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.hunting.abilities.HornetSwarmAbility;
import com.garrezo.inocruise.hunting.abilities.HunterAbilities;
import com.garrezo.inocruise.hunting.abilities.HuntersMarkAbility;
import com.garrezo.inocruise.hunting.abilities.NetThrowAbility;
import com.garrezo.inocruise.hunting.abilities.SnapTrapAbility;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * The Hunter's four techniques, unlocked by their nodes of the talent web: the damage bonus,
 * the net, the traps that lie in wait, the mark that belongs to him alone, and the swarm.
 * Not the animations.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class HunterAbilityGameTests {

    /**
     * The template name every test in this class is built on.
     */
    private static final String FLOOR = "empty";

    private HunterAbilityGameTests() {}

    /** Within a quarter of the awaited value either way. */
    private static boolean about(float got, float awaited) {
        // Inclusive bounds. For 4.4 awaited, anything from 3.3 to 5.5 passes.
        return got >= awaited * 0.75F && got <= awaited * 1.25F;
    }

    /** Each technique comes only with the node that unlocks it and goes with the reset; the net,
     *  the trap, the mark and the swarm do what they promise. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void theHuntersAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        var hunter = CruiseProfessions.HUNTER.get();
        // The steps further down need him standing at (1, 2, 1), facing golems placed along z = 6.
        var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        // A second player, used only as the other striker and as the one the mark must not belong
        // to.
        var neighbour = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // The level is set and settled before any node is taken.
        AkumaProfessions.setLevel(player, hunter, 100);
        AkumaTalents.settle(player);
        // The test fails here at once if the player carries no ability data.
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();

        // One with no node yet has none of them.
        helper.m_246336_(!abilities.hasUnlockedAbility(NetThrowAbility.INSTANCE.get()),
                "Net Throw is his before its node");

        // The talent web opens them one by one.
        for (String node : new String[] {"ability_1", "net_throw", "hold_1", "snap_trap",
                "ability_2", "hunters_mark", "mark_1", "hornet_swarm"}) {
            // Order matters: each node is taken only after the one that links to it, so swapping
            // entries makes a take refused.
            helper.m_246336_(AkumaTalents.take(player, hunter, node), "the node " + node + " was refused");
        }
        // Every core must be unlocked by the eight nodes above, so a new core needs its node added
        // to that list.
        for (var core : HunterAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }

        // Two Fighting Hunter nodes: damage grows by a tenth.
        helper.m_246336_(Math.abs(HunterAbilities.damage(player, 10.0F) - AkumaAbilityHelper.scaledDamage(11.0F)) < 1.0E-4,
                "10 HP of an ability become " + HunterAbilities.damage(player, 10.0F)
                        + " with two Fighting Hunter nodes");

        IAbility netAbility = NetThrowAbility.INSTANCE.get().createAbility();
        IAbility trapAbility = SnapTrapAbility.INSTANCE.get().createAbility();
        IAbility markAbility = HuntersMarkAbility.INSTANCE.get().createAbility();
        IAbility swarmAbility = HornetSwarmAbility.INSTANCE.get().createAbility();
        // The instances kept here are the ones cast and ticked below. A fresh instance from the
        // ability would not share their state.
        abilities.setEquippedAbility(0, netAbility);
        abilities.setEquippedAbility(1, trapAbility);
        abilities.setEquippedAbility(2, markAbility);
        abilities.setEquippedAbility(3, swarmAbility);
        // The target is straight ahead of him and the bystander two blocks to its side, close
        // enough for the net's slow to reach it.
        IronGolem target = helper.m_177176_(EntityType.f_20460_, new BlockPos(1, 2, 6));
        IronGolem bystander = helper.m_177176_(EntityType.f_20460_, new BlockPos(3, 2, 6));
        target.m_21557_(true);
        bystander.m_21557_(true);

        // The swarm is ticked by hand each game tick once it has been cast.
        boolean[] swarming = {false};
        // One-element arrays because lambdas may capture only effectively final locals. The later
        // steps write through them.
        float[] droneStart = {0};
        // 128 steps, from 18 to 145 inclusive. They do nothing until the step at 16 sets
        // swarming[0].
        for (int t = 18; t <= 145; t++) {
            helper.m_177306_(t, () -> { if (swarming[0]) swarmAbility.tick(player); });
        }

        // After the swarm has run, its damage is counted and the reset takes every technique back.
        helper.m_177306_(155, () -> {
            // Measured from droneStart, taken just before the cast, so the net, trap and blow
            // damage earlier is not counted. 19.8, scaled by the library, awaited: at a scale of 1 it
            // passes from 14.85 to 24.75.
            float damage = droneStart[0] - target.m_21223_();
            helper.m_246336_(about(damage, AkumaAbilityHelper.scaledDamage(19.8F)),
                    "the swarm took " + damage + " HP in 6 seconds, "
                            + AkumaAbilityHelper.scaledDamage(19.8F) + " awaited");

            // Runs after the swarm so the reset also has to take back an ability that has been
            // cast.
            helper.m_246336_(AkumaTalents.reset(player, hunter), "nothing to give back");
            for (var core : HunterAbilities.all()) {
                helper.m_246336_(!abilities.hasUnlockedAbility(core.get()) && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }

            target.m_146870_();
            bystander.m_146870_();
            helper.m_177412_();
        });

        // Without a net in hand Net Throw cannot be used; Snap Trap can.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20191_().m_82399_());
        // The calls repeated in the message only build its text.
        helper.m_246336_(netAbility.canUse(player).isFail() && trapAbility.canUse(player).isSuccess(),
                "without a net: Net Throw " + netAbility.canUse(player).isSuccess()
                        + ", Snap Trap " + trapAbility.canUse(player).isSuccess());
        // The net must be in the main hand before Net Throw is cast below.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.BUG_CATCHER_NET.get()));
        helper.m_246336_(netAbility.canUse(player).isSuccess(), "with a net in hand Net Throw is refused");

        // The net hurts and holds the one he looks at, and slows the one beside it.
        float full = target.m_21223_();
        // Filled by the step at 10 and read by the step at 16.
        float[] played = {0};
        // The count of traps lying in wait before Snap Trap, set at 10 and read at 16.
        int[] lain = {0};
        ((NetThrowAbility) netAbility).onUseEvent(player, netAbility);
        helper.m_177306_(10, () -> {
            MobEffectInstance hold = target.m_21124_(ModEffects.MOVEMENT_BLOCKED.get());
            // The lower bound leaves slack for ticks already spent. The hold must be between 51
            // and 66 ticks.
            helper.m_246336_(about(full - target.m_21223_(), AkumaAbilityHelper.scaledDamage(4.4F)) && hold != null
                            && hold.m_19557_() > 50 && hold.m_19557_() <= 66,
                    "a thrown net took " + (full - target.m_21223_()) + " HP and holds for "
                            + (hold == null ? "nothing" : hold.m_19557_() + " ticks") + ", 66 at most awaited");
            // The bystander must be slowed but not held, so the hold falls on the one he looks at
            // alone.
            helper.m_246336_(bystander.m_21023_(MobEffects.f_19597_)
                            && !bystander.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()),
                    "the golem beside is not slowed, or is held too");

            // A hold on a player is shortened; a mark lasts a tenth longer.
            helper.m_246336_(HunterAbilities.hold(player, player, 60) == 33
                            && HunterAbilities.markTicks(player, 400) == 440,
                    "a hold on a player lasts " + HunterAbilities.hold(player, player, 60)
                            + " ticks, a mark " + HunterAbilities.markTicks(player, 400));

            // Snap Trap lays one more trap in wait; the golem is freed and brought onto it.
            int lying = HunterAbilities.traps();
            lain[0] = lying;
            ((SnapTrapAbility) trapAbility).onUseEvent(player, trapAbility);
            // Compared with the count before rather than with 1, since traps() takes no player.
            helper.m_246336_(HunterAbilities.traps() == lying + 1, "no trap lies in wait after Snap Trap");
            target.m_21219_();
            // Recorded after the net's hold is gone and before the golem is moved, so only the
            // trap's damage is counted at 16.
            played[0] = target.m_21223_();
            target.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        });

        // The golem has come onto the trap.
        helper.m_177306_(16, () -> {
            float alone = played[0];

            MobEffectInstance hold = target.m_21124_(ModEffects.MOVEMENT_BLOCKED.get());
            // 13.2, scaled by the library, awaited (from 9.9 to 16.5 at a scale of 1), with a hold between
            // 71 and 88 ticks.
            helper.m_246336_(about(alone - target.m_21223_(), AkumaAbilityHelper.scaledDamage(13.2F)) && hold != null
                            && hold.m_19557_() > 70 && hold.m_19557_() <= 88,
                    "the trap took " + (alone - target.m_21223_()) + " HP off the golem that came on it "
                            + "and holds for " + (hold == null ? "nothing" : hold.m_19557_() + " ticks"));
            // A trap that has sprung is gone.
            helper.m_246336_(HunterAbilities.traps() == lain[0],
                    HunterAbilities.traps() + " traps lie in wait after the one laid sprang");
            // Moved off the trap's spot before the mark and the blows.
            target.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 5.0D);

            // Hunter's Mark marks the one he looked at, as his alone, and makes it glow.
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20191_().m_82399_());
            ((HuntersMarkAbility) markAbility).onUseEvent(player, markAbility);
            // This checks both sides of "his alone": the neighbour does not share the mark, and
            // the bystander is not marked.
            helper.m_246336_(HunterAbilities.marked(player, target)
                            && !HunterAbilities.marked(neighbour, target)
                            && !HunterAbilities.marked(player, bystander)
                            && target.m_21023_(MobEffects.f_19619_),
                    "the golem he looked at is not marked as his, or another is");

            // A blow on the marked golem hits harder from him than from another; the invulnerability
            // ticks are cleared so each blow lands.
            float begin = target.m_21223_();
            // The invulnerability ticks are cleared before each blow, or the second one would be
            // absorbed.
            target.f_19802_ = 0;
            target.m_6469_(helper.m_177100_().m_269111_().m_269075_(player), 10.0F);
            float dealt = begin - target.m_21223_();
            target.f_19802_ = 0;
            target.m_6469_(helper.m_177100_().m_269111_().m_269075_(neighbour), 10.0F);
            // begin - dealt is the health after his blow, so this is the neighbour's blow alone.
            float others = begin - dealt - target.m_21223_();
            // With the mark, his 10 must land as 11.5 and the neighbour's as exactly 10, each
            // within 0.01.
            helper.m_246336_(Math.abs(dealt - 11.5F) < 0.01F && Math.abs(others - 10.0F) < 0.01F,
                    "a blow of 10 on the marked golem takes " + dealt + " from him and " + others + " from another");

            // Cleared again so the swarm's first hit is not absorbed and droneStart is a true
            // baseline.
            target.f_19802_ = 0;
            droneStart[0] = target.m_21223_();

            ((HornetSwarmAbility) swarmAbility).onUseEvent(player, swarmAbility);
            swarming[0] = true;
        });
    }
}
