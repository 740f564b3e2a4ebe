// Stand-in for Minecraft's ResourceManagerReloadListener: only the members this mod calls or overrides.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    /** onResourceManagerReload: the resources were (re)loaded. */
    void m_6213_(ResourceManager resources);
}
