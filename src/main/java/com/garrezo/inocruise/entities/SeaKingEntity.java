package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.fishing.FisherTalents;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseSounds;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A multipart sea boss. He circles his target, winds up and charges along a fixed line, sweeps
 * nearby players with his tail and, once wounded, fires an aimed water jet. Unless surfaced after
 * a charge he takes reduced damage, projectiles even less.
 */
public class SeaKingEntity extends WaterAnimal {
    public enum Variant {
        LARGE("large", 4.0f, 140, 8, 900),
        EXTRA_LARGE("extra_large", 5.5f, 200, 11, 1400),
        GOLDFISH("goldfish", 7.0f, 260, 14, 2000);

        private final String name;
        private final float scale;
        private final int health;
        private final int damage;
        /** Fisher XP given to the player who kills him. */
        private final int fisherXp;

        Variant(String name, float scale, int health, int damage, int fisherXp) {
            this.name = name;
            this.scale = scale;
            this.health = health;
            this.damage = damage;
            this.fisherXp = fisherXp;
        }

        public String getName() { return name; }
        public float getScale() { return scale; }
        /**
         * LARGE is 4.2 × 4 = 16.8 blocks long.
         */
        public float length() { return (this == GOLDFISH ? 2.8f : 4.2f) * scale; }

        /** Body parts as {forward offset, width, height, damage multiplier}, head first, in units of scale. */
        public float[][] body() {
            return this == GOLDFISH ? new float[][] {
                {0.45f, 1.0f, 1.0f, 1.4f},
                {-0.30f, 0.8f, 0.85f, 1.0f},
                {-0.95f, 0.55f, 0.6f, 0.8f},
                {-1.6f, 0.4f, 0.8f, 0.6f}
            } : new float[][] {
                {1.28f, 0.80f, 0.70f, 1.4f},
                {0.0f, 0.72f, 0.72f, 1.0f},
                {-1.06f, 0.52f, 0.52f, 0.8f},
                {-2.3f, 0.36f, 0.50f, 0.6f}
            };
        }

        /** Bottom and top of the body above his position; the parts are centred on their middle. */
        public float bodyBottom() { return (this == GOLDFISH ? 0.3f : 0.2f) * scale; }
        public float bodyTop() { return (this == GOLDFISH ? 1.4f : 1.1f) * scale; }
        /**
         * LARGE: bottom 0.8, top 4.4, axis 2.6 above his position.
         */
        public float bodyAxis() { return (bodyBottom() + bodyTop()) / 2f; }
        public int getHealth() { return health; }

        public int getFisherXp() { return fisherXp; }

        public ResourceLocation lootTable() {
            return new ResourceLocation("inocruise", "entities/sea_king_" + name);
        }

        /**
         * An out-of-range index is clamped to the first or last variant rather than failing.
         */
        public static Variant of(int index) { return values()[Mth.m_14045_(index, 0, values().length - 1)]; }

        public static Variant byName(String name) {
            for (Variant variant : values()) {
                if (variant.name.equalsIgnoreCase(name)) return variant;
            }
            // Names are compared ignoring case, and unknown ones fall back to LARGE.
            return LARGE;
        }
    }

    public enum State {CIRCLING, WINDUP, CHARGING, SURFACED }

