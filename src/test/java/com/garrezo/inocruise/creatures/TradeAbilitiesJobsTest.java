// Jobs of the Fisher's, Farmer's, Lumberjack's and Hunter's abilities: each asks for its trade's tool, the aimed ones for a creature in sight, and hurts the one in sight; Net Throw throws a net; Hunter's Mark makes its hunter's blows 15 % harder.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.entities.ThrownNetProjectile;
import com.garrezo.inocruise.farming.abilities.ReapAbility;
import com.garrezo.inocruise.farming.abilities.TimberAbility;
import com.garrezo.inocruise.fishing.abilities.LineSnareAbility;
import com.garrezo.inocruise.hunting.abilities.HuntersMarkAbility;
import com.garrezo.inocruise.hunting.abilities.NetThrowAbility;
import com.garrezo.inocruise.init.CruiseItems;
import java.util.function.Supplier;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

class TradeAbilitiesJobsTest {
    /** Used empty-handed, then with the tool and nothing in sight (when it looks for a target first), then at a zombie 3 blocks ahead; true when the zombie was hurt. */
    private static boolean strike(int x, Supplier<? extends AbilityCore<? extends Ability>> core, Item tool, String needs, boolean sighted) {
        // The order matters: the ability is used first with an empty hand to get its tool message,
        // then with the tool (and, when sighted, with nothing in sight yet), and only then is the
        // zombie put in front.
        BlockPos at = Creatures.stand(x);
        Ability ability = core.get().createAbility();
        // Creatures.key turns the use result's message into its key, to compare with needs.
        assertEquals(needs, Creatures.key(ability.use(PLAYER).getMessage()), core.get() + " without its tool");
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tool));
        if (sighted) assertEquals("ability.inocruise.needs_target", Creatures.key(ability.use(PLAYER).getMessage()), core.get() + " with nothing in sight");

        Zombie zombie = zombie(at.m_7918_(0, 0, 3));
        PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
        float health = zombie.m_21223_();
        assertTrue(ability.use(PLAYER).isSuccess(), core.get() + " at a zombie in sight failed");
        // The ability's success alone is not enough; the zombie's health must have dropped.
        return zombie.m_21223_() < health;
    }

    @Test
    void lineSnareReapAndTimberAskForTheirToolAndHurtTheCreatureInSight() {
        // Each strike stands at its own x (360, 380, 400), so zombies left from one call do not
        // stand in front of the next. Reap passes false and skips the nothing-in-sight check.
        assertTrue(strike(360, LineSnareAbility.INSTANCE, Items.f_42523_, "ability.inocruise.needs_rod", true), "the line snare missed");
        assertTrue(strike(380, ReapAbility.INSTANCE, Items.f_42387_, "ability.inocruise.needs_hoe", false), "the reap missed");
        assertTrue(strike(400, TimberAbility.INSTANCE, Items.f_42386_, "ability.inocruise.needs_axe", true), "the timber missed");
    }

    @Test
    void netThrowAsksForABugNetAndThrowsANet() {
        Creatures.stand(420);
        Ability ability = NetThrowAbility.INSTANCE.get().createAbility();
        assertEquals("ability.inocruise.needs_net", Creatures.key(ability.use(PLAYER).getMessage()));
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.BUG_CATCHER_NET.get()));
        assertTrue(ability.use(PLAYER).isSuccess());
        // Exactly one net must be found within 4 of the player.
        assertEquals(1, LEVEL.m_45976_(ThrownNetProjectile.class, PLAYER.m_20191_().m_82400_(4)).size(), "no net was thrown");
    }

    @Test
    void theHuntersBlowsOnHisMarkAreHarder() {
        BlockPos at = Creatures.stand(480);
        // Two zombies are made, and only the first is looked at before the mark is set, so only it
        // should be marked.
        Zombie marked = zombie(at.m_7918_(0, 0, 3)), plain = zombie(at.m_7918_(3, 0, 0));
        PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, marked.m_20191_().m_82399_());
        assertTrue(HuntersMarkAbility.INSTANCE.get().createAbility().use(PLAYER).isSuccess(), "the mark was not set");
        assertTrue(marked.m_21023_(MobEffects.f_19619_) && !plain.m_21023_(MobEffects.f_19619_), "the mark did not make the zombie in sight glow");
        // The plain zombie is struck first. If a blow of 10 takes 10 from it, the marked one must
        // lose 11.5, within 1e-3.
        assertEquals(1.15F * blow(plain), blow(marked), 1e-3, "the hunter's blow on his mark was not 15 % harder");
    }

    private static Zombie zombie(BlockPos pos) {
        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        // The zombie is placed at the centre of the block (+0.5 on x and z), facing angle 0.
        zombie.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        return zombie;
    }

    /** The health the player's blow of 10 takes. */
    private static float blow(Zombie zombie) {
        float health = zombie.m_21223_();
        zombie.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 10F);
        // The result is the health before the blow of 10 minus the health after it.
        return health - zombie.m_21223_();
    }
}
