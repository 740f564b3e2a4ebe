package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.village.VillageNeighbours;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where the game starts a structure in a chunk: another surface structure gives way to a
 * cruise village nearby and starts nothing there.
 */
@Mixin(Structure.class)
public abstract class StructureMixin {

    /**
     * Runs at HEAD, before the structure plans its pieces. The empty start is the one the game
     * gives when a structure does not fit.
     */
    @Inject(method = "m_226596_", at = @At("HEAD"), cancellable = true)
    private void inocruise$giveWayToVillages(RegistryAccess access, ChunkGenerator generator, BiomeSource biomes,
                                             RandomState randomState, StructureTemplateManager templates, long seed,
                                             ChunkPos chunk, int references, LevelHeightAccessor height,
                                             Predicate<Holder<Biome>> validBiome,
                                             CallbackInfoReturnable<StructureStart> cir) {
        if (VillageNeighbours.givesWay((Structure) (Object) this, access, generator, biomes, randomState,
                templates, seed, chunk, height)) {
            cir.setReturnValue(StructureStart.f_73561_);
        }
    }
}