    /** Radius of the circle he swims around his target. */
    public static final double CIRCLE_RADIUS = 9;
    /** Tail sweep: wind-up ticks, recovery ticks after the strike, and cooldown between sweeps. */
    public static final int SWEEP_WINDUP = 24, SWEEP_STRIKE = 6, SWEEP_COOLDOWN = 60;
    public static final double SWEEP_REACH = 4.5;
    /** Players ahead of him beyond this dot product are spared by the sweep. */
    public static final double SWEEP_ARC = 0.5;
    /** Below this health fraction he may fire the water jet instead of charging. */
    public static final float JET_PHASE = 0.6f;
    /** Below this health fraction he attacks twice as often. */
    public static final float RAGE_PHASE = 0.3f;
    /** Maximum eye-to-eye distance for the water jet. */
    public static final double JET_RANGE = 30;
    /** Damage multipliers while not surfaced. */
    public static final float SUBMERGED_RESISTANCE = 0.5f;
    public static final float SUBMERGED_PROJECTILE_RESISTANCE = 0.25f;

    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.m_135353_(SeaKingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(SeaKingEntity.class, EntityDataSerializers.f_135028_);
    /** Sweep phase: 0 = ready, positive = wind-up tick, negative = recovery ticks left. */
    private static final EntityDataAccessor<Integer> DATA_SWEEP = SynchedEntityData.m_135353_(SeaKingEntity.class, EntityDataSerializers.f_135028_);

    /** Farthest he swims from his anchor, and the reach at which he notices players around it. */
    public static final int ARENA = 32;
    /** Ticks he stays surfaced after a charge that hit. */
    public static final int SURFACED_TICKS = 60;
    /** Ticks he stays surfaced after a charge that missed. */
    public static final int WINDED_WHIFF_TICKS = 100;

    /** Longest a charge runs. */
    public static final int CHARGE_TICKS = 30;
    /** Wind-up length, and how many blocks of the charge line are shown. */
    public static final int CHARGE_WINDUP = 45, CHARGE_SHOWN = 14;
    /** Share of the body height kept under water while active. */
    public static final float SWIMMING_DRAFT = 0.7f;
    /** Share of the body height kept under water while surfaced or idle. */
    public static final float WINDED_DRAFT = 0.35f;

    /** Ticks between aiming the water jet and firing it. */
    public static final int JET_AIM_TICKS = 25;
    /** Radius of his patrol around the anchor while bound to an event. */
    public static final double ROAM_RADIUS = 12;
    /** Ticks without a nearby player before an unbound king dives away. */
    public static final int PATIENCE_TICKS = 1200;

    /** Id of the world event he belongs to, or 0. */
    private int eventId;
    /** Area whose occupants he treats as intruders too, or null. */
    @Nullable
    private AABB guarding;
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.m_237119_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    /** Body part names, in the same order as the rows of Variant#body(). */
    private static final String[] BODY_NAMES = {"head", "chest", "tail", "tip"};
    private final SeaKingPart[] parts;

    @Nullable
    private BlockPos anchor;
    /** Ticks in the current state. */
    private int stateTicks;
    /** Consecutive ticks with no player around. */
    private int alone;
    /** Whether the current charge hit something living. */
    private boolean chargeLanded;

    /** Ticks until the tail may sweep again. */
    private int sweepCooldown;
    /** Ticks since the state last changed, counted on both sides for animation. */
    private int stateAge;
    /** How long the current surfaced state lasts. */
    private int windedFor = SURFACED_TICKS;
    /** Horizontal direction of the current charge. */
    private Vec3 chargeDirection = Vec3.f_82478_;
    /** The water jet: where it is aimed, and ticks left before it fires. */
    private Vec3 jetAt = Vec3.f_82478_;
    private int jetAiming;

    public SeaKingEntity(EntityType<? extends SeaKingEntity> type, Level level) {
        super(type, level);
        this.bossEvent.m_7003_(false);
        this.f_19811_ = true;
        this.f_21364_ = 60;

        this.parts = new SeaKingPart[BODY_NAMES.length];
        for (int i = 0; i < BODY_NAMES.length; i++) {
            // Until setVariant runs, the variant is the default index 0. sizeParts sets the real
            // sizes and runs again whenever the variant changes.
            this.parts[i] = new SeaKingPart(this, BODY_NAMES[i], 1.0f, 1.0f, this.getVariant().body()[i][3]);
        }
        this.sizeParts();
    }

    private void sizeParts() {
        float[][] parts = this.getVariant().body();
        float scale = this.getVariant().getScale();
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i].setSize(parts[i][1] * scale, parts[i][2] * scale);
            this.parts[i].setDamageMultiplier(parts[i][3]);
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs on both sides when synched data changes, so client parts and dimensions follow a
        // variant change, and client animation restarts with each new state.
        if (DATA_VARIANT.equals(key)) {
            this.m_6210_();
            this.sizeParts();
        } else if (DATA_STATE.equals(key)) {
            this.stateAge = 0;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Counted on both sides. The client's count is reset through the state sync.
        this.stateAge++;
    }

    public void moveParts() {
        Variant variant = this.getVariant();
        float[][] parts = variant.body();
        float scale = variant.getScale();
        Vec3 back = Vec3.m_82498_(0, this.m_146908_());
        // Parts line up along his heading, centred on the body axis.
        double height = this.m_20186_() + variant.bodyAxis();

        for (int i = 0; i < this.parts.length; i++) {
            SeaKingPart part = this.parts[i];
            // Positive offsets (the head) lie along his heading, negative ones (the tail) behind
            // him.
            Vec3 center = this.m_20182_().m_82549_(back.m_82490_(parts[i][0] * scale));
            part.m_146867_();
            // Subtracting half the part's height centres it on the body axis.
            part.m_6034_(center.f_82479_, height - part.m_20206_() / 2, center.f_82481_);
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public SeaKingPart[] getParts() {
        return parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // parts is only assigned after the super constructor returns; the null check covers an id
        // set before that. The parts take the ids right after his own, id + 1 to id + 4.
        if (this.parts == null) return;
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i].m_20234_(id + i + 1);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /** Called by {@link SeaKingPart} when a part is hit; scales the damage by the part's multiplier. */
    public boolean hurt(SeaKingPart part, DamageSource source, float amount) {
        // Part multipliers stack with the later scaling: 10 damage on the head (1.4) becomes 14
        // before talents and resistance.
        return this.m_6469_(source, amount * part.getDamageMultiplier());
    }

    @Nullable
    public static SeaKingEntity summon(ServerLevel level, Vec3 pos, Variant variant, BlockPos anchor) {
        SeaKingEntity king = CruiseEntities.SEA_KING.get().m_20615_(level);
        // Null if the entity could not be created, so callers must handle it.
        if (king == null) return null;
        // Random yaw in [0, 360).
        king.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.f_46441_.m_188501_() * 360, 0);
        king.setVariant(variant);
        king.anchorAt(anchor);
        level.m_7967_(king);
        level.m_5594_(null, anchor, CruiseSounds.SEA_KING_CHARGE.get(), SoundSource.HOSTILE, 4.0f, 0.75f);
        level.m_8767_(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 160, 3.0D, 0.5D, 3.0D, 0.2D);
        return king;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // LARGE health is the default. setVariant replaces health and attack damage per variant.
        return WaterAnimal.m_21552_()
            .m_22268_(Attributes.f_22276_, Variant.LARGE.getHealth())
            .m_22268_(Attributes.f_22281_, 8)
            .m_22268_(Attributes.f_22279_, 1.1)
            .m_22268_(Attributes.f_22278_, 0.9)
            .m_22268_(Attributes.f_22277_, 32);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_STATE, State.CIRCLING.ordinal());
        this.f_19804_.m_135372_(DATA_SWEEP, 0);
    }

    public Variant getVariant() {
        return Variant.of(this.f_19804_.m_135370_(DATA_VARIANT));
    }

    public void setVariant(Variant variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, variant.ordinal());
        // Max health, current health and attack damage all come from the variant, so this call
        // also sets him to full health.
        this.m_21051_(Attributes.f_22276_).m_22100_(variant.health);
        this.m_21051_(Attributes.f_22281_).m_22100_(variant.damage);
        this.m_21153_(variant.health);
        this.m_6210_();
        this.sizeParts();
        // The boss bar title depends on the variant name.
        this.bossEvent.m_6456_(this.m_5446_());
    }

