// Replacement for akumalib's CatchableCreature, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * A small creature caught with a net or a trap: it rests on a perch, reacts when a player comes near
 * (taking off, fleeing or attacking a few times), may be a rare variant, and is caught by rolling its loot.
 */
public class CatchableCreature extends PathfinderMob {
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(CatchableCreature.class, EntityDataSerializers.f_135028_);
    private static final List<ToDoubleFunction<Player>> QUIET_STEPS = new CopyOnWriteArrayList<>();
    private static final List<ToIntFunction<Player>> LINGERS = new CopyOnWriteArrayList<>();
    /** Which creature holds which perch block, per level. */
    private static final Map<Level, Map<BlockPos, CatchableCreature>> PERCHES = new WeakHashMap<>();
    private static final int PERCH_RADIUS = 4;

    private boolean released;
    @Nullable private BlockPos perchBlock;
    private boolean startled;
    private boolean takingOff;
    private int attacks;
    private int noticed;
    private int calm;

    public CatchableCreature(EntityType<? extends CatchableCreature> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createCatchableAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 4.0D).m_22268_(Attributes.f_22279_, 0.25D).m_22268_(Attributes.f_22281_, 1.0D);
    }

    // --- hooks fed by talents ---
    public static void addQuietStep(ToDoubleFunction<Player> hook) { QUIET_STEPS.add(hook); }
    public static void addLinger(ToIntFunction<Player> hook) { LINGERS.add(hook); }
    public static double quietStep(Player player) { double s = 0; for (ToDoubleFunction<Player> h : QUIET_STEPS) s += h.applyAsDouble(player); return s; }
    public static int linger(Player player) { int s = 0; for (ToIntFunction<Player> h : LINGERS) s += h.applyAsInt(player); return s; }

    // --- what subclasses tune ---
    public CreaturePerch getPerch() { return null; }
    public CreatureReaction getReaction() { return CreatureReaction.FLEE; }
    protected float getRareVariantChance() { return 0.0F; }
    public float getFleeDistance() { return 4.0F; }
    public int getMaxAttacks() { return 3; }
    public float getAttackDamage() { return 1.0F; }
    public void onAttackHit(LivingEntity target) {}
    public boolean canBeCapturedWith(ItemStack tool) { return tool != null && !tool.m_41619_(); }

    public ResourceLocation getCaptureLootTable() {
        ResourceLocation id = EntityType.m_20613_(this.m_6095_());
        return new ResourceLocation(id.m_135827_(), "capture/" + id.m_135815_());
    }

    // --- state ---
    public int getVariant() { return this.f_19804_.m_135370_(VARIANT); }
    public void setVariant(int variant) { this.f_19804_.m_135381_(VARIANT, variant); }
    public boolean isReleased() { return released; }
    public boolean isPerched() { return perchBlock != null; }
    @Nullable public BlockPos getPerchBlock() { return perchBlock; }
    public boolean isStartled() { return startled; }
    public boolean isTakingOff() { return takingOff; }

    public void takeOff() {
        unperch();
        takingOff = true;
        startled = true;
        calm = 100;
        this.m_20256_(this.m_20184_().m_82520_(0, 0.4, 0));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, 0);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", getVariant());
        tag.m_128379_("Released", released);
        if (perchBlock != null) { tag.m_128405_("PerchX", perchBlock.m_123341_()); tag.m_128405_("PerchY", perchBlock.m_123342_()); tag.m_128405_("PerchZ", perchBlock.m_123343_()); }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setVariant(tag.m_128451_("Variant"));
        released = tag.m_128471_("Released");
        if (tag.m_128441_("PerchX")) perchBlock = new BlockPos(tag.m_128451_("PerchX"), tag.m_128451_("PerchY"), tag.m_128451_("PerchZ"));
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        if (this.f_19796_.m_188501_() < getRareVariantChance()) setVariant(1);
        CreaturePerch perch = getPerch();
        if (perch != null && (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION || this.f_19796_.m_188501_() < perch.chance()))
            seekPerch();
        return result;
    }

    /** Whether this creature wants to (and may) come down onto a perch. */
    protected boolean seeksPerch() { return true; }

    /** Sits on the nearest free perch block around it; false if there is none. */
    public boolean seekPerch() {
        CreaturePerch perch = getPerch();
        if (perch == null || !seeksPerch() || this.m_9236_().m_5776_()) return false;
        Map<BlockPos, CatchableCreature> taken = claimed(this.m_9236_());
        BlockPos at = this.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -PERCH_RADIUS; dx <= PERCH_RADIUS; dx++)
            for (int dy = -PERCH_RADIUS; dy <= PERCH_RADIUS; dy++)
                for (int dz = -PERCH_RADIUS; dz <= PERCH_RADIUS; dz++) {
                    BlockPos p = at.m_7918_(dx, dy, dz);
                    CatchableCreature holder = taken.get(p);
                    if (holder != null && holder != this && holder.m_6084_() && p.equals(holder.perchBlock)) continue;
                    double d = p.m_123331_(at);
                    if (d < bestDist && perch.fits(this.m_9236_(), p)) { best = p.m_7949_(); bestDist = d; }
                }
        if (best == null) return false;
        unperch();
        perchBlock = best;
        taken.put(best, this);
        startled = false;
        takingOff = false;
        sit();
        return true;
    }

    private void sit() {
        CreaturePerch perch = getPerch();
        if (perchBlock == null || perch == null) return;
        if (perch.isOnTop()) {
            this.m_6034_(perchBlock.m_123341_() + 0.5, perchBlock.m_123342_() + 1.0, perchBlock.m_123343_() + 0.5);
        } else {
            Direction side = perch.side(this.m_9236_(), perchBlock);
            if (side == null) { unperch(); return; }
            this.m_6034_(perchBlock.m_123341_() + 0.5 + side.m_122429_() * 0.75, perchBlock.m_123342_() + 0.25, perchBlock.m_123343_() + 0.5 + side.m_122431_() * 0.75);
        }
        this.m_20256_(Vec3.f_82478_);
    }

    private void unperch() {
        if (perchBlock != null) {
            Map<BlockPos, CatchableCreature> taken = claimed(this.m_9236_());
            if (taken.get(perchBlock) == this) taken.remove(perchBlock);
        }
        perchBlock = null;
    }

    private static synchronized Map<BlockPos, CatchableCreature> claimed(Level level) {
        return PERCHES.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** A broken perch block startles whoever sat on it. */
    public static void perchBroken(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof Level l)) return;
        CatchableCreature holder;
        synchronized (CatchableCreature.class) { holder = claimed(l).get(pos); }
        if (holder != null && pos.equals(holder.perchBlock)) {
            holder.unperch();
            holder.startled = true;
            holder.calm = 100;
            if (holder.getReaction() == CreatureReaction.TAKE_OFF) holder.takeOff();
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_() || !this.m_6084_()) return;
        if (perchBlock != null) {
            CreaturePerch perch = getPerch();
            if (perch == null || !perch.fits(this.m_9236_(), perchBlock)) { unperch(); startled = true; calm = 100; }
            else sit();
        }
        if (calm > 0 && --calm == 0) { startled = false; takingOff = false; attacks = 0; }
        Player near = this.m_9236_().m_45930_(this, Math.max(0.0F, getFleeDistance()));
        double reach = near == null ? 0 : getFleeDistance() - quietStep(near);
        if (near == null || reach <= 0 || near.m_20280_(this) > reach * reach || near.m_7500_() || near.m_5833_()) { noticed = 0; }
        else if (++noticed > linger(near)) react(near);
        if (perchBlock == null && !startled && this.f_19797_ % 40 == 0 && getPerch() != null) seekPerch();
    }

    /** What it does once a player has come near enough for long enough. */
    protected void react(Player player) {
        switch (getReaction()) {
            case TAKE_OFF -> { if (!takingOff) takeOff(); }
            case FLEE -> {
                unperch();
                startled = true;
                calm = 60;
                Vec3 away = this.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.3);
                this.m_20256_(new Vec3(away.f_82479_, this.m_20184_().f_82480_, away.f_82481_));
            }
            case ATTACK -> {
                if (attacks >= getMaxAttacks() || this.f_19797_ % 20 != 0) return;
                attacks++;
                calm = 100;
                if (player.m_6469_(this.m_9236_().m_269111_().m_269333_(this), getAttackDamage())) onAttackHit(player);
            }
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        unperch();
        super.m_142687_(reason);
    }

    /** Catches it: rolls its capture loot, lets listeners change or refuse it, gives the loot and takes the creature. */
    public boolean capture(ServerPlayer player, ItemStack tool) {
        if (!this.m_6084_() || !canBeCapturedWith(tool)) return false;
        List<ItemStack> loot = new ArrayList<>();
        if (this.m_9236_() instanceof ServerLevel level && level.m_7654_() != null) {
            LootTable table = level.m_7654_().m_278653_().m_278676_(getCaptureLootTable());
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81460_, this.m_20182_())
                    .m_287286_(LootContextParams.f_81455_, this)
                    .m_287289_(LootContextParams.f_81463_, tool)
                    .m_287235_(LootContextParamSets.f_81411_);
            for (ItemStack stack : table.m_287195_(params)) loot.add(stack);
        }
        CreatureCaptureEvent event = new CreatureCaptureEvent(player, this, tool, loot);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        for (ItemStack stack : event.getLoot()) {
            if (stack.m_41619_()) continue;
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
        this.m_146870_();
        return true;
    }

    /** Puts a creature back from its item; it pays nothing when caught again. */
    @Nullable
    public static CatchableCreature release(EntityType<? extends CatchableCreature> type, ServerLevel level, Vec3 pos, float yaw, int variant) {
        CatchableCreature creature = type.m_20615_(level);
        if (creature == null) return null;
        creature.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        creature.setVariant(variant);
        creature.released = true;
        return level.m_7967_(creature) ? creature : null;
    }
}
