/*
 * A nest-dwelling bee that, unlike the hornet whose perch and spawn gate it borrows, fights back
 * when disturbed. Its perch and spawn check delegate to DoctorHornetEntity, so changing the
 * hornet's nest tag or radius moves where this bee rests and spawns too; its own part is the
 * attack reaction, its attack count and damage, and a longer poison on each hit.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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

/**
 * A catchable bee that shares the {@link DoctorHornetEntity hornet}'s perch and spawn gate, but
 * attacks when disturbed ({@link CreatureReaction#ATTACK}) instead of taking off, poisoning on
 * each sting.
 */
public class HiddenForestBeeEntity extends CatchableFlyingCreature implements CaughtAsItem {

	/**
	 * 80 ticks, 20 more than the hornet's 60.
	 */
	private static final int POISON_TICKS = 80;

	public HiddenForestBeeEntity(EntityType<? extends HiddenForestBeeEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableFlyingCreature.createCatchableFlyingAttributes();
	}

	/** Same spawn gate as the {@link DoctorHornetEntity hornet} — see that class. */
	public static boolean checkSpawnRules(EntityType<? extends Mob> entityType, ServerLevelAccessor level, MobSpawnType spawnReason, BlockPos pos, RandomSource random) {
		// Passes only if the default mob spawn check succeeds and a hornet nest block lies within
		// the hornet's 4-block radius of pos.
		return DoctorHornetEntity.checkSpawnRules(entityType, level, spawnReason, pos, random);
	}

	@Override
	public CreaturePerch getPerch() {
		// The hornet's own perch object, so both rest on top of hornet_perches blocks with the
		// same 0.5 setting.
		return DoctorHornetEntity.PERCH;
	}

	@Override
	public CreatureReaction getReaction() {
		// Attacks instead of taking off.
		return CreatureReaction.ATTACK;
	}

	@Override
	public int getMaxAttacks() {
		return 2;
	}

	@Override
	public float getAttackDamage() {
		return 1.0F;
	}

	@Override
	public void onAttackHit(LivingEntity target) {
		// Amplifier 0 is the lowest poison level; 80 ticks is four seconds at 20 ticks per second.
		target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0), this);
		// The hornet's sting sound, played at pitch 1.2 instead of 1.0.
		this.m_5496_(SoundEvents.f_11692_, 1.0F, 1.2F);
	}

	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_11691_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_11741_;
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.HIDDEN_FOREST_BEE.get());
	}

}
