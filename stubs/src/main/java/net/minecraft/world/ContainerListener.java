// Stand-in for Minecraft's ContainerListener: only the members this mod calls.
package net.minecraft.world;

public interface ContainerListener {
    void m_5757_(Container container);
}
