// Stand-in for Minecraft's Mob: only the members this mod calls or overrides; goals run, movement is plain.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Runs a mob's target and goal selectors each server tick and keeps its target, home area,
 * persistence and spawn type. Its look, move and navigation controls are only created, not ticked
 * here.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;
    @Nullable private MobSpawnType spawnType;
    private boolean spawnCancelled;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = new GroundPathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }
    /** vanilla's rule for most mobs: something solid to stand on */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Only checks that the block below is not air, unlike Minecraft, which lets spawners
        // through and asks the block whether it is a valid spawn.
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    protected void m_8099_() {}
    protected void m_8024_() {}
    @Nullable protected SoundEvent m_7515_() { return null; }
    public int m_8100_() { return 80; }

    // --- controls ---
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public PathNavigation m_21573_() { return f_21344_; }
    public Sensing m_21574_() { return sensing; }
    /**
     * Path malus and drop chances are ignored here, unlike Minecraft.
     */
    public void m_21441_(BlockPathTypes type, float malus) {}
    public void m_21409_(EquipmentSlot slot, float chance) {}

    // --- target ---
    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity t) {
        if (t == target) return;
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, t, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(event)) target = event.getNewTarget();
    }
    public boolean m_7327_(Entity victim) {
        // Plain attack damage: no knockback, fire aspect or enchantment bonus as in Minecraft.
        float damage = (float) m_21133_(Attributes.f_22281_);
        return victim.m_6469_(m_269291_().m_269333_(this), damage);
    }

    // --- persistence, AI and home ---
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    public void m_21557_(boolean off) { noAi = off; }
    public boolean m_21525_() { return noAi; }
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public BlockPos m_21534_() { return restrictCenter; }
    public float m_21535_() { return restrictRadius; }
    public boolean m_21536_() { return restrictRadius != -1.0F; }
    public void m_147271_() { restrictRadius = -1.0F; }
    public boolean m_6573_(Player player) { return true; }

    // --- spawning ---
    @Nullable public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) { return data; }
    @Nullable public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnType(MobSpawnType type) { spawnType = type; }
    /** Forge: whether a finalize-spawn listener cancelled the spawn (none here does). */
    public final boolean isSpawnCancelled() { return spawnCancelled; }

    // --- interaction ---
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        InteractionResult r = m_6071_(player, hand);
        return r.m_19077_() ? r : super.m_6096_(player, hand);
    }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // --- ticking ---
    @Override public void m_8107_() {
        super.m_8107_();
        // Unlike Minecraft, sensing, navigation and the move and look controls are not ticked
        // here.
        if (!noAi && !m_9236_().m_5776_() && !m_21224_()) { f_21346_.m_25373_(); f_21345_.m_25373_(); m_8024_(); }
    }

    // --- saving ---
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
        if (spawnType != null) tag.m_128359_("forge:spawn_type", spawnType.name());
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
        if (tag.m_128441_("forge:spawn_type")) spawnType = MobSpawnType.valueOf(tag.m_128461_("forge:spawn_type"));
    }
}
