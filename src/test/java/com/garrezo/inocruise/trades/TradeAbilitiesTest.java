// Jobs of the trades' abilities: each family refuses without its tool, Pick Strike holds what it hits, Field Dressing heals and cures.
package com.garrezo.inocruise.trades;

import static com.garrezo.inocruise.trades.Crafts.LEVEL;
import static com.garrezo.inocruise.trades.Crafts.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.chemistry.abilities.AcidFlaskAbility;
import com.garrezo.inocruise.chemistry.abilities.FieldDressingAbility;
import com.garrezo.inocruise.chemistry.abilities.SmokeScreenAbility;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.mining.abilities.BlastRockAbility;
import com.garrezo.inocruise.mining.abilities.GroundBreakerAbility;
import com.garrezo.inocruise.mining.abilities.PickStrikeAbility;
import com.garrezo.inocruise.music.abilities.DissonanceAbility;
import com.garrezo.inocruise.music.abilities.RepriseAbility;
import com.garrezo.inocruise.music.abilities.SourNoteAbility;
import com.garrezo.inocruise.navigation.abilities.GustAbility;
import com.garrezo.inocruise.navigation.abilities.MirageAbility;
import com.garrezo.inocruise.navigation.abilities.ThunderCallAbility;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * Each test stands the shared player on a fresh floor, builds abilities from their cores'
 * suppliers and checks the result each use or canUse returns.
 */
class TradeAbilitiesTest {
    static {
        Crafts.GAME.tick();
    }

    /**
     * The ability is built from its core at each call, and the test uses it at once.
     */
    private static IAbility ability(Supplier<? extends AbilityCore<?>> core) {
        return core.get().createAbility();
    }

    @Test
    void eachTradesAbilitiesRefuseWithoutTheirToolAndPassThatCheckWithIt() {
        // Each refusal key maps to the three abilities that must answer it when their tool is
        // missing.
        Map<String, List<Supplier<? extends AbilityCore<?>>>> families = Map.of(
                "ability.inocruise.needs_pickaxe", List.of(PickStrikeAbility.INSTANCE, GroundBreakerAbility.INSTANCE, BlastRockAbility.INSTANCE),
                "ability.inocruise.needs_equipment", List.of(AcidFlaskAbility.INSTANCE, SmokeScreenAbility.INSTANCE, FieldDressingAbility.INSTANCE),
                "inocruise.music.no_instrument", List.of(SourNoteAbility.INSTANCE, DissonanceAbility.INSTANCE, RepriseAbility.INSTANCE),
                "ability.inocruise.needs_barometer", List.of(ThunderCallAbility.INSTANCE, GustAbility.INSTANCE, MirageAbility.INSTANCE));
        // This map gives the tool that should lift each refusal, keyed the same way as the
        // families.
        Map<String, Item> tools = Map.of("ability.inocruise.needs_pickaxe", Items.f_42385_,
                "ability.inocruise.needs_equipment", CruiseItems.EXPERIMENT_EQUIPMENT.get(),
                "inocruise.music.no_instrument", CruiseItems.GUITAR.get(), "ability.inocruise.needs_barometer", CruiseItems.BAROMETER.get());
        families.forEach((refusal, cores) -> {
            for (var core : cores) {
                // Standing again before each core clears the inventory, so the tool given for the
                // last core is gone.
                Crafts.stand(1100, ItemStack.f_41583_);
                var used = ability(core).use(PLAYER);
                // With nothing held or carried, use must fail, and fail with exactly this family's
                // key.
                assertTrue(used.isFail() && Crafts.key(used.getMessage()).equals(refusal), core.get().getId() + " without its tool: " + used);
                // The tool goes into the inventory, not the hand.
                PLAYER.m_150109_().m_36054_(new ItemStack(tools.get(refusal)));
                used = ability(core).canUse(PLAYER);
                // canUse may still fail for another reason, such as having no target, so the check
                // passes when it succeeds or when its refusal is any other key.
                assertTrue(used.isSuccess() || !Crafts.key(used.getMessage()).equals(refusal), core.get().getId() + " refused with its tool");
            }
        });
    }

    @Test
    void pickStrikeHurtsAndHoldsTheOneInSightAndMissesNobody() {
        // The pickaxe from the tools map is held in hand.
        BlockPos at = Crafts.stand(1120, new ItemStack(Items.f_42385_));
        var strike = ability(PickStrikeAbility.INSTANCE);
        // With nobody in sight, the strike is refused for want of a target.
        assertEquals("ability.inocruise.needs_target", Crafts.key(strike.use(PLAYER).getMessage()));

        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        // The zombie stands 3 blocks north of the player, inside the cleared space.
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() - 2.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        try {
            // The player's eyes turn to the centre of the zombie's box, so it is the one in sight.
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
            float health = zombie.m_21223_();
            // Health is read before the strike, so any drop comes from the strike.
            assertTrue(strike.use(PLAYER).isSuccess());
            assertTrue(zombie.m_21223_() < health, "the strike did not hurt the zombie");
            assertTrue(zombie.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()), "the struck zombie is not held");
        } finally {
            // The zombie is removed even when an assertion fails, so it cannot stand in later
            // tests.
            zombie.m_146870_();
        }
    }

    @Test
    void fieldDressingHealsTenAndCuresPoison() {
        Crafts.stand(1140, ItemStack.f_41583_);
        PLAYER.m_150109_().m_36054_(new ItemStack(CruiseItems.EXPERIMENT_EQUIPMENT.get()));
        // Health 5 plus the heal of 10 gives the 15 checked below.
        PLAYER.m_21153_(5F);
        // The poison lasts 600 ticks, longer than the test, so only the dressing can remove it.
        PLAYER.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
        var dressing = ability(FieldDressingAbility.INSTANCE);
        assertTrue(dressing.use(PLAYER).isSuccess());
        assertEquals(15F, PLAYER.m_21223_(), 0.01F);
        assertFalse(PLAYER.m_21023_(MobEffects.f_19614_), "the dressing left the poison");
        // A second use at once must not succeed; assertNotEquals with TRUE lets any result but a
        // success pass.
        assertNotEquals(Boolean.TRUE, dressing.use(PLAYER).isSuccess(), "the dressing was used again at once");
    }
}
