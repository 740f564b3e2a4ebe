// Stand-in for Minecraft's LightningBolt: only the members this mod calls; strikes are plain (no fire, no damage).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean v) { visualOnly = v; }
    public void m_20879_(@Nullable ServerPlayer p) { cause = p; }

    @Override public void m_8119_() { super.m_8119_(); if (--life < 0) m_146870_(); }
    @Override protected void m_8097_() {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
