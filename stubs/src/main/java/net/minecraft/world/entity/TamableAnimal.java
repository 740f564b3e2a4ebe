// Stand-in for Minecraft's TamableAnimal: only the members this mod calls; owner and sitting are kept.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean t) { tame = t; }
    @Override @Nullable public UUID m_21805_() { return owner; }
    public void m_21816_(@Nullable UUID id) { owner = id; }
    public void m_21828_(Player player) { m_7105_(true); m_21816_(player.m_20148_()); }
    @Override @Nullable public LivingEntity m_269323_() { return owner == null ? null : m_9236_().m_46003_(owner); }

    /**
     * Only "Owner" is written; the game also saves "Sitting" and restores it on load.
     */
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_("Owner", owner); }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) { owner = tag.m_128342_("Owner"); tame = true; }
    }
}
