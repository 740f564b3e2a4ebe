/*
 * Defines a boat entity whose wood (Hull) and shape (Pattern) are stored as synced ordinals and
 * set its timbers, speed, size, seats and hold size. Each accepted hit lowers a synced timber
 * count. At zero the boat is either removed at once or turned into a wreck, which later spills its
 * hold or can be salvaged for its contents, planks and modules. Players with a carpenter level
 * mend timbers with the hull's wood, and repair() restores them at no cost. The update override
 * scales the boat's velocity from hull, pattern, modules, helmsman and storm, and runs the ram
 * module.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.navigation.Navigation;
import com.garrezo.inocruise.storm.SeaStorm;
import com.garrezo.inocruise.util.CarpenterTalents;
import com.garrezo.inocruise.util.CruisePerks;

import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/**
 * A boat made of a hull (the wood it is built of) and a pattern (the shape
 * it is built into). The hull has timbers that can be damaged and mended;
 * when they run out the boat becomes a wreck that can be salvaged.
 */
public class HullBoatEntity extends Boat implements HasCustomInventoryScreen, ContainerEntity {
    /** How long a wreck lingers before it spills its hold. */
    public static final int WRECK_TICKS = 20 * 60 * 5;

    /** The wood a hull is built of: its timbers, speed and mending material. */
    public enum Hull {
        /**
         * Columns are timbers, speed multiplier, mending tag or null, and a planks supplier. Only
         * REINFORCED mends from a tag; the others mend only with their own planks item. The
         * suppliers defer the registry lookups until the item is needed.
         */
        REINFORCED(3, 1.0F, ItemTags.f_13168_, () -> Items.f_42647_),
        KUUIGOSU(4, 1.02F, null, () -> CruiseBlocks.KUUIGOSU_WOOD.planks().get().m_5456_()),
        BURNING(6, 1.0F, null, () -> CruiseBlocks.BURNING_WOOD.planks().get().m_5456_()),
        ADAM(10, 1.0F, null, () -> CruiseBlocks.ADAM_WOOD.planks().get().m_5456_());

        private final int timbers;
        private final float speed;
        private final TagKey<Item> mendedWith;
        /**
         * Evaluated on every planks() and mendedWith() call, so the item is looked up each time
         * rather than stored.
         */
        private final Supplier<Item> planks;

        Hull(int timbers, float speed, TagKey<Item> mendedWith, Supplier<Item> planks) {
            this.timbers = timbers;
            this.speed = speed;
            this.mendedWith = mendedWith;
            this.planks = planks;
        }

        public int timbers() {
            return this.timbers;
        }

        public float speed() {
            return this.speed;
        }

        public Item planks() {
            return this.planks.get();
        }

        public boolean mendedWith(ItemStack stack) {
            // A non-null tag wins. Otherwise the stack must be exactly the item the planks
            // supplier returns, e.g. ADAM accepts only ADAM_WOOD planks.
            return this.mendedWith != null ? stack.m_204117_(this.mendedWith) : stack.m_150930_(this.planks.get());
        }

        public boolean fireproof() {
            return this == BURNING;
        }

        public String id() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        /**
         * Clamps the ordinal into range, so a stray synced value still yields a hull: of(9) gives
         * ADAM and of(-2) gives REINFORCED.
         */
        public static Hull of(int ordinal) {
            Hull[] all = values();
            return all[Math.max(0, Math.min(all.length - 1, ordinal))];
        }
    }

    /** What shape a hull is built in. */
    public enum Pattern {
        /**
         * Columns are id, seats, hold slots, size (width and base of height), lengthScale and
         * widthScale. Only CARGO (54) and FISHING (27) have a hold.
         */
        DINGHY("boat", 2, 0, 1.375F, 1.0F, 1.0F),
        LONGBOAT("longboat", 4, 0, 2.0F, 1.55F, 1.35F),
        CARGO("cargo_boat", 2, 54, 1.7F, 1.35F, 1.25F),
        FISHING("fishing_boat", 2, 27, 1.5F, 1.12F, 1.06F);

