// Stand-in for Minecraft's AgeableMob: only the members this mod calls; the age is kept.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Saves only Age; the game also saves ForcedAge and syncs the baby flag.
 */
public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public void m_146762_(int a) { boolean was = m_6162_(); age = a; if (was != m_6162_()) m_6210_(); }
    @Override public boolean m_6162_() { return age < 0; }
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    @Override public void m_8107_() { super.m_8107_(); if (age < 0) m_146762_(age + 1); else if (age > 0) age--; }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", age); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); m_146762_(tag.m_128451_("Age")); }
}
