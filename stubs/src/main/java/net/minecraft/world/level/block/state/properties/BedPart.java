// Stand-in for Minecraft's BedPart: a block state value.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/**
 * Two bed-part values named head and foot.
 */
public enum BedPart implements StringRepresentable {
    HEAD("head"),
    FOOT("foot");
    private final String name;
    BedPart(String name) { this.name = name; }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }
}
