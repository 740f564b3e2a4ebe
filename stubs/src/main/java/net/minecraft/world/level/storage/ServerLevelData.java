// Stand-in for Minecraft's ServerLevelData: only the members this mod calls (the weather clocks).
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    int m_6537_();
    int m_6558_();
    int m_6531_();
    void m_7250_(net.minecraft.core.BlockPos spawn, float angle);
}
