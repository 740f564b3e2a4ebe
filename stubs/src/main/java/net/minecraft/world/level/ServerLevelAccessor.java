// Stand-in for Minecraft's ServerLevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
    default void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity rider : entity.m_20197_()) m_47205_(rider);
    }
    default DifficultyInstance m_6436_(BlockPos pos) { return m_6018_().m_6436_(pos); }
}
