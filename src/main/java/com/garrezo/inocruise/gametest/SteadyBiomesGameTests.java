package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * A column whose biome the game's own reader answers differently depending on what it was
 * asked just before; our readings of it must not depend on that.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SteadyBiomesGameTests {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The seed whose column the game's own reader answers inconsistently. */
    private static final long SEED = -8158819815530820607L;
    /** The column on that seed. */
    private static final int X = -262;
    private static final int Z = -391;

    private SteadyBiomesGameTests() {}

    private static String name(Holder<Biome> biome) {
        return biome.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("?");
    }

    /**
     * Reads the column after a question about the sea and after one about the land, with the
     * game's reader and with ours, and requires ours to answer the same both times.
     */
    @GameTest(m_177046_ = "empty")
    public static void aBiomeIsReadTheSameWhateverWasAskedBefore(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The column lies in chunk -17, -25, since >> 4 rounds down for negatives: -262 >> 4 is
        // -17 and -391 >> 4 is -25.
        BlockPos spot = new BlockPos(X, level.m_5736_() - 1, Z);
        // The test needs the game's own biomes and a column nothing has loaded yet.
        if (!(level.m_7726_().m_8481_().m_62218_() instanceof MultiNoiseBiomeSource biomeSource)
                || level.m_7232_(X >> 4, Z >> 4)) {
            LOGGER.info("[steady] not the game's own biomes, or the column is loaded: nothing to hold here");
            helper.m_177412_();
            return;
        }

        Climate.Sampler sampler = level.m_7726_().m_214994_().m_224579_();
        // Quart coordinates of the column, two blocks back as the game samples them.
        int cx = (X - 2) >> 2;
        int cy = (spot.m_123342_() - 2) >> 2;
        // For this column cx is -264 >> 2 = -66 and cz is -393 >> 2 = -99, rounded down.
        int cz = (Z - 2) >> 2;
        // Walk the 8 corners around the column and take the first whose biome changes with the
        // question asked before it.
        Climate.TargetPoint sea = null;
        Climate.TargetPoint land = null;
        // Bits 2, 1 and 0 of i give the x, y and z offsets, so i = 5 is the corner +1, +0, +1. The
        // loop stops at the first corner that differs.
        for (int i = 0; i < 8 && sea == null; i++) {
            Climate.TargetPoint at = sampler.m_183445_(cx + ((i >> 2) & 1), cy + ((i >> 1) & 1), cz + (i & 1));
            // The two questions differ from the corner only in the third value, 600 lower for one
            // and 600 higher for the other.
            Climate.TargetPoint seaSide = new Climate.TargetPoint(
                    at.f_187003_(), at.f_187004_(), at.f_187005_() - 600, at.f_187006_(), at.f_187007_(), at.f_187008_());
            Climate.TargetPoint landSide = new Climate.TargetPoint(
                    at.f_187003_(), at.f_187004_(), at.f_187005_() + 600, at.f_187006_(), at.f_187007_(), at.f_187008_());
            // Each reading of the corner follows its question directly, so the question before it
            // is the only difference between the two readings.
            biomeSource.m_204269_(seaSide);
            Holder<Biome> givesSea = biomeSource.m_204269_(at);
            biomeSource.m_204269_(landSide);
            Holder<Biome> givesLand = biomeSource.m_204269_(at);
            if (!givesSea.equals(givesLand)) {
                LOGGER.info("[steady] the climate {} is {} after a question about the sea and {} after one about the land",
                        at, name(givesSea), name(givesLand));
                sea = seaSide;
                land = landSide;
            }
        }
        // Finding no such corner fails only on SEED. On any other seed the test passes without
        // holding anything.
        helper.m_246336_(sea != null || level.m_7328_() != SEED,
                "the column at " + X + ", " + Z + " is no longer one the game reads two ways: the test holds nothing");
        if (sea == null) {
            LOGGER.info("[steady] on this seed the column at {}, {} is read one way only: nothing to hold here", X, Z);
            helper.m_177412_();
            return;
        }

        // Our readings follow the same questions as the game's pair, the sea first and then the
        // land. Ours must give the same biome and the same open-sea answer both times.
        biomeSource.m_204269_(sea);
        Holder<Biome> ours = SteadyBiomes.at(level, spot);
        // Ask about the sea again right before each reading, so every reading follows it directly.
        biomeSource.m_204269_(sea);
        boolean openWater = SeaSpots.openOcean(level, X, Z);
        biomeSource.m_204269_(land);
        Holder<Biome> oursLater = SteadyBiomes.at(level, spot);
        biomeSource.m_204269_(land);
        boolean landLater = SeaSpots.openOcean(level, X, Z);
        // What the readings differ in is shown, not merely that they differ.
        helper.m_246336_(ours.equals(oursLater),
                "our reading of the column is " + name(ours) + " after the sea and "
                        + name(oursLater) + " after the land");
        helper.m_246336_(openWater == landLater,
                "the column is open sea " + openWater + " after the sea and " + landLater + " after the land");
        helper.m_177412_();
    }

}
