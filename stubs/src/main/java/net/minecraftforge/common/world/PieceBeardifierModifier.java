// Stand-in for Forge's PieceBeardifierModifier: a structure piece saying how the land around it is smoothed.
package net.minecraftforge.common.world;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;

public interface PieceBeardifierModifier {
    BoundingBox getBeardifierBox();

    TerrainAdjustment getTerrainAdjustment();

    default int getGroundLevelDelta() { return 0; }
}
