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
    /** setTame: a tamed wolf is a sturdier one (20 health, healed full), a wild one 8. */
    @Override public void m_7105_(boolean tame) {
        super.m_7105_(tame);
        net.minecraft.world.entity.ai.attributes.AttributeInstance health = m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
        if (health != null) health.m_22100_(tame ? 20.0D : 8.0D);
        if (tame) m_21153_(m_21233_());
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128344_("CollarColor", (byte) collar.ordinal()); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("CollarColor")) collar = DyeColor.m_41053_(tag.m_128445_("CollarColor")); }
}
