// Stand-in for Forge's ServerStoppingEvent: the server is about to stop (the host fires it; the mod doesn't listen).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
