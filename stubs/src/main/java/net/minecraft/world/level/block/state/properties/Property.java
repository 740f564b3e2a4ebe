// Stand-in for Minecraft's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) { this.name = name; this.type = type; }

    public String m_61708_() { return name; }
    public abstract List<T> m_6908_();
    public abstract String m_6940_(T value);
    public Optional<T> m_6215_(String value) {
        for (T t : m_6908_()) if (m_6940_(t).equals(value)) return Optional.of(t);
        return Optional.empty();
    }
    /**
     * Name only; the game's Property also shows its class and values.
     */
    @Override public String toString() { return name; }
}
