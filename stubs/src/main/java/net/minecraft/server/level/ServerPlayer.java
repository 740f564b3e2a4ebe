// Stand-in for Minecraft's ServerPlayer: only the members this mod calls; keeps the messages he was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.network.NetworkHooks;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<Component> messages = new ArrayList<>();
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;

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

    /** tick: the player's, then the open menu's changes go to his client. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
    }

    /** closeContainer: the menu closes here, and the close-container packet closes his client's screen. */
    @Override
    public void m_6915_() {
        super.m_6915_();
        NetworkHooks.closeClient(this);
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

    /** startSleepInBed: a problem Forge's PlayerSleepInBedEvent names stops it; else the bed becomes his spawn, and by night he lies down. */
    @Override
    public Either<BedSleepingProblem, Unit> m_7720_(BlockPos pos) {
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(this, Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStatus() != null) return Either.left(event.getResultStatus());
        if (m_5803_() || !m_6084_()) return Either.left(BedSleepingProblem.OTHER_PROBLEM);
        m_9158_(m_9236_().m_46472_(), pos, m_146908_(), false, true);
        if (m_9236_().m_46461_()) return Either.left(BedSleepingProblem.NOT_POSSIBLE_NOW);
        return super.m_7720_(pos);
    }

    /** setRespawnPosition: unless Forge's PlayerSetSpawnEvent is canceled (null: back to the world's spawn). */
    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerSetSpawnEvent(this, pos == null ? Level.f_46428_ : dimension, pos, forced))) return;
        respawnPosition = pos;
        respawnAngle = angle;
    }

    /** getRespawnPosition: his bed, or null for the world's spawn. */
    @Nullable
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    /**
     * Back from death as the player list's new player would be: alive and hale, without effects, fire or fall, at his bed
     * (while it stands) or the world's spawn; what he carries and his data (the mods' too) stay with him.
     */
    public void restore() {
        m_146867_();
        f_20890_ = false;
        f_20919_ = 0;
        m_21153_(m_21233_());
        m_21219_();
        m_20095_();
        m_183634_();
        m_20256_(Vec3.f_82478_);
        boolean bed = respawnPosition != null && m_9236_().m_8055_(respawnPosition).m_60734_() instanceof BedBlock;
        BlockPos at = bed ? respawnPosition.m_7494_() : ((PrimaryLevelData) m_9236_().m_6106_()).spawn;
        m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, bed ? respawnAngle : 0.0F, 0.0F);
    }
}
