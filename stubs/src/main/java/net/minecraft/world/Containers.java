// Stand-in for Minecraft's Containers: only the members this mod calls; spills stacks as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19002_(Level level, BlockPos pos, Container c) { spill(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), c); }
    public static void m_18998_(Level level, Entity at, Container c) { spill(level, at.m_20185_(), at.m_20186_(), at.m_20189_(), c); }
    private static void spill(Level level, double x, double y, double z, Container c) {
        for (int i = 0; i < c.m_6643_(); i++) m_18992_(level, x, y, z, c.m_8020_(i));
    }
    /** drops the stack in pieces of at most its max stack size */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            ItemEntity e = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.m_41620_(stack.m_41741_()));
            level.m_7967_(e);
        }
    }
}