    public float getStateAge(float partialTicks) {
        return this.stateAge + partialTicks;
    }

    public int getSweepPhase() {
        return this.f_19804_.m_135370_(DATA_SWEEP);
    }

    public State getState() {
        // An out-of-range state ordinal is clamped rather than throwing.
        return State.values()[Mth.m_14045_(
            this.f_19804_.m_135370_(DATA_STATE), 0, State.values().length - 1)];
    }

    private void setState(State state) {
        this.f_19804_.m_135381_(DATA_STATE, state.ordinal());
        // Both counters restart, so the new state's timers begin at 0.
        this.stateTicks = 0;
        this.stateAge = 0;
    }

    /** He can only be ridden while surfaced. */
    public boolean isRidable() {
        return this.getState() == State.SURFACED;
    }


    public void anchorAt(BlockPos anchor) {
        this.anchor = anchor;
    }

    /** Binds him to a world event, optionally guarding an area. */
    public void bindToEvent(int id, @Nullable AABB guarding) {
        this.eventId = id;
        this.guarding = guarding;
    }

    public int eventId() {
        return this.eventId;
    }

    /**
     * Whether this player counts as being on his water: always for an unbound king, otherwise only
     * in water, in a boat, or inside the guarded area.
     */
    public boolean onItsWater(Player player) {
        if (this.eventId == 0) return true;
        return player.m_20069_()
            || player.m_20202_() instanceof Boat
            || (this.guarding != null && this.guarding.m_82390_(player.m_20182_()));
    }

