// Stand-in for Minecraft's ClientboundGameEventPacket: a game event and its value.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike Minecraft's packet, it keeps the event and value but exposes neither.
 */
public class ClientboundGameEventPacket implements Packet<ClientGamePacketListener> {
    public static final Type f_132160_ = new Type(7);
    public static final Type f_132161_ = new Type(8);
    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) { this.event = event; this.param = param; }

    public record Type(int id) {}
}
