package com.garrezo.inocruise.chemistry;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.BombItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A Chemist ball in the air, bursting the moment it meets anything.
 */
public class ChemistBall extends ThrowableItemProjectile
{
    public ChemistBall(EntityType<? extends ChemistBall> type, Level level)
    {
        super(type, level);
    }

    public ChemistBall(Level level, LivingEntity thrower)
    {
        super(CruiseEntities.CHEMIST_BALL.get(), thrower, level);
    }

    @Override
    protected Item m_7881_()
    {
        // A poison ball, matching the POISON fallback in getKind.
        return CruiseItems.POISON_BALL.get();
    }

    /** The burst to run - the thrown item's kind, or poison for any other item. */
    public BallKind getKind()
    {
        return m_7846_().m_41720_() instanceof BallItem ball ? ball.getKind() : BallKind.POISON;
    }

    @Override
    protected void m_6532_(HitResult result)
    {
        super.m_6532_(result);
        if (m_9236_() instanceof ServerLevel server)
        {
            // Bomb items fly as this projectile too but never reach getKind.
            if (m_7846_().m_41720_() instanceof BombItem bomb)
            {
                // A thrown bomb runs its own burst.
                bomb.burst(server, result.m_82450_(), m_19749_());
            }
            else
            {
                getKind().burst(server, result.m_82450_(), m_19749_());
            }
            // Removed only on the branch that ran a burst, right after it, so a server-side ball
            // bursts once at its first hit.
            m_146870_();
        }
    }
}
