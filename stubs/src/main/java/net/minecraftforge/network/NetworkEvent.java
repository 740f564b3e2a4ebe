// Stand-in for Forge's NetworkEvent: the context a packet handler gets (its direction and sender).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final Connection connection;
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        Context(Connection connection, NetworkDirection direction, int index) {
            this.connection = connection;
            this.direction = direction;
            this.sender = null;
        }

        /** A packet delivered in this process: to the server from this sender, or to the client (no sender). */
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.connection = null;
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a packet to the server; null on the client. */
        public ServerPlayer getSender() {
            if (sender != null || connection == null) return sender;
            return direction == NetworkDirection.PLAY_TO_SERVER && connection.m_129538_() instanceof ServerGamePacketListenerImpl listener ? listener.m_142253_() : null;
        }

        /** The work runs at once: both sides share this process and its main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {}
    }
}
