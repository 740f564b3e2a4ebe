// Jobs of the bug net and the hunting table: a Hunter nets a mole and is paid by the table; the table's tool and level gates refuse a catch; a rare variant pays its multiple; a creature let go from its item pays nothing when netted again.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.entities.HerculesBeetleEntity;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.hunting.HuntingGear;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Pace;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CaptureJobsTest {
    /** The player right-clicks the creature with the stack in hand, as the game's interact packet does. */
    private static InteractionResult net(CatchableCreature creature, ItemStack net) {
        // The net goes into the main hand first, because both the creature's handler and the
        // item's handler read the player's held stack rather than the argument.
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, net);
        InteractionResult own = creature.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        // If the creature's own interaction reports that it consumed the action, that result
        // stands. Otherwise the held item's entity interaction is tried next, so a catch is
        // reached whichever side handles it.
        return own.m_19077_() ? own : net.m_41720_().m_6880_(net, PLAYER, creature, InteractionHand.MAIN_HAND);
    }

    /** The creature's page is put in the player's bestiary beforehand, so book tiers it may complete are paid aside. */
    private static void known(EntityType<?> type, int variant) {
        Bestiary.record(PLAYER, new ItemStack(Bestiary.creatureItem(type, variant)));
    }

    private static <T extends CatchableCreature> T near(EntityType<T> type, BlockPos at) {
        // The creature is placed one block diagonally from the spot and centred by
        // Creatures.spawn. For example, stand(0) gives (0, 70, -300), so the creature lands at
        // (1.5, 70, -298.5), beside the player at (0.5, 70, -299.5).
        return Creatures.spawn(type, at.m_7918_(1, 0, 1));
    }

    @Test
    void aHunterNetsAMoleAndIsPaidByTheTable() {
        // Each test stands at its own x (0, 20, 40, 50). Each stand clears nine blocks around its
        // x, so the floors and leftover creatures of one test never reach another.
        BlockPos at = Creatures.stand(0);
        Creatures.level(CruiseProfessions.HUNTER.get(), 20);
        // Emptying the catch log makes this mole a first catch, which is why the first-capture
        // bonus is expected below.
        Creatures.forgetCatches();
        known(CruiseEntities.MOLE.get(), 0);
        HuntingTable.Entry entry = HuntingTable.INSTANCE.get(CruiseEntities.MOLE.getId());
        // The later expected sums use the literal 14, so this check fails early if the table is
        // not loaded, instead of failing with a confusing xp mismatch.
        assertEquals(14, entry.xp(), "the mole's hunting entry is not loaded");
        ItemStack stack = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());

        // Xp is compared as a difference from this reading, because setting the level already
        // gives the player some xp.
        long before = Creatures.xp(CruiseProfessions.HUNTER.get());
        var mole = near(CruiseEntities.MOLE.get(), at);
        assertEquals(InteractionResult.CONSUME, net(mole, stack));
        assertTrue(mole.m_213877_(), "the netted mole is still in the world");
        // Only the table xp goes through the Hunter's pace; the first-capture bonus is added
        // unpaced on top.
        assertEquals(Pace.HUNTER.paid(14) + entry.firstCaptureXp(), Creatures.xp(CruiseProfessions.HUNTER.get()) - before,
                "a first mole does not pay the paced xp and the first-capture bonus");
        // One catch is expected to put exactly one point of damage on the stack.
        assertEquals(1, stack.m_41773_(), "the catch did not wear the net");

        before = Creatures.xp(CruiseProfessions.HUNTER.get());
        // The same worn stack nets a fresh mole. This mole is no longer a first catch, so only the
        // paced 14 is expected.
        assertEquals(InteractionResult.CONSUME, net(near(CruiseEntities.MOLE.get(), at), stack));
        assertEquals(Pace.HUNTER.paid(14), Creatures.xp(CruiseProfessions.HUNTER.get()) - before, "a second mole pays a bonus again");
    }

    @Test
    void theTablesGatesRefuseACatchAndAGripWaivesFiveLevels() {
        BlockPos at = Creatures.stand(20);
        var firefly = near(CruiseEntities.SPIRIT_FIREFLY.get(), at);
        // The level is set after the firefly spawns and is high at 30, so the refusal below can
        // only come from the tool gate.
        Creatures.level(CruiseProfessions.HUNTER.get(), 30);
        assertEquals(InteractionResult.FAIL, net(firefly, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())));
        assertTrue(firefly.m_6084_(), "a firefly was taken with the plain net");
        // Creatures.said returns the message keys and clears them, so each later check sees only
        // the messages sent since this call.
        assertTrue(Creatures.said().contains("inocruise.hunting.tool_required"), "no word that the enhanced net is needed");

        Creatures.level(CruiseProfessions.HUNTER.get(), 9);
        var scorpion = near(CruiseEntities.CLAWED_SCORPION.get(), at);
        long before = Creatures.xp(CruiseProfessions.HUNTER.get());
        assertEquals(InteractionResult.FAIL, net(scorpion, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())));
        // A refused catch must leave the scorpion alive and the xp unchanged, one level short of
        // what the level message says a scorpion asks.
        assertTrue(scorpion.m_6084_() && Creatures.xp(CruiseProfessions.HUNTER.get()) == before, "a level-9 Hunter took a level-10 scorpion");
        assertTrue(Creatures.said().contains("inocruise.hunting.level_required"), "no word of the level a scorpion asks");

        // The same scorpion, still alive after the refusal, is tried again at level 5. The grip's
        // five waived levels bring 5 up to 10, which meets what the scorpion asks.
        Creatures.level(CruiseProfessions.HUNTER.get(), 5);
        ItemStack gripped = HuntingGear.GRIP.fitOn(new ItemStack(CruiseItems.BUG_CATCHER_NET.get()));
        assertEquals(InteractionResult.CONSUME, net(scorpion, gripped), "a steady grip does not let a level-5 Hunter take a level-10 scorpion");
    }

    @Test
    void aGoldenHerculesPaysTheRareMultipleButNotARareBonus() {
        BlockPos at = Creatures.stand(50);
        Creatures.level(CruiseProfessions.HUNTER.get(), 20);
        Creatures.forgetCatches();
        HuntingTable.Entry entry = HuntingTable.INSTANCE.get(CruiseEntities.HERCULES_BEETLE.getId());
        // The golden variant's page is recorded beforehand, so netting it pays no book tier inside
        // the measured difference.
        known(CruiseEntities.HERCULES_BEETLE.get(), HerculesBeetleEntity.GOLDEN);
        HerculesBeetleEntity beetle = near(CruiseEntities.HERCULES_BEETLE.get(), at);
        // The variant is set after spawning but before the catch, and the catch reads it then.
        beetle.setVariant(HerculesBeetleEntity.GOLDEN);
        long before = Creatures.xp(CruiseProfessions.HUNTER.get());
        assertEquals(InteractionResult.CONSUME, net(beetle, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())));
        // The table xp is multiplied and rounded before pacing. For instance, xp 10 with a
        // multiplier of 2.5 is paced as 25, and the first-capture bonus is then added
        // unmultiplied.
        assertEquals(Pace.HUNTER.paid(Math.round(entry.xp() * entry.rareVariantMultiplier())) + entry.firstCaptureXp(),
                Creatures.xp(CruiseProfessions.HUNTER.get()) - before, "a golden Hercules did not pay its xp times the rare multiplier, plus the plain first-capture bonus");
    }

    @Test
    void aMoleLetGoFromItsItemPaysNothingWhenNettedAgainAndComesBackAsItself() {
        BlockPos at = Creatures.stand(40);
        Creatures.level(CruiseProfessions.HUNTER.get(), 20);
        // A stack of two leaves one mole item after the release, so the count can show that
        // exactly one was used.
        ItemStack item = new ItemStack(CruiseItems.MOLE.get(), 2);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, item);
        // The clicked block is the stone floor (y 69), two blocks ahead; its top face releases the
        // mole into the air block above it.
        BlockPos floor = at.m_7918_(0, -1, 2);
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, item, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false));
        assertEquals(1, item.m_41613_(), "letting a mole go did not use its item");
        // The mole is looked up within a block of the space above the floor, and the test fails
        // here if none was released.
        CatchableCreature mole = LEVEL.m_45976_(MoleEntity.class, new AABB(floor.m_7494_()).m_82400_(1)).stream().findFirst().orElseThrow();

        // The inventory is emptied so that the leftover mole item is not counted with the one the
        // net gives back.
        PLAYER.m_150109_().m_6211_();
        long before = Creatures.xp(CruiseProfessions.HUNTER.get());
        assertEquals(InteractionResult.CONSUME, net(mole, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())));
        assertEquals(before, Creatures.xp(CruiseProfessions.HUNTER.get()), "a mole let go paid Hunter xp");
        assertEquals(1, PLAYER.m_150109_().m_18947_(CruiseItems.MOLE.get()), "a mole let go did not come back as one mole item");
    }
}
