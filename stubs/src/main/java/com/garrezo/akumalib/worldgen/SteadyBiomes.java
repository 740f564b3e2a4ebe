// Replacement for akumalib's SteadyBiomes, written from this mod's calls.
package com.garrezo.akumalib.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/** Biome reads straight from the generator's biome source, so no earlier question changes the answer. */
public class SteadyBiomes {
    private SteadyBiomes() {}

    public static Holder<Biome> at(ServerLevel level, BlockPos pos) {
        return at(level.m_7726_().m_8481_().m_62218_(), level.m_7726_().m_214994_().m_224579_(),
                QuartPos.m_175400_(pos.m_123341_()), QuartPos.m_175400_(pos.m_123342_()), QuartPos.m_175400_(pos.m_123343_()));
    }

    public static synchronized Holder<Biome> at(BiomeSource source, Climate.Sampler sampler, int qx, int qy, int qz) {
        return source.m_203407_(qx, qy, qz, sampler);
    }
}
