// Jobs of the hull boats: a boat item used on water launches its boat; a cargo boat's hold opens to a sneaking player; each blow costs a timber until it is a wreck, salvaged for planks and its modules; a hull is mended with its own planks for Carpenter XP, and repaired up to whole; cola fires a burst dial once a cooldown.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullBoatEntity.Hull;
import com.garrezo.inocruise.entities.HullBoatEntity.Pattern;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Each test launches its own boat beside a different stand spot, so no test reuses another's boat.
 */
class HullBoatJobsTest {
    /** The player, looking down at a pool of water in front of him, uses the boat item; returns the boat launched. */
    private static HullBoatEntity launch(BlockPos at, ItemStack item) {
        // Fills a 5 by 4 patch one block below the player's height, x from -2 to 2 and z from 1 to
        // 4, 20 blocks in all.
        for (int x = -2; x <= 2; x++) for (int z = 1; z <= 4; z++) LEVEL.m_46597_(at.m_7918_(x, -1, z), Blocks.f_49990_.m_49966_());
        PLAYER.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0F, 45F);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, item);
        item.m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        // The first boat within 6 blocks of the player's box is taken; when none is in reach it
        // returns null, which the first test checks.
        return LEVEL.m_45976_(HullBoatEntity.class, PLAYER.m_20191_().m_82400_(6)).stream().findFirst().orElse(null);
    }

    private static void hit(HullBoatEntity boat) {
        // A blow of 1 from the player; the tests expect each blow to cost exactly one timber.
        boat.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 1F);
    }

    @Test
    void aBoatItemUsedOnWaterLaunchesItsBoatAndACargoHoldOpensToASneakingPlayer() {
        BlockPos at = Creatures.stand(300);
        // A stack of 2 lets the check after launching see 1 left, which proves one item was used.
        ItemStack item = new ItemStack(CruiseItems.boat(Hull.KUUIGOSU, Pattern.CARGO), 2);
        HullBoatEntity boat = launch(at, item);
        assertTrue(boat != null && boat.getHull() == Hull.KUUIGOSU && boat.getPattern() == Pattern.CARGO, "no Kuuigosu cargo boat was launched");
        assertEquals(1, item.m_41613_(), "launching did not use up the boat item");

        // Sneaking is set only around the interaction and turned off after, so later tests on the
        // shared PLAYER do not sneak.
        PLAYER.m_20260_(true);
        boat.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        PLAYER.m_20260_(false);
        // 54 + 36 = 90: the hold's 54 slots plus the 36 slots of the player's own inventory that
        // the open menu also carries.
        assertEquals(54 + 36, PLAYER.f_36096_.f_38839_.size(), "a sneaking player did not open the cargo boat's 54-slot hold");
        PLAYER.m_6915_();
    }

    @Test
    void blowsWreckAHullAndItsWreckIsSalvagedForPlanksAndModules() {
        BlockPos at = Creatures.stand(320);
        ItemStack item = HullModule.RAM.fitOn(new ItemStack(CruiseItems.boat(Hull.REINFORCED, Pattern.DINGHY)));
        HullBoatEntity boat = launch(at, item);
        int whole = boat.getWhole();
        hit(boat);
        assertEquals(whole - 1, boat.getTimbers(), "a blow did not cost one timber");
        // With the first blow already struck, the loop adds whole - 1 more; for whole = 10 that is
        // 1 + 9 = 10 blows, exactly enough to use up every timber.
        for (int i = 1; i < whole; i++) hit(boat);
        assertTrue(boat.isWrecked() && !boat.m_213877_(), "a hull out of timbers is no wreck");

        // The inventory is emptied first so the plank and ram counts below see only what salvage
        // gave.
        PLAYER.m_150109_().m_6211_();
        boat.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        assertTrue(boat.m_213877_(), "the salvaged wreck stayed");
        assertTrue(PLAYER.m_150109_().m_18947_(Hull.REINFORCED.planks()) >= 3, "salvage gave back fewer than 3 planks");
        assertEquals(1, PLAYER.m_150109_().m_18947_(CruiseItems.module(HullModule.RAM)), "salvage did not give back the ram");
        assertTrue(Creatures.said().contains("inocruise.hull.salvaged"));
    }

    @Test
    void aCarpenterMendsAHullWithItsOwnPlanks() {
        BlockPos at = Creatures.stand(340);
        HullBoatEntity boat = launch(at, new ItemStack(CruiseItems.boat(Hull.KUUIGOSU, Pattern.DINGHY)));
        hit(boat);
        hit(boat);
        int timbers = boat.getTimbers();
        Creatures.level(CruiseProfessions.CARPENTER.get(), 5);
        long before = Creatures.xp(CruiseProfessions.CARPENTER.get());

        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Blocks.f_50705_));
        boat.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        // The wrong wood is tried first, and the timber count recorded before it must be
        // unchanged.
        assertEquals(timbers, boat.getTimbers(), "oak planks mended a Kuuigosu hull");

        ItemStack planks = new ItemStack(CruiseBlocks.KUUIGOSU_WOOD.planks().get(), 4);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, planks);
        boat.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
        int restored = boat.getTimbers() - timbers;
        assertTrue(restored >= 1, "Kuuigosu planks did not mend a Kuuigosu hull");
        assertEquals(3, planks.m_41613_(), "mending did not use a plank");
        // Worked example: one timber restored must pay exactly 2 Carpenter XP, two timbers 4.
        assertEquals(2L * restored, Creatures.xp(CruiseProfessions.CARPENTER.get()) - before, "mending did not pay 2 Carpenter XP a timber");
        // repair returns how many timbers it really restored, capped at whole minus current: with
        // whole 10 and timbers 9, repair(99) gives 1.
        assertEquals(boat.getWhole() - boat.getTimbers(), boat.repair(99), "a repair did not stop at the whole hull");
        assertEquals(0, boat.repair(1), "a sound hull was repaired further");
    }

    @Test
    void colaFiresTheBurstDialOnceACooldownAndIsUsedUp() {
        BlockPos at = Creatures.stand(350);
        HullBoatEntity boat = launch(at, HullModule.BURST.fitOn(new ItemStack(CruiseItems.boat(Hull.KUUIGOSU, Pattern.DINGHY))));
        PLAYER.m_20329_(boat);
        ItemStack cola = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "cola")), 2);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, cola);
        // Forge's post returns true when the event was cancelled, which here means the boat took
        // the click instead of the cola's own use.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(PLAYER, InteractionHand.MAIN_HAND)), "the cola's own use was not cancelled");
        assertEquals(1, cola.m_41613_(), "the burst did not use a cola");
        // The boat's upward speed must be 0.35 right after the burst, within 1e-6.
        assertEquals(0.35, boat.m_20184_().f_82480_, 1e-6, "the burst did not throw the boat up");

        // The second click comes at once, while the dial is still on cooldown, so no cola may be
        // used.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(PLAYER, InteractionHand.MAIN_HAND));
        assertEquals(1, cola.m_41613_(), "a burst on cooldown used a cola");
        assertTrue(Creatures.said().contains("inocruise.hull_module.burst_spent"), "no word that the dial is spent");
        PLAYER.m_8127_();
    }

    @Test
    void aDinghyWithoutAHoldOpensNoMenuToItsRider() {
        HullBoatEntity boat = launch(Creatures.stand(400), new ItemStack(CruiseItems.boat(Hull.KUUIGOSU, Pattern.DINGHY)));
        boat.m_213583_(PLAYER);
        // Compared by identity: the open menu must still be the player's own menu, not a new one.
        assertTrue(PLAYER.f_36096_ == PLAYER.f_36095_, "a dinghy with no slots opened a chest menu");
    }
}
