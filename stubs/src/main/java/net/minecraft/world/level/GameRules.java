// Stand-in for Minecraft's GameRules: only the members this mod calls; values kept per level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.initial)); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean initial;
        Key(String id, boolean initial) { this.id = id; this.initial = initial; }
        @Override public String toString() { return id; }
    }
    public abstract static class Value<T extends Value<T>> {}
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        /**
         * The server argument is ignored and no change callback runs, unlike the game's set.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
