// Stand-in for mineminenomi's ProjectileComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.function.Function;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/** Makes the ability's projectile and sends it where the user looks. */
public class ProjectileComponent extends AbilityComponent {
    private final Function<LivingEntity, NuProjectileEntity> factory;

    public ProjectileComponent(IAbility owner, Function<LivingEntity, NuProjectileEntity> factory) {
        super(owner);
        this.factory = factory;
    }

    public NuProjectileEntity shoot(LivingEntity user, float speed, float inaccuracy) {
        NuProjectileEntity projectile = this.factory.apply(user);
        if (projectile == null) return null;
        Vec3 look = user.m_20154_();
        double d = 0.0075D * inaccuracy;
        Vec3 spread = new Vec3((user.m_217043_().m_188500_() - 0.5D) * d, (user.m_217043_().m_188500_() - 0.5D) * d,
                (user.m_217043_().m_188500_() - 0.5D) * d);
        Vec3 motion = look.m_82549_(spread).m_82490_(speed);
        projectile.m_20256_(motion);
        user.m_9236_().m_7967_(projectile);
        return projectile;
    }
}
