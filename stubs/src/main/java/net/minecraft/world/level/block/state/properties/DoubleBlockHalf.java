// Stand-in for Minecraft's DoubleBlockHalf: a block state value.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/**
 * Two half values named upper and lower.
 */
public enum DoubleBlockHalf implements StringRepresentable {
    UPPER("upper"),
    LOWER("lower");
    private final String name;
    DoubleBlockHalf(String name) { this.name = name; }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }
}
