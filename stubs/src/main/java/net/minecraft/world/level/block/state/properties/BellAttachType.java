// Stand-in for Minecraft's BellAttachType: a block state value.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/**
 * Four bell attachment values, serialized in lower case.
 */
public enum BellAttachType implements StringRepresentable {
    FLOOR("floor"),
    CEILING("ceiling"),
    SINGLE_WALL("single_wall"),
    DOUBLE_WALL("double_wall");
    private final String name;
    BellAttachType(String name) { this.name = name; }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }
}
