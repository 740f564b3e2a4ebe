// Job of ExplosiveRockBlock: broken unsafely it goes off; mined safely by a Miner of level 10 with a pickaxe it sometimes lets out a Rock Lizard.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.entities.RockLizardEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ExplosiveRockJobsTest {
    private static final BlockPos AT = Jobs.spot(460);
    private static final BlockPos ROCK = AT.m_7918_(-2, 0, 0);

    /** Sets a rock down with a dirt block beside it, then the player breaks the rock with a pickaxe. */
    private static boolean breaksAndBlowsTheDirt() {
        return breaksAndBlowsTheDirt(new ItemStack(Items.f_42385_));
    }

    private static boolean breaksAndBlowsTheDirt(ItemStack tool) {
        LEVEL.m_46597_(ROCK, CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_());
        LEVEL.m_46597_(ROCK.m_122012_(), Blocks.f_50493_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, tool);
        // A rock that goes off is gone before the break itself, so only its absence is checked.
        Jobs.breakBlock(ROCK);
        assertTrue(LEVEL.m_8055_(ROCK).m_60795_(), "the rock still stands");
        return LEVEL.m_8055_(ROCK.m_122012_()).m_60795_();
    }

    private static AABB around() {
        return new AABB(ROCK).m_82400_(3);
    }

    @Test
    void aRockBrokenByANewMinerGoesOffAndOneMinedByAMinerOfTenLetsOutALizard() {
        Profession miner = CruiseProfessions.MINER.get();
        int level = AkumaProfessions.getLevel(PLAYER, miner);
        Jobs.clear(AT, 3);
        Jobs.stand(AT, 90F);
        try {
            AkumaProfessions.setLevel(PLAYER, miner, 1);
            assertTrue(breaksAndBlowsTheDirt(), "a rock broken by a new Miner did not go off");
            assertTrue(LEVEL.m_45976_(RockLizardEntity.class, around()).isEmpty(), "a rock that went off let out a lizard");

            AkumaProfessions.setLevel(PLAYER, miner, 10);
            boolean lizard = false;
            for (int i = 0; i < 80 && !lizard; i++) {
                assertFalse(breaksAndBlowsTheDirt(), "a rock mined by a Miner of level 10 with a pickaxe went off");
                lizard = !LEVEL.m_45976_(RockLizardEntity.class, around()).isEmpty();
            }
            assertTrue(lizard, "no Rock Lizard in 80 rocks mined safely");
            // Without a pickaxe even a Miner of level 10 sets it off, though he cannot harvest it.
            assertTrue(breaksAndBlowsTheDirt(ItemStack.f_41583_), "a rock broken by hand did not go off");
        } finally {
            AkumaProfessions.setLevel(PLAYER, miner, level);
            LEVEL.m_6443_(Entity.class, around(), e -> !(e instanceof Player)).forEach(Entity::m_146870_);
            Jobs.clear(AT, 3);
        }
    }
}