    /** The nearest player on his water within the arena around the anchor. */
    @Nullable
    private Player intruder() {
        Vec3 from = this.anchor != null ? Vec3.m_82512_(this.anchor) : this.m_20182_();
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player candidate : this.m_9236_().m_6907_()) {
            double dist = candidate.m_20280_(this);
            // The 32-block check is measured from the anchor, or from him without one. The nearest
            // player is picked by distance to him.
            if (candidate.m_20238_(from) > 32 * 32 || dist >= best) continue;
            if (!this.onItsWater(candidate)) continue;
            nearest = candidate;
            best = dist;
        }
        return nearest;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // LARGE is 4 × 0.4 = 1.6 times the base size.
        return super.m_6972_(pose).m_20388_(this.getVariant().getScale() * 0.4f);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    protected void m_6229_(int air) {
        // He never runs out of air.
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21644_;
    }

    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    protected ResourceLocation m_7582_() {
        return this.getVariant().lootTable();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(
            "entity.inocruise.sea_king." + this.getVariant().getName().toLowerCase(Locale.ROOT));
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Fisher talents scale the damage players deal.
        if (source.m_7639_() instanceof Player attacker) {
            amount *= FisherTalents.seaKingDamage(attacker);
        }
        if (this.getState() == State.SURFACED) return super.m_6469_(source, amount);
        // Submerged he resists, projectiles even more.
        float resist = source.m_269533_(DamageTypeTags.f_268524_) ? SUBMERGED_PROJECTILE_RESISTANCE : SUBMERGED_RESISTANCE;
        return super.m_6469_(source, amount * resist);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Fisher XP only goes to a killing ServerPlayer who can practice the profession.
        if (source.m_7639_() instanceof ServerPlayer player
            && AkumaProfessions.canPractice(player, CruiseProfessions.FISHER.get())) {
            AkumaProfessions.addXp(player, CruiseProfessions.FISHER.get(), this.getVariant().getFisherXp());
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Parts are moved before the client returns, so they follow him on both sides.
        this.moveParts();
        if (this.m_9236_().f_46443_) return;
        // Progress is the health fraction, from 0 to 1.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        this.stateTicks++;

        Player target;
        // When his event has ended he leaves at once, whatever his state.
        if (AkumaWorldEvents.hasEnded(this, this.eventId)) {
            this.dive();
            return;
        }
        // An unbound king takes the nearest player; a bound one only intruders on his water.
        target = this.eventId == 0
            ? this.m_9236_().m_45930_(this, 32) : this.intruder();
        // A creative or spectator target idles him without counting as alone, so an unbound king
        // does not dive while such a player is near.
        if (target == null || target.m_7500_() || target.m_5833_()) {
            this.idle(target == null);
            this.keepAfloat(WINDED_DRAFT);
            return;
        }
        this.alone = 0;

        switch (this.getState()) {
            case CIRCLING -> this.circle(target);
            case WINDUP -> this.windUp(target);
            case CHARGING -> this.charge();
            case SURFACED -> this.surfaced();
        }
        // An aimed jet keeps counting down whatever state he is in.
        if (this.jetAiming > 0) this.aimJet();
        this.keepAfloat(this.getState() == State.SURFACED ? WINDED_DRAFT : SWIMMING_DRAFT);
        this.hitWhatItTouches();
    }

    /** No target: a bound king patrols around his anchor, an unbound one waits and eventually dives. */
    private void idle(boolean noOne) {
        if (this.eventId != 0) {
            Vec3 from = this.anchor != null ? Vec3.m_82512_(this.anchor) : this.m_20182_();
            // At 0.01 radians per tick, a lap around the anchor takes about 628 ticks.
            double phase = this.f_19797_ * 0.01D;
            this.steer(from.m_82520_(Math.cos(phase) * ROAM_RADIUS, 0, Math.sin(phase) * ROAM_RADIUS),
                0.5D);
            return;
        }
        // Steering to his own position only lets his drift decay.
        this.steer(this.m_20182_(), 0.4D);
        // The alone count only grows when no player was found, and resets once a target is fought.
        if (noOne && ++this.alone > PATIENCE_TICKS) this.dive();
    }

    /** Leaves in a burst of bubbles. */
    public void dive() {
        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123774_,
            this.m_20185_(), this.m_20186_(), this.m_20189_(),
            120, this.m_20205_() / 2, 0.5D, this.m_20205_() / 2, 0.05D);
        this.m_146870_();
    }

