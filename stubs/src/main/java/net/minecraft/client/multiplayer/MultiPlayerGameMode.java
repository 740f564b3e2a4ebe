// Stand-in for Minecraft's MultiPlayerGameMode: only the members this mod calls; in one process a menu button goes straight to the server's menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Presses button `buttonId` of the open container `containerId`, on the server's copy of the menu, as the button packet would. */
    public void m_105208_(int containerId, int buttonId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || minecraft.f_91074_ == null) return;
        ServerPlayer player = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        if (player != null && player.f_36096_.f_38840_ == containerId && player.f_36096_.m_6366_(player, buttonId)) {
            player.f_36096_.m_38946_();
        }
    }
}
