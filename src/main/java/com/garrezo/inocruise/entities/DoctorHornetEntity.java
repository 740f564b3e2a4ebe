package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * A catchable hornet that rests on top of its {@link #PERCHES nest} blocks, takes off when
 * disturbed and poisons anything it stings. {@link #checkSpawnRules} only lets it spawn near
 * those perches.
 */
public class DoctorHornetEntity extends CatchableFlyingCreature implements CaughtAsItem {

	/**
	 * This tag's block list lives in data, so the blocks that count as nests can change without
	 * touching this class.
	 */
	public static final TagKey<Block> PERCHES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("inocruise", "hornet_perches"));

	/**
	 * HiddenForestBeeEntity shares this object for resting and for its spawn gate, so editing it
	 * moves both creatures.
	 */
	public static final CreaturePerch PERCH = CreaturePerch.onTop(PERCHES, 0.5F);

	/** Radius (in blocks) to scan for a {@link #PERCHES nest} block when checking the spawn gate. */
	private static final int FLOWER_RADIUS = 4;

	/**
	 * 60 ticks is 3 seconds at 20 ticks per second. The bee uses its own value of 80.
	 */
	private static final int POISON_TICKS = 60;

	public DoctorHornetEntity(EntityType<? extends DoctorHornetEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableFlyingCreature.createCatchableFlyingAttributes();
	}

	/**
	 * Spawn-placement predicate: the default mob spawn check, plus a nest perch nearby.
	 */
	public static boolean checkSpawnRules(EntityType<? extends Mob> entityType, ServerLevelAccessor level, MobSpawnType spawnReason, BlockPos pos, RandomSource random) {
		// The default check runs first, and && skips the perch scan whenever that check rejects
		// pos. The bee delegates here, so any change applies to it too.
		return Mob.m_217057_(entityType, level, spawnReason, pos, random) && PERCH.isNear(level, pos, FLOWER_RADIUS);
	}

	@Override
	public CreaturePerch getPerch() {
		return PERCH;
	}

	@Override
	public CreatureReaction getReaction() {
		return CreatureReaction.TAKE_OFF;
	}

	/**
	 * Runs on each landed hit, so every sting applies the effect again.
	 */
	@Override
	public void onAttackHit(LivingEntity target) {
		// Amplifier 0 is the base level of the effect.
		target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0), this);
		this.m_5496_(SoundEvents.f_11692_, 1.0F, 1.0F);
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_11741_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_11740_;
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.DOCTOR_HORNET.get());
	}

}
