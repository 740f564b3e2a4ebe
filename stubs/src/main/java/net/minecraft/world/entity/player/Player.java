// Stand-in for Minecraft's Player: only the members this mod calls or overrides; inventory, abilities, food, cooldowns and open menu are kept for real.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    @Nullable public FishingHook f_36083_;
    private int containerCounter, sleepCounter;

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.f_19820_ = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, !level.m_5776_(), this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return gameProfile; }
    /** A player is named by its profile. */
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Creative reads the instabuild flag and spectator is always false; Minecraft reads the game
     * mode for both.
     */
    public boolean m_7500_() { return abilities.f_35937_; }
    @Override public boolean m_5833_() { return false; }
    /**
     * Folds in the invulnerable ability and skips the drowning, fall, fire and freeze game rules;
     * Minecraft checks those rules here and that ability in hurt.
     */
    @Override public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }
    public boolean m_36341_() { return m_6144_(); }
    /** Forge: how fast the held tool breaks the block here, after efficiency, mining fatigue and the BreakSpeed event */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        ItemStack tool = inventory.m_36056_();
        float f = tool.m_41720_().m_8102_(tool, state);
        int eff = tool.getEnchantmentLevel(Enchantments.f_44984_);
        if (f > 1.0F && eff > 0) f += eff * eff + 1;
        MobEffectInstance fatigue = m_21124_(MobEffects.f_19599_);
        // Haste, conduit power, the underwater penalty and the fivefold penalty off the ground are
        // left out, which Minecraft applies around the fatigue step.
        if (fatigue != null) f *= switch (fatigue.m_19564_()) { case 0 -> 0.3F; case 1 -> 0.09F; case 2 -> 0.0027F; default -> 8.1E-4F; };
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, f, Optional.ofNullable(pos));
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }
    public int m_36318_() { return sleepCounter; }
    /**
     * No HarvestCheck event is posted, though Forge's player lets that event change this answer.
     */
    public boolean m_36298_(BlockState state) { return !state.m_60834_() || inventory.m_36056_().m_41735_(state); }
    public void m_36399_(float exhaustion) { if (!abilities.f_35934_ && !m_9236_().m_5776_()) foodData.m_38703_(exhaustion); }
    public boolean m_36391_(boolean always) { return abilities.f_35934_ || always || foodData.m_38702_() < 20; }
    public void m_36246_(Stat<?> stat) {}
    public void m_36222_(ResourceLocation stat, int amount) {}

    // --- messages (kept by the server player; plain here) ---
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_213846_(Component message) {}

    // --- items ---
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    /** throws a stack out in front of the player */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // Spawns with no throw motion, pick-up delay or ItemTossEvent, all of which Minecraft's
        // drop adds.
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(e);
        return e;
    }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }
    @Override public ItemStack m_5584_(Level level, ItemStack food) {
        var props = food.getFoodProperties(this);
        if (props != null) foodData.m_38707_(props.m_38744_(), props.m_38745_());
        return super.m_5584_(level, food);
    }

    // --- menus ---
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        if (!m_9236_().m_5776_()) net.minecraftforge.network.NetworkHooks.openClient(this, containerCounter, provider.m_5446_()); // the open-screen packet
        return OptionalInt.of(containerCounter);
    }
    public void m_6915_() {
        AbstractContainerMenu was = f_36096_;
        was.m_6877_(this);
        f_36095_.m_38946_();
        f_36096_ = f_36095_;
        if (was != f_36095_) MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, was));
    }

    // --- attacking and jumping ---
    /** attack: Forge's AttackEntityEvent (canceled: no blow), then the target is hurt by the player's attack damage. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Hurts by the bare attack damage, without attack-strength scaling, enchantments, critical
        // hits, sweeping, knockback or exhaustion.
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }
    /** jumpFromGround, open to the server's move handling, which jumps the player as his client leaves the ground. */
    @Override public void m_6135_() { super.m_6135_(); }

    // --- sleeping ---
    /** startSleepInBed: lies down in the bed. */
    public Either<BedSleepingProblem, Unit> m_7720_(BlockPos pos) {
        m_5802_(pos);
        sleepCounter = 0;
        return Either.right(Unit.INSTANCE);
    }
    /** stopSleepInBed: Forge's PlayerWakeUpEvent while still abed, then up. */
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        // The sleep counter ends at 0 even when not waking immediately, where Minecraft sets 100.
        m_5796_();
    }
    @Override public void m_5796_() { super.m_5796_(); sleepCounter = 0; }

    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        if (m_5803_()) sleepCounter = Math.min(sleepCounter + 1, 100);
        if (m_5803_() && !m_9236_().m_5776_() && m_9236_().m_46461_()) m_6145_(false, true);
        if (!m_9236_().m_5776_()) {
            foodData.m_38710_(this);
            if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        foodData.m_38719_(tag);
        // Only instabuild of the abilities is kept, under its own key, and no experience, score or
        // ender chest is saved.
        tag.m_128379_("Instabuild", abilities.f_35937_);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        foodData.m_38715_(tag);
        abilities.f_35937_ = tag.m_128471_("Instabuild");
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
