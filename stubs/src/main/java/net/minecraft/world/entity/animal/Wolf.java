// Stand-in for Minecraft's Wolf: only the members this mod calls; the collar colour is kept.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    private DyeColor collar = DyeColor.RED;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    public void m_30397_(DyeColor c) { collar = c; }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128344_("CollarColor", (byte) collar.ordinal()); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("CollarColor")) collar = DyeColor.m_41053_(tag.m_128445_("CollarColor")); }
}