    /** Circle the target; after a while wind up a charge or, when wounded, fire the water jet. */
    private void circle(Player target) {
        // At 0.05 radians per tick, a lap around the target takes about 126 ticks.
        double phase = this.f_19797_ * 0.05D;
        this.steer(target.m_20182_().m_82520_(
            Math.cos(phase) * CIRCLE_RADIUS, 0, Math.sin(phase) * CIRCLE_RADIUS),
            0.9D);
        this.m_21563_().m_24960_(target, 30, 30);

        boolean enraged = this.m_21223_() / this.m_21233_() < RAGE_PHASE;
        // A target inside the guarded area is never charged.
        boolean sparedIntruder = this.guarding != null
            && this.guarding.m_82390_(target.m_20182_());
        // Enraged, he acts after 30 ticks of circling instead of 60.
        if (this.stateTicks > (enraged ? CHARGE_TICKS : CHARGE_TICKS * 2)) {
            // Below 60% health, with the target more than 8 blocks away, a coin flip picks the jet
            // over a charge. A target in the guarded area always gets the jet. The jet only starts
            // within JET_RANGE, but the circling timer restarts either way.
            if (!sparedIntruder && !(this.m_21223_() / this.m_21233_() < JET_PHASE && this.m_20270_(target) > 8 && this.f_19796_.m_188499_())) {
                this.setState(State.WINDUP);
            } else {
                this.jet(target);
                this.stateTicks = 0;
            }
        }
        this.sweepIfCrowded();
    }

