// Stand-in for Minecraft's Biome: a biome's climate, features and spawns.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float temperature;
    private final BiomeGenerationSettings generation;
    private final MobSpawnSettings spawns;

    public Biome(float temperature, BiomeGenerationSettings generation, MobSpawnSettings spawns) { this.temperature = temperature; this.generation = generation; this.spawns = spawns; }

    public BiomeGenerationSettings m_47536_() { return generation; }
    public MobSpawnSettings m_47518_() { return spawns; }
    /** coldEnoughToSnow: cold biomes, and everything high enough up. */
    public boolean m_198904_(BlockPos pos) { return temperature - Math.max(0, pos.m_123342_() - 80) * 0.00125F < 0.15F; }
    /** The foliage tint, from the climate (plain: no colour map): cold biomes a bluer green than the default. */
    public int foliageColor() { return temperature < 0.15F ? 0x60A17B : net.minecraft.world.level.FoliageColor.m_46113_(); }
}
