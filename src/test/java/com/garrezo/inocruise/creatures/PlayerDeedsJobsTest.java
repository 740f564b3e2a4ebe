// Jobs the player's own deeds and the world's natural spawning reach through the host: a Doctor Hornet comes only with a flower near; cola used in the air fires a burst dial; the leaping jig raises a jump.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.inocruise.entities.DoctorHornetEntity;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullBoatEntity.Hull;
import com.garrezo.inocruise.entities.HullBoatEntity.Pattern;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.Tune;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The spawning test uses its own far corner of the world and clears what spawned after each count,
 * so the counts do not carry over into other tests.
 */
class PlayerDeedsJobsTest {
    /** Hornets that natural spawning brought to the player in rounds tries; they and the others that came go again. */
    private static int hornets(int rounds) {
        // Natural spawning runs rounds times around the player. The hornets are counted in a box
        // of reach 48, and then every entity there but the player is removed, so two calls of 40
        // rounds count independently.
        for (int i = 0; i < rounds; i++) CreatureSpawns.spawnAround(LEVEL, PLAYER);
        AABB meadow = new AABB(PLAYER.m_20183_()).m_82400_(48);
        int came = LEVEL.m_45976_(DoctorHornetEntity.class, meadow).size();
        LEVEL.m_45976_(Entity.class, meadow).stream().filter(e -> e != PLAYER).forEach(Entity::m_146870_);
        return came;
    }

    @Test
    void aDoctorHornetSpawnsNaturallyOnlyWithAFlowerNear() {
        // The spot lies far from the stands the other tests use, so their blocks and entities do
        // not reach it.
        BlockPos at = new BlockPos(6000, 120, -6000);
        for (int cx = -4; cx <= 4; cx++) for (int cz = -4; cz <= 4; cz++)
            LEVEL.setBiome(new ChunkPos((at.m_123341_() >> 4) + cx, (at.m_123343_() >> 4) + cz), Biomes.f_48202_);
        // The layer at y 119 is set over an 89 by 89 square (±44 around at), just under the
        // player's feet at 120.
        for (BlockPos p : BlockPos.m_121976_(at.m_123341_() - 44, 119, at.m_123343_() - 44, at.m_123341_() + 44, 119, at.m_123343_() + 44))
            LEVEL.m_46597_(p, Blocks.f_50440_.m_49966_());
        PLAYER.m_6021_(at.m_123341_() + 0.5, 120, at.m_123343_() + 0.5);
        // When the check fails, the time is moved to 1000 past the next multiple of 24000. For
        // example, at 30000: 30000 + 24000 − 6000 + 1000 = 49000.
        if (!LEVEL.m_46461_()) LEVEL.m_8615_(LEVEL.m_46468_() + 24000L - Math.floorMod(LEVEL.m_46468_(), 24000L) + 1000L);
        // Forty rounds with no flower must bring no hornet at all.
        assertEquals(0, hornets(40), "a Doctor Hornet spawned on a meadow without a flower");
        // The flower layer at y 120 sits on the ground layer laid at 119.
        for (BlockPos p : BlockPos.m_121976_(at.m_123341_() - 44, 120, at.m_123343_() - 44, at.m_123341_() + 44, 120, at.m_123343_() + 44))
            LEVEL.m_46597_(p, Blocks.f_50112_.m_49966_());
        // Spawning is random, so with flowers only some hornet is required, not a count.
        assertTrue(hornets(40) > 0, "no Doctor Hornet spawned on a meadow of flowers");
    }

    @Test
    void colaUsedInTheAirFiresTheBurstDialOfTheBoatDriven() {
        BlockPos at = Creatures.stand(360);
        // A 5 by 4 patch is set, x from −2 to 2 and z from 1 to 4, for the boat to be placed on.
        for (int x = -2; x <= 2; x++) for (int z = 1; z <= 4; z++) LEVEL.m_46597_(at.m_7918_(x, -1, z), Blocks.f_49990_.m_49966_());
        PLAYER.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0F, 45F);
        // The BURST module is fitted to the item before it is placed, so the boat that comes out
        // carries the burst dial.
        ItemStack boatItem = HullModule.BURST.fitOn(new ItemStack(CruiseItems.boat(Hull.KUUIGOSU, Pattern.DINGHY)));
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, boatItem);
        PLAYER.f_8941_.m_6261_(PLAYER, LEVEL, boatItem, InteractionHand.MAIN_HAND);
        // get(0) takes the first boat in the box and throws if the placing made none.
        HullBoatEntity boat = LEVEL.m_45976_(HullBoatEntity.class, PLAYER.m_20191_().m_82400_(6)).get(0);
        // The player rides the boat, so the cola acts on the boat being driven.
        PLAYER.m_20329_(boat);
        // The cola comes from the mineminenomi registry. A stack of 2 shows a use of exactly one
        // as a count of 1.
        ItemStack cola = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "cola")), 2);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, cola);
        PLAYER.f_8941_.m_6261_(PLAYER, LEVEL, cola, InteractionHand.MAIN_HAND);
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "the burst did not use one cola");
        // The boat's motion component must be 0.35 within 1e-6.
        assertEquals(0.35, boat.m_20184_().f_82480_, 1e-6, "the cola in the air did not fire the burst dial");
        PLAYER.m_8127_();
    }

    @Test
    void theLeapingJigRaisesAJump() {
        Creatures.stand(380);
        // The motion is zeroed before each jump, so both readings start from the same still state.
        PLAYER.m_20256_(Vec3.f_82478_);
        PLAYER.m_6135_();
        double plain = PLAYER.m_20184_().f_82480_;
        PLAYER.m_7292_(new MobEffectInstance(CruiseEffects.LEAPING_JIG.get(), 200, 1));
        PLAYER.m_20256_(Vec3.f_82478_);
        PLAYER.m_6135_();
        assertEquals(plain + Music.JIG_JUMP * Tune.strengthOf(1), PLAYER.m_20184_().f_82480_, 1e-6, "the jig did not raise the jump");
        PLAYER.m_21219_();
        // The effects are cleared and the motion zeroed, so later tests start from a plain player.
        PLAYER.m_20256_(Vec3.f_82478_);
    }
}
