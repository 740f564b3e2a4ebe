// Replacement for akumalib's UnseenSeat, written from this mod's calls.
package com.garrezo.akumalib.api.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An invisible seat: it goes away once it should not stay (by default, once nobody sits on it) and is saved only when ridden. */
public class UnseenSeat extends Entity {
    /** Ticks a fresh seat with nobody on it waits for its sitter. */
    private static final int GRACE = 5;

    public UnseenSeat(EntityType<? extends UnseenSeat> type, Level level) {
        super(type, level);
    }

    /** Whether the seat may go on existing. */
    protected boolean stays() { return !this.m_20197_().isEmpty(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && (this.f_19797_ > GRACE || !this.m_20197_().isEmpty()) && !stays()) this.m_146870_();
    }

    @Override
    public boolean m_142391_() { return !this.m_20197_().isEmpty() && stays(); }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
