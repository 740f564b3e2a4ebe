// Stand-in for mineminenomi's NuProjectileEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.entities;

import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** An ability's projectile: flies straight with its gravity for maxLife ticks and hurts what it meets. */
public class NuProjectileEntity extends Entity {
    private LivingEntity owner;
    private IAbility parent;
    private float damage;
    private int maxLife = 64;
    private float gravity;
    private int life;

    public NuProjectileEntity(EntityType<? extends NuProjectileEntity> type, Level level) {
        super(type, level);
    }

    public NuProjectileEntity(EntityType<? extends NuProjectileEntity> type, Level level, LivingEntity thrower, IAbility parent) {
        this(type, level);
        this.owner = thrower;
        this.parent = parent;
        Vec3 eye = thrower.m_146892_();
        this.m_6034_(eye.f_82479_, eye.f_82480_ - 0.1D, eye.f_82481_);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return this.damage;
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    public Optional<IAbility> getParent() {
        return Optional.ofNullable(this.parent);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        if (++this.life > this.maxLife) {
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        // The first living thing along the way, the owner excepted, is hit.
        List<Entity> near = this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(motion).m_82400_(1.0D),
                e -> e instanceof LivingEntity && e != this.owner && e.m_6084_());
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(motion.m_82556_()) / 0.25D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(motion.m_82490_((double) i / steps));
            for (Entity entity : near) {
                if (entity.m_20191_().m_82400_(0.3D).m_82390_(point)) {
                    this.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
                    this.m_5790_(new EntityHitResult(entity));
                    this.m_146870_();
                    return;
                }
            }
        }
        BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block != null && block.m_6662_() == HitResult.Type.BLOCK) {
            this.m_6034_(block.m_82450_().f_82479_, block.m_82450_().f_82480_, block.m_82450_().f_82481_);
            this.triggerBlockHitEvents(block);
            this.m_146870_();
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        this.m_20334_(motion.f_82479_, motion.f_82480_ - this.gravity, motion.f_82481_);
    }

    /** Minecraft's onHitEntity: hands the hit to the hit events. */
    public void m_5790_(EntityHitResult hit) {
        this.triggerEntityHitEvents(hit);
    }

    /** Deals the set damage from the owner to a living thing struck. */
    public void triggerEntityHitEvents(EntityHitResult hit) {
        if (this.m_9236_().m_5776_() || this.damage <= 0 || this.owner == null) return;
        if (hit.m_82443_() instanceof LivingEntity target && target != this.owner) {
            target.m_6469_(this.owner instanceof Player player ? this.m_269291_().m_269075_(player)
                    : this.m_269291_().m_269333_(this.owner), this.damage);
        }
    }

    public void triggerBlockHitEvents(BlockHitResult hit) {
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.damage = tag.m_128457_("Damage");
        this.maxLife = tag.m_128451_("MaxLife");
        this.gravity = tag.m_128457_("Gravity");
        this.life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("MaxLife", this.maxLife);
        tag.m_128350_("Gravity", this.gravity);
        tag.m_128405_("Life", this.life);
    }
}
