// Stand-in for Forge's SimpleChannel: packets encoded, decoded and handled on the other side, in this one process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger();
    private final ResourceLocation name;
    private final boolean versionsAgree;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        // Both predicates test this side's own version, so a mismatch shows only as each received
        // packet being dropped and logged; Forge compares each side's version with the other's
        // during the login handshake.
        this.versionsAgree = clientAccepts.test(version) && serverAccepts.test(version);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on channel " + name);
        if (byIndex.containsKey(index) || byType.containsKey(type))
            throw new IllegalArgumentException("Duplicate message " + type.getName() + " or discriminator " + index + " on channel " + name);
        Message<M> m = new Message<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, m);
        byType.put(type, m);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    /** From the client to the server, sent by the server's player matching this client's player. */
    public <M> void sendToServer(M message) {
        // The sender is the integrated server's player sharing the local player's UUID, or null,
        // and the handler runs at once on the calling thread, not on a network thread as in Forge.
        ServerPlayer sender = clientsServerPlayer();
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** From the server to each target player's client; only the client in this process (its player) receives. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            ByteBuf wire = encode(message);
            UUID local = localPlayer();
            // Only the local player's client gets the packet; for any other target the encoded
            // buffer is released unsent.
            if (local != null && player != null && local.equals(player.m_20148_())) receive(wire, NetworkDirection.PLAY_TO_CLIENT, null);
            else wire.release();
        }
    }

    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) { receive(encode(message), direction, sender); }

    @SuppressWarnings("unchecked")
    private <M> ByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(m.index());
        m.encoder().accept(message, new FriendlyByteBuf(raw));
        return raw;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(ByteBuf raw, NetworkDirection direction, ServerPlayer sender) {
        try {
            if (!versionsAgree) { LOGGER.error("Channel {} refused: the two sides' protocol versions disagree", name); return; }
            Message<M> m = (Message<M>) byIndex.get((int) raw.readUnsignedByte());
            if (m == null) { LOGGER.error("Received invalid discriminator on channel {}", name); return; }
            if (m.direction().isPresent() && m.direction().get() != direction) {
                LOGGER.error("Received invalid message {} on channel {} going {}", m.type().getName(), name, direction);
                return;
            }
            M decoded = m.decoder().apply(new FriendlyByteBuf(raw));
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
            m.handler().accept(decoded, () -> context);
        } finally {
            raw.release();
        }
    }

    private static UUID localPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    private static ServerPlayer clientsServerPlayer() {
        UUID local = localPlayer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return local == null || server == null ? null : server.m_6846_().m_11259_(local);
    }
}
