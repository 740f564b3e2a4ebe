// Stand-in for Minecraft's NaturalSpawner: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;

public class NaturalSpawner {
    /** isSpawnPositionOk: on ground, a solid block below and room for the body; in water, water. */
    public static boolean m_47051_(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        if (placement == SpawnPlacements.Type.IN_WATER) return !level.m_6425_(pos).m_76178_() && !level.m_8055_(pos.m_7494_()).m_280555_();
        return level.m_8055_(pos.m_7495_()).m_280555_() && !level.m_8055_(pos).m_280555_() && !level.m_8055_(pos.m_7494_()).m_280555_();
    }
}
