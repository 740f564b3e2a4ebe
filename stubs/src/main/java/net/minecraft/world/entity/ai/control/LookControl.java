// Stand-in for Minecraft's LookControl: turns the mob's head toward what it is told to look at, at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { m_24950_(x, y, z); }
    public void m_24950_(double x, double y, double z) {
        double dx = x - f_24937_.m_20185_(), dz = z - f_24937_.m_20189_();
        f_24937_.m_5616_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }
}
