// Stand-in for Minecraft's LookAtPlayerGoal: looks at the nearest entity of a kind within range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected final Class<? extends LivingEntity> f_25514_;
    protected final float f_25515_;
    @Nullable protected LivingEntity f_25513_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> kind, float range) {
        this.f_25512_ = mob; this.f_25514_ = kind; this.f_25515_ = range;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    /**
     * There is no random start chance or look-time limit here; the game's goal starts only by
     * chance and stops after a random time.
     */
    @Override public boolean m_8036_() {
        f_25513_ = f_25512_.m_9236_().m_45976_(f_25514_, f_25512_.m_20191_().m_82400_(f_25515_)).stream()
                .filter(e -> e != f_25512_ && e.m_6084_()).min((a, b) -> Double.compare(f_25512_.m_20280_(a), f_25512_.m_20280_(b))).orElse(null);
        return f_25513_ != null;
    }
    @Override public boolean m_8045_() { return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25515_ * f_25515_; }
    @Override public void m_8041_() { f_25513_ = null; }
    @Override public void m_8037_() { if (f_25513_ != null) f_25512_.m_21563_().m_24960_(f_25513_, 10.0F, 40.0F); }
}
