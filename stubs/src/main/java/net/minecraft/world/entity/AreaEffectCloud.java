// Stand-in for Minecraft's AreaEffectCloud: only the members this mod calls; a cloud that lasts its duration (its effects are plain).
package net.minecraft.world.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Ticking only discards the cloud after waitTime plus duration; unlike the game, it never applies
 * effects or shrinks the radius.
 */
public class AreaEffectCloud extends Entity {
    private float radius = 3.0F;
    private int duration = 600, waitTime = 20;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }
    public AreaEffectCloud(Level level, double x, double y, double z) { this(EntityType.f_20476_, level); m_6034_(x, y, z); }

    public void m_19712_(float r) { radius = r; }
    public void m_19734_(int d) { duration = d; }
    public void m_19740_(int w) { waitTime = w; }
    public void m_19724_(ParticleOptions p) { particle = p; }

    @Override public void m_8119_() { super.m_8119_(); if (!m_9236_().m_5776_() && f_19797_ >= waitTime + duration) m_146870_(); }
    @Override protected void m_8097_() {}
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Radius", radius); tag.m_128405_("Duration", duration); tag.m_128405_("WaitTime", waitTime); }
    @Override protected void m_7378_(CompoundTag tag) { radius = tag.m_128457_("Radius"); duration = tag.m_128451_("Duration"); waitTime = tag.m_128451_("WaitTime"); }
}
