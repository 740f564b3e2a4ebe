// Stand-in for Forge's ServerLifecycleHooks: the server running in this process.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** The host's part: called as the server starts, and with null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
