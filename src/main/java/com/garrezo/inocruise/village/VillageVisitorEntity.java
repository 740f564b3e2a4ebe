package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * A civilian visitor spawned for a village event: it keeps near its place and is removed once the event has
 * ended. Subclasses supply the texture.
 */
public abstract class VillageVisitorEntity extends OPEntity {

    /** The restriction radius around the visitor's place. */
    public static final int AT_HIS_PLACE = 1;

    /** The event this visitor attends. */
    private int eventId;
    /** The place it keeps to; null until it attends an event. */
    @Nullable private BlockPos place;

    /**
     * The faction is set on the server side only, and only when there is a level.
     */
    protected VillageVisitorEntity(EntityType<? extends VillageVisitorEntity> type, Level level, ResourceLocation texture) {
        super(type, level, new ResourceLocation[]{texture});
        if (level != null && !level.m_5776_()) this.getEntityStats().setFaction(ModFactions.CIVILIAN.get());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 20)
                .m_22268_(Attributes.f_22281_, 1)
                .m_22268_(Attributes.f_22279_, 0.23);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers come first, so floating beats walking back, and walking back beats looking
        // around.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Walk back inside the restriction around its place.
        this.f_21345_.m_25352_(2, new MoveTowardsRestrictionGoal(this, 1.0));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8f));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
    }

    /** Attends an event: keeps its id and stays restricted around the place. */
    public void attend(int event, BlockPos place) {
        this.eventId = event;
        this.place = place.m_7949_();
        // The visitor is kept within AT_HIS_PLACE blocks of its place.
        this.m_21446_(this.place, AT_HIS_PLACE);
    }

    /** The event this visitor attends. */
    public int eventId() { return this.eventId; }

    /** The place it keeps to. */
    @Nullable
    public BlockPos place() { return this.place; }

    /** Removed as soon as its event has ended. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Checked every tick after the normal tick.
        if (AkumaWorldEvents.hasEnded(this, this.eventId)) this.m_146870_();
    }

    /** Harmed only by damage that bypasses invulnerability. */
    @Override
    public boolean m_6673_(DamageSource source) {
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    // Not removed when far away, and not leashable.
    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public boolean m_6573_(Player player) { return false; }

    @Override
    public boolean m_6072_() { return false; }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, tag);
        this.m_21530_(); // never despawns on its own
        this.f_21364_ = 0;
        return result;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The event is always written; the place only once one is set.
        tag.m_128405_("Event", this.eventId);
        if (this.place != null) {
            tag.m_128365_("Place", NbtUtils.m_129224_(this.place));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Falls back to the "Fever" key when there is no "Event".
        this.eventId = tag.m_128441_("Event") ? tag.m_128451_("Event") : tag.m_128451_("Fever");
        // Going through attend sets the restriction around the loaded place again. Without a saved
        // place it stays null and the visitor is unrestricted.
        if (tag.m_128441_("Place")) this.attend(this.eventId, NbtUtils.m_129239_(tag.m_128469_("Place")));
    }
}
