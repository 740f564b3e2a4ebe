// Jobs that rest on water and on the client's screens: Harpoon Throw hits harder a mob in water; a chest and a boat's hold show their screen, the bench's screen goes when its menu closes.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.client.UpgradeBenchScreen;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.fishing.abilities.HarpoonThrowAbility;
import com.garrezo.inocruise.init.CruiseBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/**
 * Screen checks read the shared client's current screen and its player's open menu. Each test
 * closes the player's menu at the end so no screen carries over into the next test.
 */
class WaterAndMenusJobsTest {
    /**
     * One client instance is used by all tests; its current screen is what the screen assertions
     * check.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** The health a harpoon thrown at a sturdy zombie 3 blocks ahead takes, the zombie standing in water or not. */
    private static float harpooned(int x, boolean wet) {
        // The zombie's block is three blocks along z from the stand spot. With wet set, that block
        // is filled with water before the zombie arrives.
        BlockPos at = Creatures.stand(x).m_7918_(0, 0, 3);
        if (wet) LEVEL.m_46597_(at, Blocks.f_49990_.m_49966_());
        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0F, 0F);
        zombie.m_21557_(true);
        // The attribute and the health are both set to 100. That gives a known start, so the
        // damage taken is 100 minus what is left.
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        zombie.m_21153_(100F);
        LEVEL.m_7967_(zombie);
        // One game tick lets the level settle the new zombie, so whether its feet are in water can
        // be checked against wet.
        GAME.tick();
        assertEquals(wet, zombie.m_20069_(), "the zombie's feet in water or not");
        // The player looks at the centre of the zombie's box, so the throw heads straight for it.
        PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
        assertTrue(HarpoonThrowAbility.INSTANCE.get().createAbility().use(PLAYER).isSuccess(), "the harpoon was not thrown");
        // The loop waits at most ten ticks and stops on the first tick the health drops below 100.
        // If the harpoon never lands, the damage returned is 0.
        for (int tick = 0; tick < 10 && zombie.m_21223_() == 100F; tick++) GAME.tick();
        return 100F - zombie.m_21223_();
    }

    @Test
    void theHarpoonHitsHarderAMobInWater() {
        // Different stand x values keep the dry and wet scenes apart. Each call spawns its own
        // zombie.
        float dry = harpooned(2400, false), wet = harpooned(2420, true);
        assertTrue(dry > 0F, "the harpoon missed the zombie on dry ground");
        // The wet hit must beat the dry hit by more than 30%; for example, a dry hit of 4 needs
        // more than 5.2 in water.
        assertTrue(wet > dry * 1.3F, "the zombie in water took " + wet + ", on dry ground " + dry);
    }

    @Test
    void aChestOpenedAfterTheBenchShowsItsOwnScreen() {
        BlockPos at = Creatures.stand(2440);
        // The bench and the chest stand side by side, one block to either side, two blocks ahead
        // of the player.
        BlockPos bench = at.m_7918_(-1, 0, 2), chest = at.m_7918_(1, 0, 2);
        LEVEL.m_46597_(bench, CruiseBlocks.UPGRADE_BENCH.get().m_49966_());
        LEVEL.m_46597_(chest, Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) LEVEL.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42526_, 5));
        try {
            // The bench is opened, closed and opened again. The chest is then used while the bench
            // is still open, so the chest's screen must replace the bench's.
            Creatures.useOn(bench, ItemStack.f_41583_);
            assertInstanceOf(UpgradeBenchScreen.class, MC.f_91080_, "the bench opened no screen");
            PLAYER.m_6915_();
            assertNull(MC.f_91080_, "the bench's screen stays after its menu closed");
            Creatures.useOn(bench, ItemStack.f_41583_);
            Creatures.useOn(chest, ItemStack.f_41583_);
            assertInstanceOf(ContainerScreen.class, MC.f_91080_, "the chest opened no screen of its own");
            // The client player's open menu must be the chest's, and its first slot must show the
            // five fish put into the chest's slot 0.
            ChestMenu shown = assertInstanceOf(ChestMenu.class, MC.f_91074_.f_36096_);
            assertTrue(shown.m_38853_(0).m_7993_().m_150930_(Items.f_42526_), "the chest's screen shows not its fish");
        } finally {
            // The menu is closed even when an assertion fails, so no open screen leaks into later
            // tests.
            PLAYER.m_6915_();
        }
    }

    @Test
    void aCargoBoatsHoldShowsItsScreen() {
        BlockPos at = Creatures.stand(2460);
        // The boat is a KUUIGOSU hull with the CARGO pattern, placed two and a half blocks along z
        // from the player.
        HullBoatEntity boat = new HullBoatEntity(LEVEL, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 2.5,
                HullBoatEntity.Hull.KUUIGOSU, HullBoatEntity.Pattern.CARGO);
        LEVEL.m_7967_(boat);
        // This player flag is on only for the interaction. The finally turns it off again so it
        // does not leak into other tests.
        PLAYER.m_20260_(true);
        try {
            boat.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            assertInstanceOf(ContainerScreen.class, MC.f_91080_, "the hold opened no screen");
            // A chest menu lists the container's slots and then the player's 36 inventory slots,
            // so a 54-slot hold gives 90.
            assertEquals(54 + 36, assertInstanceOf(ChestMenu.class, MC.f_91074_.f_36096_).f_38839_.size(), "the hold's screen is not the cargo's 54 slots");
        } finally {
            PLAYER.m_20260_(false);
            PLAYER.m_6915_();
        }
    }
}
