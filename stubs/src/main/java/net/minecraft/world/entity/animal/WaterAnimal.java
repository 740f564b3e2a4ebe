// Stand-in for Minecraft's WaterAnimal: only the members this mod calls or overrides.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class WaterAnimal extends PathfinderMob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) { super(type, level); }

    @Override public boolean m_6040_() { return true; }
    @Override public MobType m_6336_() { return MobType.f_21644_; }
    @Override public boolean m_6063_() { return false; }
    /** out of water the air runs down (plain: the mob is always taken as in water) */
    protected void m_6229_(int air) {}
}