        public static final float FISHING_BONUS = 1.25F;

        private final String id;
        private final int seats;
        private final int slots;
        private final float size;
        private final float lengthScale;
        private final float widthScale;

        Pattern(String id, int seats, int slots, float size, float lengthScale, float widthScale) {
            this.id = id;
            this.seats = seats;
            this.slots = slots;
            this.size = size;
            this.lengthScale = lengthScale;
            this.widthScale = widthScale;
        }

        public int seats() {
            return this.seats;
        }

        public int slots() {
            return this.slots;
        }

        public float size() {
            return this.size;
        }

        public float lengthScale() {
            return this.lengthScale;
        }

        public float widthScale() {
            return this.widthScale;
        }

        public float drag() {
            // Larger patterns drag more, at 0.05 per unit of size above the dinghy: LONGBOAT gives
            // 1 - 0.625 * 0.05 = 0.96875, CARGO 0.98375, FISHING 0.99375, DINGHY exactly 1.
            return 1.0F - (this.size - DINGHY.size) * 0.05F;
        }

        public String id() {
            return this.id;
        }

        /**
         * Same clamping as Hull.of, so an out-of-range ordinal falls back to the first or last
         * pattern.
         */
        public static Pattern of(int ordinal) {
            Pattern[] all = values();
            return all[Math.max(0, Math.min(all.length - 1, ordinal))];
        }
    }

