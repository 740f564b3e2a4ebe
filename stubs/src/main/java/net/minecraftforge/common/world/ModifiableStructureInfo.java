// Stand-in for Forge's ModifiableStructureInfo: a structure's settings as made, and as the structure modifiers left them.
package net.minecraftforge.common.world;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ModifiableStructureInfo {
    private final StructureInfo originalStructureInfo;
    private StructureInfo modifiedStructureInfo;

    public ModifiableStructureInfo(StructureInfo original) { this.originalStructureInfo = original; }

    /** The settings to generate with: the modified ones once the modifiers have run. */
    public StructureInfo get() { return modifiedStructureInfo == null ? originalStructureInfo : modifiedStructureInfo; }

    /** Runs every modifier through each phase in order (the server does this once, when it starts). */
    public void applyStructureModifiers(Holder<Structure> structure, List<StructureModifier> modifiers) {
        StructureInfo.Builder builder = new StructureInfo.Builder(new StructureSettingsBuilder(originalStructureInfo.biomes()));
        for (StructureModifier.Phase phase : StructureModifier.Phase.values())
            for (StructureModifier modifier : modifiers) modifier.modify(structure, phase, builder);
        modifiedStructureInfo = builder.build();
    }

    public record StructureInfo(HolderSet<Biome> biomes) {
        public static class Builder {
            private final StructureSettingsBuilder structureSettings;

            public Builder(StructureSettingsBuilder structureSettings) { this.structureSettings = structureSettings; }

            public StructureSettingsBuilder getStructureSettings() { return structureSettings; }

            public StructureInfo build() { return new StructureInfo(structureSettings.getBiomes()); }
        }
    }
}
