// Stand-in for Forge's ServerStartedEvent: the server has started (the host fires it; the mod doesn't listen).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
