// Stand-in for Minecraft's LivingEntity: only the members this mod calls or overrides; health, effects, attributes and equipment are kept for real.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

/**
 * Keeps a living entity's health, absorption, effects, attributes, equipment, item use, sleep and
 * death in plain fields, and posts Forge's tick, attack, fall, jump and item-use events. Much of
 * Minecraft's behaviour is left out, such as knockback, shield blocking, sounds, armor wear and
 * experience drops.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorption, lastHurt;
    protected boolean f_20890_;
    public int f_20919_;
    public float f_20883_, f_20885_;
    @Nullable private LivingEntity lastHurtByMob;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    @Nullable private InteractionHand usedHand;
    @Nullable private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    @Override protected void m_8097_() {}

    /** the attributes every living thing has (with Forge's swim speed) */
    public static AttributeSupplier.Builder m_21183_() {
        AttributeSupplier.Builder b = new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
        // Only Forge's swim speed is added here; Forge's own builder also adds attributes such as
        // gravity and name-tag distance.
        if (ForgeMod.SWIM_SPEED.isPresent()) b.m_22266_(ForgeMod.SWIM_SPEED.get());
        return b;
    }

    // --- health ---
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0.0F, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) { if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float a) { absorption = Math.max(0.0F, a); }
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    // --- attributes ---
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public double m_21133_(Attribute a) { AttributeInstance i = m_21051_(a); return i == null ? a.m_22082_() : i.m_22135_(); }
    public double m_21172_(Attribute a) { AttributeInstance i = m_21051_(a); return i == null ? a.m_22082_() : i.m_22115_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6162_() { return false; }
    /** A baby is half size (its scale). */
    @Override public EntityDimensions m_6972_(Pose pose) { return m_6162_() ? super.m_6972_(pose).m_20388_(0.5F) : super.m_6972_(pose); }

    // --- effects ---
    public boolean m_7292_(MobEffectInstance e) { return m_147207_(e, null); }
    /**
     * No Forge MobEffectEvent is posted here and no effect is refused, unlike Minecraft, which
     * turns away effects the entity cannot take.
     */
    public boolean m_147207_(MobEffectInstance e, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(e.m_19544_());
        if (old == null) {
            activeEffects.put(e.m_19544_(), e);
            e.m_19544_().m_6385_(this, attributes, e.m_19564_());
            return true;
        }
        int amp = old.m_19564_();
        if (old.m_19558_(e)) {
            old.m_19544_().m_6386_(this, attributes, amp);
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }
    @Nullable public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21195_(MobEffect e) {
        MobEffectInstance old = activeEffects.remove(e);
        if (old != null) e.m_6386_(this, attributes, old.m_19564_());
        return old != null;
    }
    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect e : List.copyOf(activeEffects.keySet())) m_21195_(e);
        return any;
    }
    protected void tickEffects() {
        for (MobEffectInstance e : List.copyOf(activeEffects.values()))
            if (!e.m_19552_(this, () -> {})) m_21195_(e.m_19544_());
    }

    // --- equipment ---
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void m_21190_(InteractionHand hand) {}
    /** swings an arm (plain: no animation) */
    public void m_6674_(InteractionHand hand) {}
    /**
     * Always right here; in Minecraft a mob can be left-handed.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // --- using items ---
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        var start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        useItem = stack; useItemRemaining = start.getDuration(); usedHand = hand;
    }
    public boolean m_6117_() { return !useItem.m_41619_() && usedHand != null; }
    public ItemStack m_21211_() { return useItem; }
    public int m_21212_() { return useItemRemaining; }
    public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }
    public void m_21253_() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; usedHand = null; }
    protected void m_8095_() {
        if (!m_6117_()) return;
        InteractionHand hand = usedHand;
        ItemStack copy = useItem.m_41777_();
        ItemStack result = ForgeEventFactory.onItemUseFinish(this, copy, useItemRemaining, useItem.m_41671_(m_9236_(), this));
        if (result != useItem) m_21008_(hand, result);
        m_5810_();
    }
    private void tickUsing() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != useItem) { m_5810_(); return; }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0) m_8095_();
    }
    /** eats: the food's effects, then one off the stack */
    public ItemStack m_5584_(Level level, ItemStack food) {
        FoodProperties props = food.getFoodProperties(this);
        if (props != null && !level.m_5776_())
            for (var p : props.m_38749_()) if (p.getFirst() != null && level.f_46441_.m_188501_() < p.getSecond()) m_7292_(new MobEffectInstance(p.getFirst()));
        if (!(this instanceof Player pl && pl.m_150110_().f_35937_)) food.m_41774_(1);
        return food;
    }

    /** jumpFromGround: up at the jump's speed; Forge's LivingJumpEvent may change the motion. */
    protected void m_6135_() {
        // A fixed 0.42 upward speed, unlike Minecraft, where jump boost, the block's jump factor
        // and sprinting change the jump.
        m_20334_(m_20184_().f_82479_, 0.42F, m_20184_().f_82481_);
        f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // --- sleeping ---
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }
    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5802_(BlockPos pos) { occupy(pos, true); sleepingPos = pos; m_20124_(Pose.SLEEPING); m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5); }
    public void m_5796_() { if (sleepingPos != null) occupy(sleepingPos, false); sleepingPos = null; m_20124_(Pose.STANDING); }
    /** The bed slept in is marked occupied, and free again on waking. */
    private void occupy(BlockPos pos, boolean occupied) {
        net.minecraft.world.level.block.state.BlockState bed = m_9236_().m_8055_(pos);
        if (bed.m_60734_() instanceof net.minecraft.world.level.block.BedBlock) m_9236_().m_7731_(pos, bed.m_61124_(net.minecraft.world.level.block.BedBlock.f_49441_, occupied), 3);
    }

    // --- combat ---
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(@Nullable LivingEntity by) { lastHurtByMob = by; }
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player p && (p.m_150110_().f_35934_ || m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL)) return false;
        return target.m_6084_() && !target.m_20147_() && !target.m_5833_();
    }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
    /**
     * Unlike Minecraft, there is no shield blocking, knockback, hurt sound or waking of a sleeper
     * here.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
        }
        if (source.m_7639_() instanceof LivingEntity by) m_6703_(by);
        if (fresh) m_5834_();
        if (m_21224_()) m_6667_(source);
        return true;
    }
    /**
     * Only armor reduces damage here. Minecraft also applies the resistance effect and protection
     * enchantments, wears the armor down and posts Forge's LivingDamageEvent before health is
     * taken.
     */
    private void actuallyHurt(DamageSource source, float amount) {
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0.0F) return;
        if (!source.bypassesArmor()) {
            float armor = m_21230_(), tough = (float) m_21133_(Attributes.f_22285_);
            float f = 2.0F + tough / 4.0F;
            float g = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
            amount *= 1.0F - g / 25.0F;
        }
        float left = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - left));
        if (left != 0.0F) m_21153_(m_21223_() - left);
    }
    public void m_6667_(DamageSource source) {
        if (ForgeHooks.onLivingDeath(this, source) || f_20890_) return;
        f_20890_ = true;
        // Only the loot table drops here: no experience orbs, equipment drops or Forge
        // LivingDropsEvent, unlike Minecraft.
        if (m_9236_() instanceof ServerLevel level && m_7582_() != null) dropFromLootTable(level);
    }
    /** The entity's loot table, rolled where it died: each stack comes up as an item on the ground there. */
    private void dropFromLootTable(ServerLevel level) {
        LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81455_, this)
                .m_287286_(LootContextParams.f_81460_, m_20182_()).m_287235_(LootContextParamSets.f_81415_);
        for (ItemStack stack : level.m_7654_().m_278653_().m_278676_(m_7582_()).m_287195_(params))
            level.m_7967_(new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack));
    }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Jump boost does not lower the damage as it does in Minecraft. For example, a 5-block
        // fall with multiplier 1 gives ceil(2) = 2.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    // --- sounds and looks (plain) ---
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yaw) { f_20885_ = yaw; }
    @Override public void m_5618_(float yaw) { f_20883_ = yaw; }
    protected boolean m_6107_() { return m_21224_() || m_5803_(); }
    public boolean m_6040_() { return false; }
    protected ResourceLocation m_7582_() {
        ResourceLocation key = EntityType.m_20613_(m_6095_());
        return key == null ? null : new ResourceLocation(key.m_135827_(), "entities/" + key.m_135815_());
    }
    protected void m_6138_() {}
    @Override public boolean m_6094_() { return m_6084_(); }
    @Override public boolean m_6087_() { return !m_213877_(); }

    // --- ticking ---
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        tickUsing();
        if (!m_9236_().m_5776_()) tickEffects();
        m_8107_();
        if (m_21224_() && ++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }
    public void m_8107_() {}

    // --- saving ---
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance e : activeEffects.values()) list.add(e.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
        // Equipment is saved here as one six-entry list in slot order, unlike Minecraft, where Mob
        // saves separate hand and armor lists.
        ListTag gear = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            CompoundTag t = new CompoundTag();
            if (!m_6844_(slot).m_41619_()) m_6844_(slot).m_41739_(t);
            gear.add(t);
        }
        tag.m_128365_("Equipment", gear);
        tag.m_128365_("Attributes", attributes.save());
    }
    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", 9)) attributes.load(tag.m_128437_("Attributes", 10)); // before health, which its max bounds
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
        if (tag.m_128425_("ActiveEffects", 9)) {
            ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance e = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (e != null) activeEffects.put(e.m_19544_(), e);
            }
        }
        if (tag.m_128425_("Equipment", 9)) {
            ListTag gear = tag.m_128437_("Equipment", 10);
            for (EquipmentSlot slot : EquipmentSlot.values())
                if (slot.ordinal() < gear.size()) m_8061_(slot, ItemStack.m_41712_(gear.m_128728_(slot.ordinal())));
        }
    }
}
