// Jobs of the trade abilities: a talent taken unlocks its ability and one given back strips it (a command's grant stays); the Blacksmith's, Inventor's, Tailor's and Carpenter's abilities, their needs and effects.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.LEVEL;
import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.economy.abilities.CoinTossAbility;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.util.abilities.HammerBlowAbility;
import com.garrezo.inocruise.util.abilities.PatchUpAbility;
import com.garrezo.inocruise.util.abilities.QuickRepairAbility;
import com.garrezo.inocruise.util.abilities.ShockProdAbility;
import com.garrezo.inocruise.util.abilities.TemperedGuardAbility;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * Abilities are used directly on the shared player; each test sets up only what its checks need
 * and undoes what would leak.
 */
class TradeAbilitiesJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    @Test
    void takingTheCoinTossTalentUnlocksItAndGivingTalentsBackStripsItButNotACommandsGrant() {
        Profession merchant = CruiseProfessions.MERCHANT.get();
        AbilityCore<?> coins = CoinTossAbility.INSTANCE.get();
        // The ability data is read once; the calls below change it in place.
        IAbilityData data = AbilityCapability.get(PLAYER).orElseThrow();
        int level = AkumaProfessions.getLevel(PLAYER, merchant);
        // Talents are reset, Coin Toss is removed and the level is set to 30, so the test starts
        // with nothing unlocked and enough level to take every node.
        AkumaTalents.reset(PLAYER, merchant);
        data.removeUnlockedAbility(coins);
        AkumaProfessions.setLevel(PLAYER, merchant, 30);
        try {
            // Five other merchant talents are taken in this order, each must succeed, and none of
            // them may unlock Coin Toss.
            for (String node : new String[] {"merchant_xp_1", "trade_network", "auction_fee_1", "bargain", "merchants_notes"})
                assertTrue(AkumaTalents.take(PLAYER, merchant, node), node);
            assertFalse(data.hasUnlockedAbility(coins), "Coin Toss came with another talent");
            assertTrue(AkumaTalents.take(PLAYER, merchant, "coin_toss"));
            assertTrue(data.hasUnlockedAbility(coins), "taking Coin Toss did not unlock it");

            // Resetting must strip an ability that came from a talent.
            AkumaTalents.reset(PLAYER, merchant);
            assertFalse(data.hasUnlockedAbility(coins), "giving the talents back left Coin Toss unlocked");

            // A grant marked COMMAND must survive a reset even when a talent was taken after it.
            data.addUnlockedAbility(coins, AbilityUnlock.COMMAND);
            AkumaTalents.take(PLAYER, merchant, "merchant_xp_1");
            AkumaTalents.reset(PLAYER, merchant);
            assertTrue(data.hasUnlockedAbility(coins), "a command's grant was stripped");
        } finally {
            // The finally block removes the ability, resets the talents and restores the level,
            // whatever failed.
            data.removeUnlockedAbility(coins);
            AkumaTalents.reset(PLAYER, merchant);
            AkumaProfessions.setLevel(PLAYER, merchant, level);
        }
    }

    @Test
    void theHammerBlowNeedsAForgedWeaponAndAFoeInSightAndThenHurtsAndThrowsIt() {
        BlockPos at = Core.stand(-900, 0F, new ItemStack(Items.f_42383_));
        var blow = HammerBlowAbility.INSTANCE.get().createAbility();
        // The held item is not yet marked as forged, so the first use must fail with needs_forged.
        assertEquals("ability.inocruise.needs_forged", Core.key(blow.use(PLAYER).getMessage()));
        Forged.mark(PLAYER.m_21205_(), "Ama");
        // Once marked, the next need is a target, since no foe is around yet.
        assertEquals("ability.inocruise.needs_target", Core.key(blow.use(PLAYER).getMessage()));

        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        // The zombie is centred in its block 2.5 blocks along +z from where the player stands.
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 2.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        try {
            // The player is turned toward the zombie's box so it is the foe in sight.
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
            float health = zombie.m_21223_();
            assertTrue(blow.use(PLAYER).isSuccess());
            assertTrue(zombie.m_21223_() < health, "the blow missed the zombie in sight");
            // The zombie stands on the +z side, so a positive z velocity means it was thrown away
            // from the player.
            assertTrue(zombie.m_20184_().f_82481_ > 0, "the blow did not throw the zombie away");
            assertTrue(blow.getCooldownComponent().isOnCooldown());
        } finally {
            // The zombie is removed even on failure so it does not meet later tests.
            zombie.m_146870_();
        }
    }

    @Test
    void aTemperedGuardTakesAThirdOffTheBlowsTakenUntilItEnds() {
        Core.stand(-940, 0F, new ItemStack(Items.f_42383_));
        Forged.mark(PLAYER.m_21205_(), "Ama");
        PLAYER.m_21153_(20F);
        // From 20 health a 10 blow leaves 10, so nothing softens a blow before the guard.
        PLAYER.m_6469_(LEVEL.m_269111_().m_269264_(), 10F);
        assertEquals(10F, PLAYER.m_21223_(), 1e-4, "an unguarded blow was softened");
        PLAYER.m_21153_(20F);
        // Reset before each later blow, as is the health, so every blow starts from the same
        // state.
        PLAYER.f_19802_ = 0;
        assertTrue(TemperedGuardAbility.INSTANCE.get().createAbility().use(PLAYER).isSuccess());
        PLAYER.m_6469_(LEVEL.m_269111_().m_269264_(), 10F);
        // 13 left means 7 taken, so the guard takes 3 off a blow of 10.
        assertEquals(13F, PLAYER.m_21223_(), 1e-4, "the guard did not take 30% off the blow");
        // 130 ticks are run so the guard has ended before the last blow.
        for (int i = 0; i < 130; i++) Core.GAME.tick();
        PLAYER.m_21153_(20F);
        PLAYER.f_19802_ = 0;
        PLAYER.m_6469_(LEVEL.m_269111_().m_269264_(), 10F);
        assertEquals(10F, PLAYER.m_21223_(), 1e-4, "the guard outlasted its time");
        // Health is put back for later tests that share the player.
        PLAYER.m_21153_(PLAYER.m_21233_());
    }

    @Test
    void theShockProdAsksForAFoeInSightAndStunsTheOneItHurts() {
        // An empty hand is enough for the prod, which needs only a target.
        BlockPos at = Core.stand(-980, 0F, ItemStack.f_41583_);
        var prod = ShockProdAbility.INSTANCE.get().createAbility();
        assertEquals("ability.inocruise.needs_target", Core.key(prod.use(PLAYER).getMessage()));
        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 2.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        try {
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
            float health = zombie.m_21223_();
            assertTrue(prod.use(PLAYER).isSuccess());
            assertTrue(zombie.m_21223_() < health, "the prod missed the zombie in sight");
            // The struck zombie must carry MOVEMENT_BLOCKED.
            assertTrue(zombie.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()), "the prod did not stun");
        } finally {
            zombie.m_146870_();
        }
    }

    @Test
    void patchUpMendsWornArmourByItsShareAndQuickRepairAsksForAHull() {
        Core.stand(-1020, 0F, ItemStack.f_41583_);
        var patch = PatchUpAbility.INSTANCE.get().createAbility();
        // With no armour worn, Patch Up must fail with needs_worn.
        assertEquals("ability.inocruise.needs_worn", Core.key(patch.use(PLAYER).getMessage()));
        ItemStack coat = new ItemStack(Items.f_42408_);
        // The coat is damaged to its maximum less one, so it has one use left.
        coat.m_41721_(coat.m_41776_() - 1);
        PLAYER.m_8061_(EquipmentSlot.CHEST, coat);
        try {
            assertTrue(patch.use(PLAYER).isSuccess());
            // Expected damage is max - 1 - ceil(max * MENDED); with a max of 80 and a share of
            // 0.25 it goes from 79 to 59.
            assertEquals(coat.m_41776_() - 1 - (int) Math.ceil(coat.m_41776_() * PatchUpAbility.MENDED), PLAYER.m_6844_(EquipmentSlot.CHEST).m_41773_(),
                    "the worn coat was not mended by its share");
        } finally {
            PLAYER.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        }
        // No hull is near, so Quick Repair must fail with needs_hull.
        assertEquals("ability.inocruise.needs_hull", Core.key(QuickRepairAbility.INSTANCE.get().createAbility().use(PLAYER).getMessage()));
    }
}