    /**
     * HULL and PATTERN hold enum ordinals, TIMBERS the current timbers, WHOLE the maximum. MODULES
     * holds the value from HullModule.pack, and the two flags mark a wreck and a storm.
     */
    private static final EntityDataAccessor<Integer> HULL = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PATTERN = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TIMBERS = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> WHOLE = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WRECKED = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IN_STORM = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> MODULES = SynchedEntityData.m_135353_(HullBoatEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Always 54 slots whatever the pattern. m_6643_ reports only the pattern's slot count, so a
     * FISHING boat exposes the first 27.
     */
    private NonNullList<ItemStack> hold = NonNullList.m_122780_(54, ItemStack.f_41583_);

    @Nullable
    private ResourceLocation lootTable;
    private long lootTableSeed;
    /**
     * Ticks since the boat became a wreck; it is saved, so the spill timer survives a reload.
     */
    private int wreckedFor;
    /**
     * burstCooldown counts down in the update override while not wrecked. ramCooldown counts down
     * inside runDown.
     */
    private int burstCooldown;
    private int ramCooldown;
    /**
     * Tick of the last open-water sampling. The -100 start makes the first inOpenWater call sample
     * at once, since the difference is then at least 40.
     */
    private int soundedAt = -100;
    private boolean openWater;
    /**
     * Base carpenter xp per timber mended, before the pride multiplier.
     */
    public static final int MEND_XP = 2;

    public HullBoatEntity(EntityType<? extends HullBoatEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Pattern is set before hull: setPattern recomputes dimensions, and setHull resets WHOLE and
     * TIMBERS to the hull's base. Launch bonuses come later through launchedBy.
     */
    public HullBoatEntity(Level level, double x, double y, double z, Hull hull, Pattern pattern) {
        this(CruiseEntities.HULL_BOAT.get(), level);
        this.m_6034_(x, y, z);
        this.setPattern(pattern);
        this.setHull(hull);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults describe a sound REINFORCED dinghy with 3 of 3 timbers, no modules, not wrecked
        // and not in a storm.
        this.f_19804_.m_135372_(HULL, Hull.REINFORCED.ordinal());
        this.f_19804_.m_135372_(PATTERN, Pattern.DINGHY.ordinal());
        this.f_19804_.m_135372_(TIMBERS, Hull.REINFORCED.timbers());
        this.f_19804_.m_135372_(WHOLE, Hull.REINFORCED.timbers());
        this.f_19804_.m_135372_(WRECKED, false);
        this.f_19804_.m_135372_(MODULES, 0);
        this.f_19804_.m_135372_(IN_STORM, false);
    }

    /** True while the boat is caught in a storm. */
    public boolean isInStorm() {
        return this.f_19804_.m_135370_(IN_STORM);
    }

    public void setInStorm(boolean inStorm) {
        // Writes only on a change, so calling this every tick does not resend an unchanged value.
        if (this.isInStorm() != inStorm) {
            this.f_19804_.m_135381_(IN_STORM, inStorm);
        }
    }

    public Hull getHull() {
        return Hull.of(this.f_19804_.m_135370_(HULL));
    }

    public Pattern getPattern() {
        return Pattern.of(this.f_19804_.m_135370_(PATTERN));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // When a PATTERN change arrives through synced data, including on clients, m_6210_ is
        // called as setPattern does, so the size from m_6972_ follows the new pattern.
        super.m_7350_(key);
        if (PATTERN.equals(key)) {
            this.m_6210_();
        }
    }

    /**
     * Resets both WHOLE and TIMBERS to the hull's base, dropping any launch bonus and all damage.
     * That is why launchedBy must run after it, and why the tag reader reapplies the saved counts
     * afterwards.
     */
    public void setHull(Hull hull) {
        this.f_19804_.m_135381_(HULL, hull.ordinal());
        this.f_19804_.m_135381_(WHOLE, hull.timbers());
        this.f_19804_.m_135381_(TIMBERS, hull.timbers());
    }

    public void setPattern(Pattern pattern) {
        this.f_19804_.m_135381_(PATTERN, pattern.ordinal());
        this.m_6210_();
    }

    public int getWhole() {
        return this.f_19804_.m_135370_(WHOLE);
    }

    public int getTimbers() {
        return this.f_19804_.m_135370_(TIMBERS);
    }

    public int getModules() {
        return this.f_19804_.m_135370_(MODULES);
    }

    public boolean has(HullModule module) {
        return module.in(this.getModules());
    }

    public boolean isWrecked() {
        return this.f_19804_.m_135370_(WRECKED);
    }

    /**
     * True when no timber is missing; mend and repair do nothing to a sound boat.
     */
    public boolean isSound() {
        return this.getTimbers() >= this.getWhole();
    }

    /**
     * Takes the modules from the launching item and adds the launcher's
     * stoutness bonus (plus plating) to the hull's timbers.
     */
    public void launchedBy(Player player, ItemStack from) {
        // Bonus timbers come from the launcher's stout talent.
        int stouter = CarpenterTalents.stout(player);
        // Replaces the module set with the one on the item before the plating check, so has() sees
        // the new set.
        this.f_19804_.m_135381_(MODULES, HullModule.pack(HullModule.on(from)));
        if (this.has(HullModule.PLATING)) {
            stouter += HullModule.PLATING_TIMBERS;
        }

        // The bonus raises both maximum and current, so the boat launches sound: a REINFORCED hull
        // with stout 1 and plating gets 3 + 1 + PLATING_TIMBERS of each.
        this.f_19804_.m_135381_(WHOLE, this.getWhole() + stouter);
        this.f_19804_.m_135381_(TIMBERS, this.getTimbers() + stouter);
    }

    @Override
    public boolean m_5825_() {
        return this.getHull().fireproof() || super.m_5825_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A fireproof hull ignores every source in DamageTypeTags.f_268745_ completely, before any
        // timber is touched.
        if (this.getHull().fireproof() && source.m_269533_(DamageTypeTags.f_268745_)) {
            return false;
        } else if (!this.m_6673_(source) && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_38362_(-this.m_38386_());
            this.m_38354_(10);
            this.m_5834_();
            this.m_146852_(GameEvent.f_223706_, source.m_7639_());
            // Instant when the attacker is a player whose f_35937_ ability flag is set and who
            // struck directly, not through a projectile or other direct entity.
            boolean instant = source.m_7639_() instanceof Player player
                    && player.m_150110_().f_35937_
                    && source.m_7640_() == source.m_7639_();
            // A wreck has no timbers left to lose, so any hit ends it and drops its hold.
            if (this.isWrecked()) {
                // punching a wreck brings the loot out
                this.spill();
                return true;
            } else {
                // Each hit costs one timber whatever the amount, so an ADAM hull takes 10 hits. An
                // instant hit zeroes the timbers and goes straight to breakUp(true).
                this.f_19804_.m_135381_(TIMBERS, instant ? 0 : Math.max(0, this.getTimbers() - 1));
                if (this.getTimbers() <= 0) {
                    this.breakUp(instant);
                    return true;
                } else {
                    // A surviving hit gives a deeper sound and shows the remaining timbers to
                    // riding players.
                    this.m_9236_().m_6269_(null, this, SoundEvents.f_12634_, SoundSource.NEUTRAL, 1.2F, 0.7F);
                    this.tellPassengers();
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Handled only on the server, when the m_20159_ check fails, the boat is on the ground and
        // f_19789_ exceeds 3. Every other landing goes to Boat's own handling.
        if (!this.m_9236_().m_5776_() && !this.m_20159_() && onGround && this.f_19789_ > 3.0F) {
            if (this.fallIsFree()) {
                this.m_183634_();
                return;
            }

            // Routed through the damage override, so a hard landing costs exactly one timber and
            // can wreck the boat; the 1.0 amount does not matter.
            this.m_6469_(this.m_269291_().m_268989_(), 1.0F);
            this.m_183634_();
        } else {
            super.m_7840_(y, onGround, state, pos);
        }
    }

    // a high fall costs the hull a timber, unless the boat lands in water
    public boolean fallIsFree() {
        // True if the entity's m_20069_ flag is set or the fluid at its block is in
        // FluidTags.f_13131_.
        return this.m_20069_() || this.m_9236_().m_6425_(this.m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * An instant break removes the boat outright. Otherwise it becomes a wreck with its spill
     * timer restarted at zero, and keeps its hold until spilled or salvaged.
     */
    private void breakUp(boolean instant) {
        this.m_9236_().m_6269_(null, this, SoundEvents.f_12630_, SoundSource.NEUTRAL, 1.4F, 0.8F);
        this.m_20153_();
        if (instant) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(WRECKED, true);
            this.wreckedFor = 0;
        }
    }

    /**
     * Items drop only on the server, but the entity is removed on both sides.
     */
    private void spill() {
        if (!this.m_9236_().m_5776_()) {
            Containers.m_18998_(this.m_9236_(), this, this);
        }

        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.isWrecked()) {
            // Spills once the counter passes WRECK_TICKS (6000), i.e. on the 6001st update as a
            // wreck. The early return keeps a wreck from steering, bursting or ramming.
            if (!this.m_9236_().m_5776_() && ++this.wreckedFor > WRECK_TICKS) {
                this.spill();
            }

            return;
        }

        if (this.burstCooldown > 0) {
            burstCooldown--;
        }

        // Speed is a velocity multiplier: a KUUIGOSU longboat gives 1.02 * 0.96875 ≈ 0.988 before
        // sails and helmsman.
        float speed = this.getHull().speed() * this.getPattern().drag();
        float sail = HullModule.sailSpeed(getModules());
        // The sail counts only when it speeds the boat up and at least six of eight nearby points
        // are water.
        if (sail > 1.0F && inOpenWater()) {
            speed *= sail;
        }

        // the helmsman's skill changes the speed
        if (this.m_6688_() instanceof Player helmsman) {
            speed *= Navigation.helmFactor(helmsman);
        }

        // The cap applies before storm drag, so a storm still slows a boat already at MAX_WAY.
        speed = Math.min(speed, Navigation.MAX_WAY);
        if (this.isInStorm()) {
            speed *= SeaStorm.DRAG; // a squall drags at every boat
        }

        // Scales only horizontal velocity, once per update, and only in water with a controlling
        // passenger; a factor of exactly 1 is skipped.
        if (speed != 1.0F && this.m_20069_() && this.m_6688_() != null) {
            this.m_20256_(this.m_20184_().m_82542_(speed, 1.0, speed));
        }

        if (this.has(HullModule.RAM)) {
            this.runDown();
        }
    }

    /** Mobs struck by a fast ramming boat are hurt and knocked aside. */
    private void runDown() {
        // Any call with a positive cooldown decrements it and returns, so the 20-tick cooldown
        // lasts 20 updates.
        if (this.m_9236_().m_5776_() || this.ramCooldown > 0 || this.isWrecked()) {
            this.ramCooldown = Math.max(0, this.ramCooldown - 1);
            return;
        }

        Vec3 way = this.m_20184_();
        // The boat's current velocity is checked against HullModule.RAM_SPEED; slower boats leave
        // mobs untouched.
        if (way.m_165924_() < HullModule.RAM_SPEED) {
            return; // only a boat coming at pace rams
        }

        // Scans living entities in the boat's box grown by 0.4 on each side, skipping its own
        // riders and those for which m_20365_(this) holds. Only the first match is hit per call.
        for (LivingEntity struck : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(0.4))) {
            if (!struck.m_20365_(this) && !this.m_20363_(struck)) {
                Player pilot = this.m_6688_() instanceof Player player ? player : null;
                // Damage is credited to the piloting player when there is one, otherwise a source
                // with no player.
                struck.m_6469_(pilot != null
                        ? this.m_269291_().m_269075_(pilot) : this.m_269291_().m_269264_(), HullModule.RAM_DAMAGE);
                // Knockback is 1.4 times the boat's horizontal velocity plus a fixed 0.35 upward,
                // so faster boats throw mobs farther.
                struck.m_5997_(way.f_82479_ * 1.4, 0.35, way.f_82481_ * 1.4);
                struck.f_19864_ = true;
                this.m_9236_().m_6269_(null, this, SoundEvents.f_12630_, SoundSource.NEUTRAL, 0.9F, 1.4F);
                this.ramCooldown = 20; // a second to go around
                return;
            }
        }
    }

    /** Samples eight points around the boat, at most every 40 ticks; open
     * water means at least six of them are water. */
    private boolean inOpenWater() {
        // Samples at most once every 40 ticks and returns the cached result in between.
        if (this.f_19797_ - this.soundedAt < 40) {
            return this.openWater;
        }

        this.soundedAt = this.f_19797_;
        int water = 0;
        for (int step = 0; step < 8; step++) {
            // Eight points at 45° steps on a 5-block circle at the boat's height: step 2 (π/2)
            // checks (x, y, z + 5).
            double angle = step * Math.PI / 4.0;
            BlockPos at = BlockPos.m_274561_(
                    this.m_20185_() + Math.cos(angle) * 5.0,
                    this.m_20186_(),
                    this.m_20189_() + Math.sin(angle) * 5.0
            );
            if (this.m_9236_().m_6425_(at).m_205070_(FluidTags.f_13131_)) {
                water++;
            }
        }

        // Needs six of eight, so a boat with three land points nearby (five water) is not in open
        // water.
        this.openWater = water >= 6;
        return this.openWater;
    }

    /** With the burst module, throws the boat forward along the pilot's
     * look direction. */
    public boolean burst(Player pilot) {
        // Refused without the burst module, during the cooldown, or on a wreck; the cooldown
        // counts down in the update override.
        if (!this.has(HullModule.BURST) || this.burstCooldown > 0 || this.isWrecked()) {
            return false;
        }

        // Replaces the velocity rather than adding to it. Horizontal push follows the pilot's look
        // x and z, so looking straight down gives little push, while lift is always BURST_LIFT.
        Vec3 away = pilot.m_20154_();
        this.m_20334_(away.f_82479_ * HullModule.BURST_PUSH, HullModule.BURST_LIFT, away.f_82481_ * HullModule.BURST_PUSH);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.burstCooldown = HullModule.BURST_COOLDOWN;
        this.m_9236_().m_6269_(null, this, SoundEvents.f_11932_, SoundSource.NEUTRAL, 1.4F, 0.8F);
        return true;
    }

    @Override
    protected int m_213801_() {
        // A wreck reports zero seats, so nobody can board it.
        return this.isWrecked() ? 0 : this.getPattern().seats();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float size = this.getPattern().size();
        // Width is the pattern size and height is size * 0.4090909 (9/22): a dinghy is 1.375 by
        // 0.5625, a longboat 2.0 by about 0.818.
        return EntityDimensions.m_20395_(size, size * 0.4090909F);
    }

    /**
     * Passengers sit along the keel.
     */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // Entities that fail the m_20363_ check are left where they are.
        if (!this.m_20363_(passenger)) {
            return;
        }

        // Clamped so the division below never sees zero; a rider not found in the list takes seat
        // 0.
        int seats = Math.max(1, this.m_20197_().size());
        int seat = Math.max(0, this.m_20197_().indexOf(passenger));
        // several passengers are spread evenly along the hull
        float along = this.m_213802_();
        if (seats > 1) {
            float span = this.getPattern().size() * 0.62F;
            // Seats run evenly from +span/2 to -span/2 along the keel. A LONGBOAT with 4 riders
            // has span 1.24, giving offsets 0.62, 0.207, -0.207 and -0.62; a lone rider keeps
            // Boat's m_213802_ offset.
            along = span * (0.5F - (float)seat / (float)(seats - 1));
        }

        if (passenger instanceof Animal) {
            // Animals sit 0.2 further along the keel than players in the same seat.
            along += 0.2F;
        }

        float lift = (float)((this.m_213877_() ? 0.01 : this.m_6048_()) + passenger.m_6049_());
        // The keel offset is rotated by the boat's yaw (degrees to radians, minus 90°) into world
        // x and z.
        Vec3 seatAt = new Vec3(along, 0.0, 0.0).m_82524_(-this.m_146908_() * (float)(Math.PI / 180.0) - (float)(Math.PI / 2));
        move.m_20372_(
                passenger,
                this.m_20185_() + seatAt.f_82479_,
                this.m_20186_() + lift,
                this.m_20189_() + seatAt.f_82481_
        );
        // The boat's yaw change since the last update, wrapped by Mth.m_14177_, is added to the
        // rider's body and head so they turn with the boat.
        float turned = Mth.m_14177_(this.m_146908_() - this.f_19859_);
        passenger.m_146922_(passenger.m_146908_() + turned);
        passenger.m_5616_(passenger.m_6080_() + turned);
        this.m_38321_(passenger);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Order matters: a wreck is always salvaged, a damaged boat held with mending wood is
        // mended, then a boat with a hold opens it. Everything else falls through to Boat.
        if (this.isWrecked()) {
            return this.salvage(player);
        } else {
            ItemStack held = player.m_21120_(hand);
            if (!this.isSound() && this.getHull().mendedWith(held)) {
                return this.mend(player, held);
            } else {
                // The hold opens on m_36341_ or when m_7310_ refuses the player; otherwise the
                // click falls through to Boat's handling.
                if (this.getPattern().slots() > 0 && (player.m_36341_() || !this.m_7310_(player))) {
                    InteractionResult opened = this.m_268996_(player);
                    if (opened.m_19077_()) {
                        this.m_146852_(GameEvent.f_157803_, player);
                    }

                    return opened;
                }

                return super.m_6096_(player, hand);
            }
        }
    }

    /** Only a carpenter can patch the timbers with the hull's own wood; it
     * usually costs a plank and earns carpenter xp. */
    private InteractionResult mend(Player player, ItemStack planks) {
        // A carpenter level of zero or less blocks mending. The red notice is sent from the server
        // only, so it is not shown twice.
        int carpenter = CruisePerks.level(player, CruiseProfessions.CARPENTER);
        if (carpenter <= 0) {
            if (!this.m_9236_().m_5776_()) {
                player.m_5661_(Component.m_237115_("inocruise.hull.carpenter_only")
                        .m_130940_(ChatFormatting.RED), true);
            }

            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        } else if (this.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        } else {
            int mended = CarpenterTalents.mended(player);
            int before = this.getTimbers();
            // Capped at WHOLE: with 6 whole, 4 left and a mend talent of 3, the boat reaches 6 and
            // gains only 2.
            this.f_19804_.m_135381_(TIMBERS, Math.min(this.getWhole(), before + mended));
            // practised hands spare the boards
            if (!player.m_150110_().f_35937_ && player.m_217043_().m_188501_() >= CarpenterTalents.timber(player)) {
                planks.m_41774_(1);
            }

            if (player instanceof ServerPlayer mender) {
                // XP is 2 * pride * timbers actually gained, in long arithmetic: pride 2 and 2
                // timbers gives 8.
                AkumaProfessions.addXp(mender, CruiseProfessions.CARPENTER.get(),
                        (long) MEND_XP * CarpenterTalents.pride(player) * (long)(this.getTimbers() - before));
            }

            this.m_9236_().m_6269_(null, this, SoundEvents.f_12635_, SoundSource.NEUTRAL, 1.0F, 1.1F);
            this.tellPassengers();
            player.m_5661_(hullLeft(this.getTimbers(), this.getWhole()), true);
            return InteractionResult.CONSUME;
        }
    }

    private InteractionResult salvage(Player player) {
        if (this.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        } else {
            // The hold is copied into a SimpleContainer, the m_19195_ result is handed to the
            // player stack by stack, and the hold is then replaced with an empty list so those
            // items do not remain in the boat.
            new SimpleContainer(this.hold.toArray(new ItemStack[0])).m_19195_()
                    .forEach(stack -> player.m_150109_().m_150079_(stack));
            this.m_213775_();
            // planks come back, more for a talented carpenter
            player.m_150109_().m_150079_(new ItemStack(this.getHull().planks(),
                    3 + CarpenterTalents.salvage(player)));
            // the fitted modules come back too
            for (HullModule module : HullModule.unpack(this.getModules())) {
                player.m_150109_().m_150079_(new ItemStack(CruiseItems.module(module)));
            }

            this.m_9236_().m_6269_(null, this, SoundEvents.f_12630_, SoundSource.NEUTRAL, 1.0F, 1.2F);
            player.m_5661_(Component.m_237115_("inocruise.hull.salvaged"), true);
            this.m_146870_();
            return InteractionResult.CONSUME;
        }
    }

    /** Restores up to the given number of timbers and returns how many were
     * actually restored. */
    public int repair(int timbers) {
        // Returns 0 for a wreck, a sound hull or a client call. Otherwise it adds up to the
        // request without passing WHOLE: 1 of 4 with repair(5) ends at 4 and returns 3. No item or
        // xp is involved.
        if (this.isWrecked() || this.isSound() || this.m_9236_().m_5776_()) {
            return 0;
        } else {
            int before = this.getTimbers();
            this.f_19804_.m_135381_(TIMBERS, Math.min(this.getWhole(), before + timbers));
            this.m_9236_().m_6269_(null, this, SoundEvents.f_12635_, SoundSource.NEUTRAL, 1.0F, 1.3F);
            this.tellPassengers();
            return this.getTimbers() - before;
        }
    }

    /** Shows riding players in the action bar how much hull remains. */
    private void tellPassengers() {
        Component left = hullLeft(this.getTimbers(), this.getWhole());
        for (Entity passenger : this.m_20197_()) {
            if (passenger instanceof Player player) {
                player.m_5661_(left, true);
            }
        }
    }

    /**
     * Red once a third or less remains, compared as left * 3 <= of to avoid division rounding: 2
     * of 6 is red, 3 of 6 green.
     */
    private static Component hullLeft(int left, int of) {
        return Component.m_237110_("inocruise.hull.left", left, of)
                .m_130940_(left * 3 <= of ? ChatFormatting.RED : ChatFormatting.GREEN);
    }

    @Override
    public Item m_38369_() {
        // The returned item depends on both hull and pattern, so each combination maps to its own
        // item from CruiseItems.
        return CruiseItems.boat(this.getHull(), this.getPattern());
    }

    @Override
    public void m_213583_(Player player) {
        player.m_5893_(this);
        if (!player.m_9236_().m_5776_()) {
            this.m_146852_(GameEvent.f_157803_, player);
        }
    }

    @Override
    public int m_6643_() {
        // Reports the pattern's slot count, not the 54-entry list size, so only that many slots
        // are reachable.
        return this.getPattern().slots();
    }

    @Override
    public NonNullList<ItemStack> m_213659_() {
        return this.hold;
    }

    @Override
    public void m_213775_() {
        // Swaps in a fresh 54-slot list instead of clearing stacks in place.
        this.hold = NonNullList.m_122780_(54, ItemStack.f_41583_);
    }

    @Override
    public void m_6211_() {
        // These container methods delegate to the ContainerEntity defaults, which work on the hold
        // from m_213659_.
        this.m_219953_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.m_219947_(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        return this.m_219936_(slot, count);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return this.m_219945_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.m_219940_(slot, stack);
    }

    @Override
    public SlotAccess m_141942_(int slot) {
        return this.m_219951_(slot);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return this.m_219954_(player);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // No menu is returned for a pattern without slots, or while a loot table is pending and
        // m_5833_() holds for the player.
        if (this.getPattern().slots() <= 0 || (this.lootTable != null && player.m_5833_())) {
            return null;
        } else {
            // Passes the inventory's player to m_219949_ before the menu is built.
            this.m_219949_(inventory.f_35978_);
            return this.getPattern().slots() > 27
                    ? ChestMenu.m_39246_(id, inventory, this)
                    : ChestMenu.m_39237_(id, inventory, this);
        }
    }

    @Nullable
    @Override
    public ResourceLocation m_214142_() {
        return this.lootTable;
    }

    @Override
    public void m_214199_(@Nullable ResourceLocation table) {
        this.lootTable = table;
    }

    @Override
    public long m_213803_() {
        return this.lootTableSeed;
    }

    @Override
    public void m_214065_(long seed) {
        this.lootTableSeed = seed;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, and only for removal reasons where m_146965_ holds, the hold contents
        // drop before Boat's own removal runs.
        if (!this.m_9236_().m_5776_() && reason.m_146965_()) {
            Containers.m_18998_(this.m_9236_(), this, this);
        }

        super.m_142687_(reason);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Enums are saved by name rather than ordinal. WHOLE and TIMBERS are saved explicitly so
        // launch bonuses and damage survive.
        tag.m_128359_("Hull", this.getHull().name());
        tag.m_128359_("Pattern", this.getPattern().name());
        tag.m_128405_("Whole", this.getWhole());
        tag.m_128405_("Timbers", this.getTimbers());
        tag.m_128379_("Wrecked", this.isWrecked());
        tag.m_128405_("WreckedFor", this.wreckedFor);
        tag.m_128405_("Modules", this.getModules());
        this.m_219943_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing or unknown name falls back to DINGHY, and below to REINFORCED. Pattern goes
        // first so setPattern recomputes the size.
        Pattern pattern = Pattern.DINGHY;
        for (Pattern candidate : Pattern.values()) {
            if (candidate.name().equals(tag.m_128461_("Pattern"))) {
                pattern = candidate;
            }
        }

        this.setPattern(pattern);
        Hull hull = Hull.REINFORCED;
        for (Hull candidate : Hull.values()) {
            if (candidate.name().equals(tag.m_128461_("Hull"))) {
                hull = candidate;
            }
        }

        // setHull resets WHOLE and TIMBERS to the base, so the saved counts must be applied after
        // it.
        this.setHull(hull);
        if (tag.m_128441_("Whole")) {
            // Saved WHOLE is raised to at least 1, and TIMBERS below is capped at that WHOLE, so
            // loaded timbers never exceed the maximum.
            this.f_19804_.m_135381_(WHOLE, Math.max(1, tag.m_128451_("Whole")));
        }

        if (tag.m_128441_("Timbers")) {
            this.f_19804_.m_135381_(TIMBERS, Math.min(this.getWhole(), tag.m_128451_("Timbers")));
        }

        this.f_19804_.m_135381_(WRECKED, tag.m_128471_("Wrecked"));
        this.wreckedFor = tag.m_128451_("WreckedFor");
        this.f_19804_.m_135381_(MODULES, tag.m_128451_("Modules"));
        this.m_219934_(tag);
    }
}
