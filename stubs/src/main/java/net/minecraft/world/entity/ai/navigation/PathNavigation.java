// Stand-in for Minecraft's PathNavigation: pathfinding is plain here (no path is ever found, so it is always done).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_;

    protected PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; }

    @Nullable public Path m_7864_(BlockPos pos, int accuracy) { return null; }
    @Nullable public Path m_26570_() { return null; }
    public boolean m_26536_(@Nullable Path path, double speed) { return false; }
    public boolean m_26519_(double x, double y, double z, double speed) { return false; }
    public boolean m_5624_(Entity target, double speed) { return false; }
    /**
     * This is always true, whereas in the game navigation is done only with no path or at the
     * path's end.
     */
    public boolean m_26571_() { return true; }
    public void m_26573_() {}
}
