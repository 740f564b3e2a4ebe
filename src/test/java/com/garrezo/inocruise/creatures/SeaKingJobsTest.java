// Job of the Sea King: a typed /cruise seaking summons one; under water he takes half a player's blow, and his death pays the killing Fisher his variant's xp.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class SeaKingJobsTest {
    @Test
    void aSubmergedSeaKingResistsBlowsAndPaysHisKillerTheFisher() {
        Creatures.stand(240);
        // Other sea kings may stand within 48, so only one of the EXTRA_LARGE variant that the
        // command named is taken.
        GAME.type("/cruise seaking extra_large");
        SeaKingEntity king = LEVEL.m_45976_(SeaKingEntity.class, PLAYER.m_20191_().m_82400_(48)).stream()
                .filter(k -> k.getVariant() == SeaKingEntity.Variant.EXTRA_LARGE).findFirst().orElseThrow();
        assertTrue(king.getState() != SeaKingEntity.State.SURFACED, "a fresh sea king is surfaced");

        float health = king.m_21223_();
        // A blow of 20 from the player must take 10, half of it, while the king is not surfaced.
        king.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 20F);
        assertEquals(health - 10F, king.m_21223_(), 1e-3, "a submerged king did not take half of a player's blow");

        Creatures.level(CruiseProfessions.FISHER.get(), 20);
        // The baseline is read after the Fisher level is set, so the difference is the kill's pay
        // alone.
        long before = Creatures.xp(CruiseProfessions.FISHER.get());
        // 100000 is far past any health, so this blow kills; an extra large king must pay exactly
        // 1400.
        king.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 100000F);
        assertTrue(king.m_21224_(), "the king outlived a killing blow");
        assertEquals(1400, Creatures.xp(CruiseProfessions.FISHER.get()) - before, "an extra large king did not pay his Fisher killer 1400");
    }

    @Test
    void aWoundedSeaKingIsStillWoundedOnceLoadedAgain() {
        Creatures.stand(240);
        // Two fresh kings are made: king is saved to a tag and back is loaded from it.
        SeaKingEntity king = CruiseEntities.SEA_KING.get().m_20615_(LEVEL), back = CruiseEntities.SEA_KING.get().m_20615_(LEVEL);
        king.setVariant(SeaKingEntity.Variant.GOLDFISH);
        // The health is set to 100 before saving, so a load that reset it would read differently.
        king.m_21153_(100F);
        back.m_20258_(king.m_20240_(new CompoundTag()));
        assertEquals(100F, back.m_21223_(), "a wounded king came back from his save at full health");
    }
}
