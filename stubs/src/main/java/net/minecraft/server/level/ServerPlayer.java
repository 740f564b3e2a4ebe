// Stand-in for Minecraft's ServerPlayer: only the members this mod calls; keeps the messages he was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** setGameMode: creative builds at once and is not hurt, as are spectators. */
    public boolean m_143403_(GameType type) {
        if (!f_8941_.setGameType(type)) return false;
        m_150110_().f_35937_ = type == GameType.CREATIVE;
        m_150110_().f_35934_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        return true;
    }

    /** isCreative */
    @Override
    public boolean m_7500_() {
        return f_8941_.gameType() == GameType.CREATIVE;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return f_8941_.gameType() == GameType.SPECTATOR;
    }

    /** getServer */
    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) {
        messages.add(message);
    }

    /** displayClientMessage: chat or action bar, kept alike. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** The messages sent to this player, oldest first; a run prints and clears them. */
    public List<Component> messages() {
        return messages;
    }

    /** teleportTo another place (the mod only sends players within their own level). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        m_6021_(x, y, z);
    }
}
