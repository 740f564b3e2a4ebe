// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members this mod calls; keeps the packets sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    private final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    /** Attaches itself to the player (f_8906_) and to the connection. */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.f_8906_ = this;
        connection.m_129505_(this);
    }

    /** getPlayer */
    public ServerPlayer m_142253_() {
        return player;
    }

    public Connection connection() {
        return connection;
    }

    /** send: kept, as the client half is not reached from here. */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }

    /** The packets sent to the player, oldest first. */
    public List<Packet<?>> sent() {
        return sent;
    }

    /** isAcceptingMessages */
    public boolean m_6198_() {
        return true;
    }
}
