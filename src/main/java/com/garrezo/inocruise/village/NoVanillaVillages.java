package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.world.ModifiableStructureInfo;
import net.minecraftforge.common.world.StructureModifier;

/**
 * Structure modifier that removes the vanilla villages from every biome unless the config
 * allows them.
 */
public record NoVanillaVillages() implements StructureModifier {

    /**
     * The modifier has no fields, so its codec holds no data.
     */
    public static final Codec<NoVanillaVillages> CODEC = Codec.unit(NoVanillaVillages::new);

    @Override
    public void modify(Holder<Structure> structure, Phase phase, ModifiableStructureInfo.StructureInfo.Builder builder) {
        // Acts only in the removal phase, reading the config when modifiers are applied.
        if (phase == Phase.REMOVE && empties(structure, CruiseConfig.VANILLA_VILLAGES.get())) {
            // An empty biome set keeps the structure from generating anywhere.
            builder.getStructureSettings().setBiomes(HolderSet.m_205809_());
        }
    }

    /** Whether this structure is a vanilla village to be removed. */
    public static boolean empties(Holder<Structure> structure, boolean vanillaVillages) {
        // The tag test comes first; anything outside the village tag is never removed.
        if (vanillaVillages || !structure.m_203656_(StructureTags.f_215889_)) {
            return false;
        }
        // Only villages in the minecraft namespace; other mods' tagged villages stay.
        return structure.m_203543_()
                .map(key -> "minecraft".equals(key.m_135782_().m_135827_()))
                .orElse(false);
    }

    @Override
    public Codec<? extends StructureModifier> codec() {
        return CODEC;
    }
}
