// Stand-in for Minecraft's WoodType: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public record WoodType(String name, BlockSetType setType) {
    private static final Map<String, WoodType> TYPES = new LinkedHashMap<>();
    public static final WoodType OAK = m_61844_(new WoodType("oak", BlockSetType.OAK));
    public static synchronized WoodType m_61844_(WoodType type) { TYPES.put(type.name(), type); return type; }
}
