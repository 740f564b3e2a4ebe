// Stand-in for Minecraft's Clearable: only the members this mod calls.
package net.minecraft.world;

public interface Clearable {
    void m_6211_();

    static void m_18908_(Object o) { if (o instanceof Clearable c) c.m_6211_(); }
}
