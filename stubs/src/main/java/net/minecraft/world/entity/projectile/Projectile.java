// Stand-in for Minecraft's Projectile: an entity with an owner that reacts to what it hits (flight is plain).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerId;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(@Nullable Entity owner) { cachedOwner = owner; ownerId = owner == null ? null : owner.m_20148_(); }
    /**
     * An owner read back from a tag stays null in this stub; Minecraft looks its saved UUID up in
     * the server level.
     */
    @Nullable public Entity m_19749_() { return cachedOwner; }

    /** sends it flying along a direction */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        // Inaccuracy is ignored here; Minecraft adds random spread to the direction.
        m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity));
    }
    public void m_37251_(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        Vec3 way = Vec3.m_82498_(pitch + roll, yaw);
        m_6686_(way.f_82479_, way.f_82480_, way.f_82481_, velocity, inaccuracy);
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }
    protected void m_5790_(EntityHitResult result) {}
    protected void m_8060_(BlockHitResult result) {}

    @Override protected void m_7380_(CompoundTag tag) { if (ownerId != null) tag.m_128362_("Owner", ownerId); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner"); }
}
