// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, kept per entity (one process, no packets).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    /** the next free id per entity class, counting the ids of its superclasses */
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // No upper bound here; the game throws once an id would pass 254.
        int id = NEXT_ID.containsKey(owner) ? NEXT_ID.get(owner) : inherited(owner);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }
    private static int inherited(Class<?> c) {
        for (Class<?> s = c.getSuperclass(); s != null && s != Object.class; s = s.getSuperclass())
            if (NEXT_ID.containsKey(s)) return NEXT_ID.get(s);
        return 0;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id)) throw new IllegalArgumentException("Duplicate id value for " + key.id + "!");
        values.put(key.id, value);
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Unknown data key " + key.id + " on " + entity);
        return (T) values.get(key.id);
    }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            // Stores a copy; the game keeps the passed object and copies only when packing.
            values.put(key.id, key.serializer.copy(value));
            entity.m_7350_(key);
        }
    }
}
