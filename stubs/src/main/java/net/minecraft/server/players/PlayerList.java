// Stand-in for Minecraft's PlayerList: only the members this mod calls; players online, saved to <world>/playerdata.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();
    private final int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: his saved data, if any, is read back into him; the first to join owns the server. */
    public void add(ServerPlayer player) {
        File file = file(player);
        if (file != null && file.isFile()) {
            try {
                player.m_20258_(NbtIo.m_128937_(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        byUuid.put(player.m_20148_(), player);
        server.m_129927_().add(player.m_20148_(), player.m_36316_());
        server.setSingleplayerProfile(player.m_36316_());
    }

    /** A player leaves, saved first. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        byUuid.remove(player.m_20148_());
    }

    /** respawn: the dead player back in his level, restored in place of a new one (the host keeps this one); then Forge's PlayerRespawnEvent. */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepEverything) {
        player.restore();
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    /** getServer */
    public MinecraftServer m_7873_() {
        return server;
    }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        return byUuid.get(id);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getViewDistance */
    public int m_11312_() {
        return viewDistance;
    }

    /** broadcastSystemMessage: to every player, in the chat or (overlay) above the hotbar. */
    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[broadcast] " + message.getString());
        for (ServerPlayer player : List.copyOf(players)) {
            if (overlay) player.m_5661_(message, true);
            else player.m_213846_(message);
        }
    }

    /** getSingleplayerData: the owner's data as last saved, or null. */
    public CompoundTag m_6960_() {
        for (ServerPlayer player : players) {
            if (server.m_7779_(player.m_36316_())) return saved.get(player.m_20148_());
        }
        return null;
    }

    /** Saves one player (the name PlayerListInvoker's @Invoker("save") finds). */
    protected void save(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        saved.put(player.m_20148_(), tag);
        File file = file(player);
        if (file == null) return;
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : List.copyOf(players)) save(player);
    }

    private File file(ServerPlayer player) {
        java.nio.file.Path root = server.m_129843_(LevelResource.f_78182_);
        return root == null ? null : root.resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }
}
