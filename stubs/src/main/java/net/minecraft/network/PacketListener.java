// Stand-in for Minecraft's PacketListener: what handles a connection's packets.
package net.minecraft.network;

public interface PacketListener {
}
