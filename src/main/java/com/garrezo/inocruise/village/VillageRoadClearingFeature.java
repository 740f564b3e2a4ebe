/*
 * World generation step that tidies the ground around this mod's village structure in the chunk
 * being decorated. It looks up the village structure, finds its starts that reach this chunk, and
 * clears around all of each start's pieces within a box six blocks wider than the chunk. Lane
 * pieces touching the chunk then clear their overhangs, and building pieces touching it plant
 * crops.
 */
package com.garrezo.inocruise.village;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class VillageRoadClearingFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * If this key is not in the structure registry, placement stops at once and returns false.
     */
    private static final ResourceKey<Structure> VILLAGE =
            ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("inocruise", "village"));

    public VillageRoadClearingFeature(Codec<NoneFeatureConfiguration> config) {
        super(config);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(VILLAGE);
        if (village == null) {
            return false;
        }
        StructureManager structureManager = level.m_6018_().m_215010_();
        // Inside a world-gen region, the manager is rebound to that region before any starts are
        // looked up.
        if (level instanceof WorldGenRegion worldgenregion) {
            structureManager = structureManager.m_220468_(worldgenregion);
        }
        boolean cleared = false;
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        // The chunk box runs the level's full build height, so height never limits a piece.
        BoundingBox chunk = new BoundingBox(chunkPos.m_45604_(), level.m_141937_(), chunkPos.m_45605_(),
                chunkPos.m_45608_(), level.m_151558_(), chunkPos.m_45609_());

        // Clearing reaches six blocks past the chunk's edges.
        BoundingBox route = new BoundingBox(chunk.m_162395_() - 6, chunk.m_162396_(),
                chunk.m_162398_() - 6, chunk.m_162399_() + 6, chunk.m_162400_(),
                chunk.m_162401_() + 6);

        // The predicate checks identity against the looked-up village, so only that structure's
        // starts are visited.
        for (StructureStart start : structureManager.m_220477_(chunkPos, other -> other == village)) {
            // Any positive count from the clearing marks the chunk as changed.
            cleared |= VillageClearing.clear(level, start.m_73602_(), route) > 0;

            for (StructurePiece piece : start.m_73602_()) {
                if (piece instanceof VillageLanePiece lane
                        && lane.m_73547_().m_71049_(chunk)) {
                    cleared |= lane.clearOverhang(level, chunk);
                } else if (piece instanceof VillageBuildingPiece building
                        && building.m_73547_().m_71049_(chunk)) {
                    // Planting crops never changes the returned result.
                    building.crops(level, chunk);
                }
            }
        }
        // Stays false when no village start reaches the chunk or nothing was cleared.
        return cleared;
    }
}
