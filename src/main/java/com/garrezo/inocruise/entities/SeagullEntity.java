/*
 * A catchable flying bird that can be tied to a numbered world event, circling a fixed point above
 * it while the event lasts. feedOver records the event id and centre, sets a synced feeding flag
 * and takes off. While that flag is set the gull reports no flee distance, refuses capture,
 * ignores damage that doesn't bypass invulnerability, forces two inherited checks to false and is
 * rendered farther away. The server looks the event up every 40 ticks and calls stopFeeding once
 * it is gone, and the nested FeedingGoal reads the centre to orbit and dive.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SeagullEntity extends CatchableFlyingCreature implements CaughtAsItem {

    /**
     * Flee distance used whenever the feeding flag is clear.
     */
    public static final float FLEE_DISTANCE = 10.0f;
    /** Distance up to which a feeding gull is still rendered. */
    public static final double FEEDING_SEEN = 128.0d;

    /**
     * Kept in synced entity data so isFeeding answers the same on both sides; school and schoolAt
     * are plain fields.
     */
    private static final EntityDataAccessor<Boolean> FEEDING = SynchedEntityData.m_135353_(SeagullEntity.class,
            EntityDataSerializers.f_135035_);

    /** The feeding event this gull belongs to, or -1. */
    private int school = -1;
    /** Mid-point of the feeding the gull circles above. */
    @Nullable
    private BlockPos schoolAt;

    public SeagullEntity(EntityType<? extends SeagullEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Sets two attributes, to 0.3 and 0.6, on top of the catchable flying defaults.
        return createCatchableFlyingAttributes()
                .m_22268_(Attributes.f_22279_, 0.3d)
                .m_22268_(Attributes.f_22280_, 0.6d);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the flag as false, so a new gull is not feeding until feedOver runs.
        this.f_19804_.m_135372_(FEEDING, false);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1; the goal only starts while the gull is feeding and has a centre, as its
        // m_8036_ checks.
        this.f_21345_.m_25352_(1, new SeagullEntity.FeedingGoal(this));
    }

    protected boolean canLand() {
        return true;
    }

    public float getFleeDistance() {
        // A feeding gull does not flee.
        return this.isFeeding() ? 0.0f : FLEE_DISTANCE;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.SEAGULL.get());
    }

    /** Sits over a feeding event and starts circling above it. */
    public void feedOver(int event, BlockPos middle) {
        // Overwrites any earlier event, so a gull follows at most one event at a time.
        this.school = event;
        this.schoolAt = middle.m_7949_();
        this.f_19804_.m_135381_(FEEDING, true);
        // Takes off after the flag is set, so the gull is airborne when FeedingGoal can start.
        this.takeOff();
    }

    /** Stops feeding. */
    public void stopFeeding() {
        // Resetting school to -1 also stops the event lookup in m_8024_, which only runs for
        // non-negative ids.
        this.school = -1;
        this.schoolAt = null;
        this.f_19804_.m_135381_(FEEDING, false);
    }

    public boolean isFeeding() {
        return this.f_19804_.m_135370_(FEEDING);
    }

    /** Whether this gull is currently feeding over the given event. */
    public boolean feedsOver(int event) {
        // Both must hold: a matching id is not enough once the flag has been cleared.
        return this.school == event && this.isFeeding();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();

        // Runs only for a gull in an event, only when f_19797_ is a multiple of 40, and only when
        // m_20194_ returns non-null, since the lookup needs that value.
        if (this.school >= 0 && this.f_19797_ % 40 == 0 && this.m_20194_() != null) {
            // An empty lookup result means the event is over, so the gull is released.
            if (AkumaWorldEvents.get(this.m_20194_(), this.school).isEmpty()) {
                this.stopFeeding();
            }
        }
    }

    @Override
    public boolean canBeCapturedWith(ItemStack tool) {
        // A feeding gull refuses every tool; otherwise the inherited rule decides.
        return !this.isFeeding() && super.canBeCapturedWith(tool);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A feeding gull only takes damage that bypasses invulnerability.
        if (this.isFeeding() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142391_() {
        // Forced to false while feeding; otherwise the inherited answer stands, as in m_6785_
        // below.
        return !this.isFeeding() && super.m_142391_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return !this.isFeeding() && super.m_6785_(distanceToClosestPlayer);
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // While feeding, the squared distance is compared with FEEDING_SEEN squared, 16384: at 100
        // blocks, 10000 is under it and the gull shows; at 130 blocks, 16900 is past it.
        return this.isFeeding() ? distanceSqr < FEEDING_SEEN * FEEDING_SEEN : super.m_6783_(distanceSqr);
    }

    /** Circles above the feeding and now and then dives at the water. */
    static final class FeedingGoal extends Goal {

        /** Horizontal radius of the orbit, and the vertical band it stays in. */
        private static final double NEAREST = 2.0d;
        private static final double FARTHEST = 7.0d;
        private static final double LOWEST = 3.0d;
        private static final double HIGHEST = 8.0d;
        /** One tick in this many, the gull starts a dive. */
        private static final int DIVE_CHANCE = 160;
        /**
         * Upper bound, in m_8037_ calls, on one dive; diving is set to this and counts down by one
         * per call.
         */
        private static final int LONGEST_DIVE = 100;

        private final SeagullEntity gull;
        /**
         * Orbit radius and height above the centre, re-rolled by circleAnew when the goal starts
         * and after each dive.
         */
        private double radius;
        private double height;
        /**
         * Orbit direction, +1 or -1, chosen at random when the goal starts.
         */
        private int way = 1;
        /**
         * Calls left in the current dive; dive holds the target point and is null while circling.
         */
        private int diving;
        @Nullable
        private Vec3 dive;

        FeedingGoal(SeagullEntity gull) {
            this.gull = gull;
            // Claims only the MOVE flag, so goals using other flags can run alongside it.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean m_8036_() {
            // The centre check keeps m_8037_ from running without a point to orbit; m_8037_
            // re-checks it because stopFeeding can clear it.
            return this.gull.isFeeding() && this.gull.schoolAt != null;
        }

        public boolean m_183429_() {
            // Returns true for every instance; DIVE_CHANCE and LONGEST_DIVE both count calls to
            // m_8037_.
            return true;
        }

        public void m_8056_() {
            this.way = this.gull.m_217043_().m_188499_() ? 1 : -1;
            this.circleAnew();
        }

        private void circleAnew() {
            this.diving = 0;
            this.dive = null;
            // Radius lies in [2, 7): a draw of 0.5 gives 2 + 0.5 * 5 = 4.5.
            this.radius = NEAREST + this.gull.m_217043_().m_188500_() * (FARTHEST - NEAREST);
            // Height lies in [3, 8) above the centre's y: a draw of 0.2 gives 3 + 0.2 * 5 = 4.
            this.height = LOWEST + this.gull.m_217043_().m_188500_() * (HIGHEST - LOWEST);
        }

        public void m_8037_() {
            BlockPos middle = this.gull.schoolAt;
            if (middle == null) {
                return;
            }
            // Uses the block's middle: a centre at x = 10 gives cx = 10.5.
            double cx = middle.m_123341_() + 0.5d;
            double cz = middle.m_123343_() + 0.5d;

            if (this.dive != null) {
                // While diving, steers at the target with speed factor 1.6, against 1.0 when
                // circling.
                this.gull.m_21566_().m_6849_(this.dive.f_82479_, this.dive.f_82480_, this.dive.f_82481_, 1.6d);
                this.diving -= 1;
                // The dive ends when the countdown runs out, when the gull is no more than 0.3
                // above the target's y, or when the distance check against the target drops under
                // 1.5; it then splashes and picks a new orbit.
                if (this.diving <= 0 || this.gull.m_20186_() <= this.dive.f_82480_ + 0.3d
                        || this.gull.m_20182_().m_82557_(this.dive) < 1.5d) {
                    this.splash();
                    this.circleAnew();
                }
                // Returns so that no new dive is rolled and no orbit step runs during a dive.
                return;
            }

            // One chance in 160 per call while circling, so a circling gull dives on average once
            // every 160 calls.
            if (this.gull.m_217043_().m_188503_(DIVE_CHANCE) == 0) {
                // Picks a spot in the school to dive at.
                double angle = this.gull.m_217043_().m_188500_() * Math.PI * 2.0d;
                // The target lies up to 2 blocks horizontally from the block's middle and 0.6
                // above the centre's y.
                double far = this.gull.m_217043_().m_188500_() * 2.0d;
                this.dive = new Vec3(cx + Math.cos(angle) * far, middle.m_123342_() + 0.6d, cz + Math.sin(angle) * far);
                this.diving = LONGEST_DIVE;
                return;
            }

            // Otherwise circles around the feeding.
            double at = Math.atan2(this.gull.m_20189_() - cz, this.gull.m_20185_() - cx) + this.way * 0.7d;
            this.gull.m_21566_().m_6849_(cx + Math.cos(at) * this.radius, middle.m_123342_() + this.height,
                    cz + Math.sin(at) * this.radius, 1.0d);
        }

        private void splash() {
            // Does nothing on the client or without a target.
            if (this.dive == null || !(this.gull.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // 14 particles spread 0.3, 0.1, 0.3 around a point 0.4 below the target; since the
            // target is 0.6 above the centre's y, they appear 0.2 above it.
            level.m_8767_(ParticleTypes.f_123769_, this.dive.f_82479_, this.dive.f_82480_ - 0.4d, this.dive.f_82481_,
                    14, 0.3d, 0.1d, 0.3d, 0.0d);
            // Pitch is 0.9 plus up to 0.3 of a random float, giving 0.9 up to 1.2.
            level.m_6263_(null, dive.f_82479_, dive.f_82480_, dive.f_82481_, SoundEvents.f_11940_, SoundSource.NEUTRAL,
                    0.35f, 0.9f + this.gull.m_217043_().m_188501_() * 0.3f);
        }
    }

}
