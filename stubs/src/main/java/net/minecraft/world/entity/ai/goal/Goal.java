// Stand-in for Minecraft's Goal: only the members this mod calls or overrides.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Goals continue while m_8036_ holds and are interruptible by default.
 */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();
    public boolean m_8045_() { return m_8036_(); }
    public boolean m_6767_() { return true; }
    public void m_8056_() {}
    public void m_8041_() {}
    public boolean m_183429_() { return false; }
    public void m_8037_() {}
    public void m_7021_(EnumSet<Flag> f) { flags.clear(); flags.addAll(f); }
    public EnumSet<Flag> m_7684_() { return flags; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
