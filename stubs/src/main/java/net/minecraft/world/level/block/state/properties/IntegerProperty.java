// Stand-in for Minecraft's IntegerProperty: an int range block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds min through max inclusive; unlike Minecraft, a negative min or a max not above min is not
 * rejected.
 */
public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        values = Collections.unmodifiableList(v);
    }
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    @Override public List<Integer> m_6908_() { return values; }
    @Override public String m_6940_(Integer value) { return value.toString(); }
}
