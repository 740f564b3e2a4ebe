// Replacement for akumalib's ProfessionProgress, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import net.minecraft.network.FriendlyByteBuf;

public record ProfessionProgress(int level, long totalXp, long xpIntoLevel, long xpForNextLevel, int maxLevel) {
    public static final ProfessionProgress NONE = new ProfessionProgress(0, 0, 0, 0, 0);

    public boolean isUnknown() { return maxLevel <= 0; }
    public boolean isMaxLevel() { return !isUnknown() && level >= maxLevel; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(level); buf.m_130103_(totalXp); buf.m_130103_(xpIntoLevel); buf.m_130103_(xpForNextLevel); buf.m_130130_(maxLevel);
    }

    public static ProfessionProgress decode(FriendlyByteBuf buf) {
        return new ProfessionProgress(buf.m_130242_(), buf.m_130258_(), buf.m_130258_(), buf.m_130258_(), buf.m_130242_());
    }
}
