// Stand-in for Minecraft's Connection: only the members this mod and its stand-ins call; its direction and listener.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private PacketListener listener;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public void m_129505_(PacketListener listener) { this.listener = listener; }
    public PacketListener m_129538_() { return listener; }
}
