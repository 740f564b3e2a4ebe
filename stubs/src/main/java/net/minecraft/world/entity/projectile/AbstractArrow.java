// Stand-in for Minecraft's AbstractArrow: an arrow's base (flight is plain).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }

    /**
     * Defines no synched data, unlike Minecraft's crit and pierce entries.
     */
    @Override protected void m_8097_() {}
}
