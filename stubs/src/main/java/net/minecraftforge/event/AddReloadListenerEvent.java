// Stand-in for Forge's AddReloadListenerEvent: mods add listeners run when the server's data (re)loads.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<SimpleJsonResourceReloadListener> listeners = new ArrayList<>();

    public void addListener(SimpleJsonResourceReloadListener listener) { listeners.add(listener); }

    /** The listeners added, in order (the host runs them on each data load). */
    public List<SimpleJsonResourceReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
