// Stand-in for Forge's StructureSettingsBuilder: the changeable settings of a structure (its biomes).
package net.minecraftforge.common.world;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;

public class StructureSettingsBuilder {
    private HolderSet<Biome> biomes;

    public StructureSettingsBuilder(HolderSet<Biome> biomes) { this.biomes = biomes; }

    public HolderSet<Biome> getBiomes() { return biomes; }

    public void setBiomes(HolderSet<Biome> biomes) { this.biomes = biomes; }
}
