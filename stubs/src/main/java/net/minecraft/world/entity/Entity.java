// Stand-in for Minecraft's Entity: only the members this mod calls or overrides; position, motion, rotation, passengers, removal and data are kept for real.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * Unlike the game, removal and movement here change only this object's fields: no level callback
 * hears of them, and no collision or physics runs on a tick.
 */
public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private final Level level;
    private int id = IDS.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    private EntityDimensions dimensions;
    private AABB bb;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    @Nullable private RemovalReason removalReason;
    private CompoundTag persistentData;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19864_, f_19862_, f_19812_, f_19811_, f_19850_ = true;
    private boolean onGround, invulnerable, noGravity, customNameVisible, inWater, eyeInWater, shiftKeyDown;
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    @Nullable private Component customName;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    // --- identity ---
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    @Nullable public MinecraftServer m_20194_() { return level instanceof ServerLevel s ? s.m_7654_() : null; }
    public RandomSource m_217043_() { return f_19796_; }
    /**
     * One DamageSources is shared by every entity, where the game asks the entity's level for its
     * own.
     */
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public void m_7350_(EntityDataAccessor<?> key) {}
    public boolean isMultipartEntity() { return false; }
    @Nullable public PartEntity<?>[] getParts() { return null; }
    public boolean m_7306_(Entity other) { return this == other; }
    /**
     * Teams are ignored, so nothing is ever allied here, unlike the game.
     */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public void m_6457_(ServerPlayer player) {}
    public void m_6452_(ServerPlayer player) {}

    // --- names ---
    public Component m_7755_() { return customName != null ? customName : m_5677_(); }
    protected Component m_5677_() { return type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }

    // --- position and size ---
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return blockPosition; }
    public int m_146903_() { return blockPosition.m_123341_(); }
    public int m_146907_() { return blockPosition.m_123343_(); }
    public ChunkPos m_146902_() { return new ChunkPos(blockPosition); }
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
        bb = dimensions.m_20393_(x, y, z);
    }
    public void m_20219_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_146884_(Vec3 v) { m_6027_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yaw); m_146926_(pitch); f_19859_ = yaw; f_19860_ = pitch;
        m_6034_(x, y, z);
    }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    public void m_6210_() { dimensions = m_6972_(m_20089_()); m_6034_(m_20185_(), m_20186_(), m_20189_()); }
    public Pose m_20089_() { return pose; }
    protected void m_20124_(Pose pose) { this.pose = pose; }
    public boolean m_217003_(Pose pose) { return m_20089_() == pose; }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public double m_20188_() { return m_20186_() + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    public double m_20227_(double f) { return m_20186_() + m_20206_() * f; }
    public float m_6143_() { return 0.0F; }
    public double m_20238_(Vec3 v) { return position.m_82557_(v); }
    public double m_20280_(Entity e) { return position.m_82557_(e.position); }
    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // --- rotation ---
    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yaw) {}
    public void m_5618_(float yaw) {}
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * The partial tick is ignored: the game blends the previous and current rotation by it, while
     * this stub always uses the current rotation.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 at) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : position;
        double dx = at.f_82479_ - from.f_82479_, dy = at.f_82480_ - from.f_82480_, dz = at.f_82481_ - from.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, flat)));
        // Angles are not wrapped into minus 180 to 180 degrees as the game does, so yaw can come
        // out as low as minus 270.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(yRot); f_19859_ = yRot; f_19860_ = xRot;
    }

    // --- motion (no physics: values are kept, not simulated) ---
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; }
    public boolean m_20096_() { return onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean on) { noGravity = on; }
    public boolean m_20069_() { return inWater; }
    public boolean m_5842_() { return eyeInWater && inWater; }
    public boolean m_6063_() { return true; }
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Landing goes straight to the fall-damage call with multiplier 1, skipping the block's
        // own landing step that the game routes it through.
        if (onGround) { if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_()); f_19789_ = 0; }
        else if (y < 0) f_19789_ -= (float) y;
    }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // --- ticking ---
    public void m_8119_() { m_6075_(); }
    public void m_6075_() {
        f_19859_ = yRot; f_19860_ = xRot; f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        f_19797_++;
        updateInWater();
    }
    /** In water when a water block meets the entity's box; under it when one holds its eyes. */
    private void updateInWater() {
        // Unlike the game, this only checks whether a water-tagged fluid is at a block position,
        // with no fluid height and no current pushing the entity.
        AABB box = bb.m_82400_(-0.001);
        inWater = false;
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_)))
            if (level.m_6425_(p).m_205070_(FluidTags.f_13131_)) { inWater = true; break; }
        eyeInWater = level.m_6425_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_())).m_205070_(FluidTags.f_13131_);
    }
    public void m_6083_() { m_20256_(Vec3.f_82478_); m_8119_(); if (vehicle != null) vehicle.m_20201_(this); }

    // --- health-like state kept on every entity ---
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_) && !(source.m_7639_() instanceof Player p && p.m_150110_().f_35937_);
    }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean on) { invulnerable = on; }
    public boolean m_5825_() { return type.m_20672_(); }
    public int m_20094_() { return remainingFireTicks; }
    /**
     * Fire-immune types never catch fire here, and armour protection does not shorten the time,
     * both unlike the game.
     */
    public void m_20254_(int seconds) { if (!m_5825_()) remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int t) { ticksFrozen = t; }
    public int m_146891_() { return 140; }
    public boolean m_142079_() { return true; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    public boolean m_20145_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6072_() { return true; }
    public boolean m_142391_() { return (removalReason == null || removalReason.m_146966_()) && !m_20159_(); }
    public boolean m_6084_() { return !m_213877_(); }
    public void m_183634_() { f_19789_ = 0.0F; }
    @Nullable public SlotAccess m_141942_(int slot) { return null; }
    /**
     * The render range is a fixed 64 blocks, where the game scales it by the box size and a view
     * setting.
     */
    public boolean m_6783_(double distanceSqr) { return distanceSqr < 4096.0; }
    public void m_5834_() { f_19864_ = true; }

    // --- interaction ---
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Pushing, sounds and game events do nothing here, unlike the game.
     */
    protected void m_7324_(Entity other) {}
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public void m_146852_(net.minecraft.world.level.gameevent.GameEvent event, @Nullable Entity by) {}

    // --- passengers ---
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public boolean m_146862_(Predicate<Entity> test) { return passengers.stream().anyMatch(test); }
    /**
     * Compares only direct vehicles, while the game compares root vehicles, so riders further down
     * a stacked chain also match there.
     */
    public boolean m_20365_(Entity other) { return vehicle != null && vehicle == other.vehicle; }
    @Nullable public Entity m_6688_() { return null; }
    public double m_6048_() { return m_20206_() * 0.75; }
    public double m_6049_() { return 0.0; }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && !vehicle.m_7310_(this)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (m_20159_()) m_8127_();
        this.vehicle = vehicle;
        // The rider is appended at the end, while the game puts a player first when the first
        // passenger is not a player.
        vehicle.passengers.add(this);
        vehicle.m_20201_(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) return;
        vehicle = null;
        old.passengers.remove(this);
    }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }
    public void m_20201_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    // --- removal ---
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_20153_();
        // Riding ends for every reason here; the game stops riding only for reasons that destroy
        // the entity.
        m_8127_();
    }
    public void m_146867_() { removalReason = null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public boolean m_213877_() { return removalReason != null; }

    // --- saving ---
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation go under separate keys here, not the game's Pos, Motion
        // and Rotation lists, so tags written by the game do not load through this stub, nor the
        // other way round.
        tag.m_128347_("X", m_20185_()); tag.m_128347_("Y", m_20186_()); tag.m_128347_("Z", m_20189_());
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag riders = new ListTag();
            for (Entity p : passengers) { CompoundTag t = new CompoundTag(); if (p.m_20086_(t)) riders.add(t); }
            if (!riders.isEmpty()) tag.m_128365_("Passengers", riders);
        }
        return tag;
    }
    /** saves with the type id, unless removed or riding */
    public boolean m_20223_(CompoundTag tag) { return !m_20159_() && m_20086_(tag); }
    public boolean m_20086_(CompoundTag tag) {
        ResourceLocation key = EntityType.m_20613_(type);
        if (m_213877_() && !removalReason.m_146966_() || key == null) return false;
        tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        // Motion is taken as stored; the game zeroes any component whose size is above 10.
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    @FunctionalInterface
    public interface MoveFunction { void m_20372_(Entity entity, double x, double y, double z); }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + m_20185_() + ", y=" + m_20186_() + ", z=" + m_20189_() + "]";
    }
}