    /** Back off while aiming at the target and showing the charge line; the aim is fixed shortly before the charge. */
    private void windUp(Player target) {
        // The aim follows the target for the first 21 ticks, then stays fixed until the charge
        // starts at tick 46, leaving the target time to get off the shown line.
        if (this.stateTicks < 22) {
            Vec3 line = target.m_20182_().m_82546_(this.m_20182_());
            this.chargeDirection = new Vec3(line.f_82479_, 0, line.f_82481_).m_82541_();
        }
        // Steering toward a point behind him along the charge line makes him back off.
        this.steer(this.m_20182_().m_82546_(this.chargeDirection), 0.3D);

        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
            12, 1.5D, 0.2D, 1.5D, 0.1D);
        this.showLine(this.chargeDirection, CHARGE_SHOWN, ParticleTypes.f_123774_);
        if (this.stateTicks == 1) {
            this.m_5496_(CruiseSounds.SEA_KING_CHARGE.get(), 3.0f, 0.85f);
        }
        if (this.stateTicks > CHARGE_WINDUP) {
            this.setState(State.CHARGING);
            // Cleared as the charge starts, so each charge reports only its own hit.
            this.chargeLanded = false;
        }
    }

    /** Draws a particle line of the given length starting in front of his head. */
    private void showLine(Vec3 direction, int length, SimpleParticleType fill) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 origin = this.m_20182_().m_82549_(
            direction.m_82490_(this.getVariant().body()[0][0] * this.getVariant().getScale()));
        for (int i = 1; i <= length; i++) {
            Vec3 ahead = origin.m_82549_(direction.m_82490_(i));
            level.m_8767_(fill, ahead.f_82479_, this.m_20186_() + 0.4, ahead.f_82481_, 2, 0.25D, 0.05D, 0.25D, 0.01D);
        }
    }

    /** Rush along the fixed direction until time runs out or he hits a wall, then surface. */
    private void charge() {
        // Horizontal speed is set to 1.1 blocks per tick. The vertical part keeps its motion, so
        // keepAfloat still applies.
        Vec3 rush = this.chargeDirection.m_82490_(1.1D);
        this.m_20334_(rush.f_82479_, this.m_20184_().f_82480_, rush.f_82481_);
        this.f_19812_ = true;

        // The charge ends after CHARGE_TICKS or on running into a wall.
        if (this.stateTicks > CHARGE_TICKS || this.f_19862_) {
            // A missed charge leaves him surfaced longer.
            this.windedFor = this.chargeLanded ? SURFACED_TICKS : WINDED_WHIFF_TICKS;
            this.setState(State.SURFACED);
            if (!this.chargeLanded) {
                ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123769_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 80, 2.0D, 0.4D, 2.0D, 0.3D);
                this.m_5496_(SoundEvents.f_11917_, 3.0f, 0.5f);
            }
        }
    }

    /** Slow down and stay put until the surfaced time is over. */
    private void surfaced() {
        Vec3 drift = this.m_20184_();
        // Halving the horizontal motion each tick brings him to a stop within a few ticks.
        this.m_20334_(drift.f_82479_ * 0.5D, drift.f_82480_, drift.f_82481_ * 0.5D);
        this.steer(this.m_20182_(), 0.25D);

        // windedFor was set by the charge that led here: 60 ticks after a hit, 100 after a miss.
        if (this.stateTicks > this.windedFor) {
            this.setState(State.CIRCLING);
        }
    }

    /** Starts a tail sweep when players are close, telegraphs it during the wind-up, then strikes. */
    private void sweepIfCrowded() {
        if (this.sweepCooldown > 0) this.sweepCooldown--;
        // Sweep cycle: phase 1 counts up to SWEEP_WINDUP, the strike follows, then -SWEEP_STRIKE
        // counts back up to 0. This only runs while circling, so the cycle and the cooldown pause
        // in other states.
        int phase = this.getSweepPhase();
        if (phase < 0) {
            this.f_19804_.m_135381_(DATA_SWEEP, phase + 1);
            return;
        }
        if (phase == 0) {
            // Any player within 4.5 blocks of his box starts a sweep, in front or behind.
            boolean hunts = !this.m_9236_().m_45976_(Player.class,
                this.m_20191_().m_82400_(SWEEP_REACH)).isEmpty();
            if (hunts && this.sweepCooldown == 0) {
                this.f_19804_.m_135381_(DATA_SWEEP, 1);
                this.m_5496_(CruiseSounds.SEA_KING_SWEEP.get(), 2.5f, 0.85f);
            }
            return;
        }
        // maw is the third body part, named "tail" in BODY_NAMES.
        Vec3 maw = this.parts[2].m_20182_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_8767_(ParticleTypes.f_123769_, maw.f_82479_, maw.f_82480_ + 1.0, maw.f_82481_,
            10, 1.4D, 0.3D, 1.4D, 0.15D);
        // Half ring behind him marking the swept area.
        Vec3 flank = Vec3.m_82498_(0, this.m_146908_());
        // Nine points from 90 to 270 degrees around his heading, at 0.85 × 4.5 ≈ 3.8 blocks, mark
        // the half behind him.
        for (int i = 0; i <= 8; i++) {
            double angle = Math.PI * (0.5D + i / 8.0D);
            Vec3 out = flank.m_82524_((float) angle).m_82490_(SWEEP_REACH * 0.85D);
            level.m_8767_(ParticleTypes.f_123769_,
                this.m_20185_() + out.f_82479_, this.m_20186_() + 0.5D, this.m_20189_() + out.f_82481_,
                2, 0.15D, 0.05D, 0.15D, 0.01D);
        }
        if (phase < SWEEP_WINDUP) {
            this.f_19804_.m_135381_(DATA_SWEEP, phase + 1);
            return;
        }
        this.f_19804_.m_135381_(DATA_SWEEP, -SWEEP_STRIKE);
        // The cooldown only counts down while he is circling.
        this.sweepCooldown = SWEEP_COOLDOWN;
        this.sweep();
    }

    /** Hits and throws off every player in reach who is not in front of him. */
    private void sweep() {
        Vec3 forward = Vec3.m_82498_(0, this.m_146908_());
        for (Player player : this.m_9236_().m_45976_(Player.class,
            this.m_20191_().m_82400_(SWEEP_REACH))) {
            Vec3 toPlayer = player.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // A dot product above 0.5 means within about 60 degrees of his heading. The vertical
            // offset is included, so a player well above or below him also counts as outside the
            // arc.
            if (forward.m_82526_(toPlayer) > SWEEP_ARC) continue;
            // LARGE: 0.6 × 8 attack damage = 4.8.
            player.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_) * 0.6F);
            this.throwOff(player, 2.2D, 0.9D);
        }
    }

    /** Starts aiming the water jet at the target's current eye position if it is in range. */
    private void jet(Player target) {
        // Range is measured eye to eye. Out of range, the jet is skipped without a sound.
        if (this.m_146892_().m_82554_(target.m_146892_()) > JET_RANGE) return;
        // The aimed point is fixed here and does not follow the target.
        this.jetAt = target.m_146892_();
        this.jetAiming = JET_AIM_TICKS;
        this.m_5496_(CruiseSounds.SEA_KING_AIM.get(), 2.5f, 0.9f);
    }

    /** Shows the jet's line while aiming; on the last tick hits the players around the aimed point. */
    private void aimJet() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 muzzle = this.m_146892_();
        Vec3 lay = this.jetAt.m_82546_(muzzle).m_82541_().m_82490_(0.8D);
        // The countdown drops before the check, so with JET_AIM_TICKS at 25 it fires on the 25th
        // call.
        boolean firing = --this.jetAiming <= 0;

        Vec3 at = muzzle;
        // The loop runs 38 times in steps of 0.8 blocks, drawing about 30.4 blocks.
        for (int i = 0; i < 75 / 2.0D; i++) {
            at = at.m_82549_(lay);
            level.m_8767_(firing ? ParticleTypes.f_123804_ : ParticleTypes.f_123795_,
                at.f_82479_, at.f_82480_, at.f_82481_, firing ? 2 : 1, 0.1D, 0.1D, 0.1D, firing ? 0.02D : 0.0D);
        }
        if (!firing) return;

        // Hits every player within 2 blocks of the aimed point, not of the target, so moving
        // during the aim dodges it.
        for (Player player : level.m_45976_(Player.class, new AABB(this.jetAt, this.jetAt).m_82400_(2.0D))) {
            player.m_6469_(this.m_269291_().m_269299_(this, this), (float) this.m_21133_(Attributes.f_22281_) * 0.5F);
            this.throwOff(player, 1.6D, 0.5D);
        }
        this.m_5496_(CruiseSounds.SEA_KING_JET.get(), 2.5f, 0.8f);
    }

    /** While charging, wrecks boats and hits and throws off living things he touches. */
    private void hitWhatItTouches() {
        if (this.getState() != State.CHARGING) return;
        AABB reaching = this.m_20191_().m_82400_(0.6D);
        for (Entity entity : this.m_9236_().m_45933_(this, reaching)) {
            if (entity instanceof Boat boat) {
                boat.m_6469_(this.m_269291_().m_269333_(this), 100.0f);
                // Only once the hit has removed the boat are its passengers let out.
                if (boat.m_213877_()) {
                    boat.m_20153_();
                    this.m_9236_().m_5594_(null, boat.m_20183_(),
                        SoundEvents.f_12630_, SoundSource.NEUTRAL, 1.4f, 0.8f);
                }
            } else if (entity instanceof LivingEntity living && !(entity instanceof SeaKingEntity)) {
                // Other Sea Kings are skipped. Any other living thing is hit and counts as a
                // landed charge, not only players.
                living.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
                this.throwOff(living, 1.8D, 0.8D);
                this.chargeLanded = true;
            }
        }
    }

    /** Pushes the entity away from him and up. */
    private void throwOff(LivingEntity living, double blow, double lift) {
        Vec3 away = living.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        // Only the horizontal part of the away direction is scaled. The lift is a fixed upward
        // push.
        living.m_5997_(away.f_82479_ * blow, lift, away.f_82481_ * blow);
        living.f_19864_ = true;
    }

    /** Accelerates horizontally toward the goal, kept inside the arena, and turns to face it. */
    private void steer(Vec3 goal, double speed) {
        goal = this.inArena(goal);
        Vec3 toward = goal.m_82546_(this.m_20182_());
        toward = new Vec3(toward.f_82479_, 0, toward.f_82481_);
        // A goal within 0.01 blocks horizontally leaves the motion as it is, and this avoids
        // normalizing a near-zero vector.
        if (toward.m_82556_() < 0.0001) return;

        Vec3 accelerate = toward.m_82541_().m_82490_(speed * 0.12D);
        Vec3 drift = this.m_20184_();
        // Each tick keeps 86% of the horizontal motion and adds 0.12 × speed. The steady speed is
        // 0.12 / 0.14 ≈ 0.86 × speed, so circling at 0.9 settles near 0.77 blocks per tick.
        this.m_20334_(drift.f_82479_ * 0.86D + accelerate.f_82479_, drift.f_82480_, drift.f_82481_ * 0.86D + accelerate.f_82481_);
        // Converts the heading to yaw degrees and turns at most 6 degrees per tick.
        float yaw = (float) (Mth.m_14136_(toward.f_82481_, toward.f_82479_) * 57.29577951308232D) - 90.0F;
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 6));
        this.f_20883_ = this.m_146908_();
    }

    /** Moves him vertically toward the depth where the given share of his body is under water. */
    private void keepAfloat(float draft) {
        double goal = this.ridingDepth(this.m_20182_(), draft).f_82480_ - this.m_20186_();
        Vec3 drift = this.m_20184_();
        // Vertical speed is 20% of the gap, capped at 0.5 per tick: 1 block off gives 0.2, 3
        // blocks off gives 0.5.
        this.m_20334_(drift.f_82479_, Mth.m_14008_(goal * 0.2D, -0.5D, 0.5D), drift.f_82481_);
    }

    /** The position at which he floats with the given draft below the first air block above him. */
    private Vec3 ridingDepth(Vec3 pos, float draft) {
        BlockPos.MutableBlockPos at = BlockPos.m_274446_(pos).m_122032_();
        // Scans upward at most 32 blocks for air. If none is found, the block 32 above is used as
        // the surface.
        for (int i = 0; i < 32 && !this.m_9236_().m_8055_(at).m_60795_(); i++) at.m_122184_(0, 1, 0);
        Variant variant = this.getVariant();
        double line = at.m_123342_();
        // LARGE swimming: bottom 0.8, top 4.4, draft 0.7, so he sits 0.8 + 0.7 × 3.6 = 3.32 below
        // the surface block.
        return new Vec3(pos.f_82479_, line - variant.bodyBottom() - draft * (variant.bodyTop() - variant.bodyBottom()), pos.f_82481_);
    }

    /** Clamps a goal to the arena around the anchor. */
    private Vec3 inArena(Vec3 goal) {
        if (this.anchor == null) return goal;
        Vec3 centre = Vec3.m_82512_(this.anchor);
        Vec3 offset = goal.m_82546_(centre);
        // The clamp is a sphere of radius ARENA around the anchor centre, vertical included. With
        // no anchor, goals pass unchanged.
        return offset.m_82553_() <= ARENA ? goal : centre.m_82549_(offset.m_82541_().m_82490_(ARENA));
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128405_("Variant", this.f_19804_.m_135370_(DATA_VARIANT));
        nbt.m_128405_("WorldEvent", this.eventId);
        if (this.guarding != null) {
            // Coordinates are stored as ints, truncated toward zero.
            nbt.m_128385_("Guarding", new int[] {
                (int) this.guarding.f_82288_, (int) this.guarding.f_82289_, (int) this.guarding.f_82290_,
                (int) this.guarding.f_82291_, (int) this.guarding.f_82292_, (int) this.guarding.f_82293_});
        }
        // The anchor is stored packed into one long.
        if (this.anchor != null) nbt.m_128356_("Anchor", this.anchor.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        this.setVariant(Variant.of(nbt.m_128451_("Variant")));
        // setVariant heals him fully, so a saved health is put back after it.
        if (nbt.m_128441_("Health")) this.m_21153_(nbt.m_128457_("Health"));
        this.eventId = nbt.m_128451_("WorldEvent");
        int[] guard = nbt.m_128465_("Guarding");
        // A missing tag reads as an empty array, leaving no guarded area.
        this.guarding = guard.length == 6 ? new AABB(guard[0], guard[1], guard[2],
            guard[3], guard[4], guard[5]) : null;
        if (nbt.m_128441_("Anchor")) this.anchor = BlockPos.m_122022_(nbt.m_128454_("Anchor"));
    }

    /**
     * No goals: all movement and attacks are driven from m_8107_.
     */
    @Override
    protected void m_8099_() {
    }
}
