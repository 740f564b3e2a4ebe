// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in the player's ticks.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;

public class ItemCooldowns {
    private final Map<Item, Integer> endsAt = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return endsAt.getOrDefault(item, 0) > tickCount; }
    public void m_41524_(Item item, int ticks) { endsAt.put(item, tickCount + ticks); }
    /** one tick of the owner */
    public void m_41518_() { tickCount++; endsAt.values().removeIf(end -> end <= tickCount); }
}
