// Stand-in for Minecraft's LocalPlayer: the client's view of the player; in one process it reads the server player's state.
package net.minecraft.client.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player server;

    public LocalPlayer(ClientLevel level, GameProfile profile, Player server) {
        super(level, profile);
        this.server = server;
    }

    @Override public Inventory m_150109_() { return server.m_150109_(); }
    @Override public ItemStack m_21205_() { return server.m_21205_(); }
    @Override public ItemStack m_21206_() { return server.m_21206_(); }
    @Override public boolean m_6117_() { return server.m_6117_(); }
    @Override public ItemStack m_21211_() { return server.m_21211_(); }
    @Override public InteractionHand m_7655_() { return server.m_7655_(); }
    @Override public double m_20185_() { return server.m_20185_(); }
    @Override public double m_20186_() { return server.m_20186_(); }
    @Override public double m_20189_() { return server.m_20189_(); }
    @Override public UUID m_20148_() { return server.m_20148_(); }
    /** The server's id for the player, as the join packet gives it, so what the server sends for that id reaches this player. */
    @Override public int m_19879_() { return server.m_19879_(); }

    /** Closes the open container on the server and the screen here. */
    @Override
    public void m_6915_() {
        server.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }
}
