// Stand-in for Valkyrien Skies' VSAssemblyEvents: only the members this mod calls.
package org.valkyrienskies.mod.common.assembly;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3ic;
import org.valkyrienskies.core.api.ships.ServerShip;

/** The ship-assembly events: before the blocks are copied, and after they are pasted into the new ship. */
public final class VSAssemblyEvents {
    public static final VSAssemblyEvents INSTANCE = new VSAssemblyEvents();
    private final EventEmitter<BeforeCopy> beforeCopy = new EventEmitter<>();
    private final EventEmitter<OnPasteAfterBlocksAreLoaded> onPasteAfterBlocksAreLoaded = new EventEmitter<>();

    private VSAssemblyEvents() {
    }

    public EventEmitter<BeforeCopy> getBeforeCopy() {
        return this.beforeCopy;
    }

    public EventEmitter<OnPasteAfterBlocksAreLoaded> getOnPasteAfterBlocksAreLoaded() {
        return this.onPasteAfterBlocksAreLoaded;
    }

    /** Listeners of one event; each is handed the event and its own registration. */
    public static final class EventEmitter<T> {
        private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

        public Listener<T> on(Handler<T> handler) {
            Listener<T> listener = new Listener<>(this, handler);
            this.listeners.add(listener);
            return listener;
        }

        public void emit(T event) {
            for (Listener<T> listener : this.listeners) listener.handler.handle(event, listener);
        }
    }

    @FunctionalInterface
    public interface Handler<T> {
        void handle(T event, Listener<T> listener);
    }

    /** A registration, which can be taken back. */
    public static final class Listener<T> {
        private final EventEmitter<T> emitter;
        private final Handler<T> handler;

        private Listener(EventEmitter<T> emitter, Handler<T> handler) {
            this.emitter = emitter;
            this.handler = handler;
        }

        public void unregister() {
            this.emitter.listeners.remove(this);
        }
    }

    /** Before the blocks around the center are copied; the temp data goes on to the paste. */
    public record BeforeCopy(ServerLevel level, Vector3ic center, Map<String, Object> tempData) {
        public BeforeCopy(ServerLevel level, Vector3ic center) {
            this(level, center, new HashMap<>());
        }

        public ServerLevel getLevel() {
            return this.level;
        }

        public Vector3ic getCenter() {
            return this.center;
        }

        public Map<String, Object> getTempData() {
            return this.tempData;
        }
    }

    /** After the blocks were pasted into the new ship. */
    public record OnPasteAfterBlocksAreLoaded(ServerLevel level, ServerShip newShip, Map<String, Object> tempData) {
        public ServerLevel getLevel() {
            return this.level;
        }

        public ServerShip getNewShip() {
            return this.newShip;
        }

        public Map<String, Object> getTempData() {
            return this.tempData;
        }
    }
}
