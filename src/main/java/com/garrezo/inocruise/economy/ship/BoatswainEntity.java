/*
 * Defines a stronger deckhand that inherits the crew's goals, tether, ship event ties and stat
 * rolling. It overrides only the rank goals and the ranges that enlist draws from. Its doriki
 * range of 4300 to 5700 and its haki ranges of 57 to 65 and 55 to 65 sit above the deckhand's 3700
 * to 4900, 35 to 44 and 26 to 34.
 */
package com.garrezo.inocruise.economy.ship;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.abilities.brawler.PunchRushAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.BusoshokuHakiImbuingAbility;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities.CloseMeleeAbilityWrapperGoal;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities.HakiAbilityWrapperGoal;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

public class BoatswainEntity extends DeckhandEntity {

	public static final int MIN_DORIKI = 4300;
	public static final int MAX_DORIKI = 5700;

	public static final float MIN_BUSOSHOKU = 57;
	public static final float MAX_BUSOSHOKU = 65;
	public static final float MIN_KENBUNSHOKU = 55;
	public static final float MAX_KENBUNSHOKU = 65;

	public BoatswainEntity(EntityType<? extends BoatswainEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Matches DeckhandEntity's builder except for three values, which are raised: 4 to 5, 8 to 10
	 * and 0.3 to 0.5.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return OPEntity.createAttributes()
				.m_22268_(Attributes.f_22276_, 20)
				.m_22268_(Attributes.f_22281_, 5)
				.m_22268_(Attributes.f_22284_, 10)
				.m_22268_(Attributes.f_22278_, 0.5)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22277_, 32)
				;
	}

	/**
	 * DeckhandEntity's goal setup calls this between its priority 2 and priority 4 goals. These
	 * two goals join the priority 0 and 2 goals that every deckhand already has.
	 */
	@Override
	protected void registerRankGoals() {
		this.f_21345_.m_25352_(0, new HakiAbilityWrapperGoal(this, BusoshokuHakiImbuingAbility.INSTANCE.get()));
		this.f_21345_.m_25352_(2, new CloseMeleeAbilityWrapperGoal(this, PunchRushAbility.INSTANCE.get()));
	}

	/**
	 * These overrides feed enlist, which rolls doriki as a whole number from min to max inclusive
	 * and haki as min plus a random share of the span.
	 */
	@Override
	protected int minDoriki() {
		return MIN_DORIKI;
	}

	@Override
	protected int maxDoriki() {
		return MAX_DORIKI;
	}

	@Override
	protected float minBusoshoku() {
		return MIN_BUSOSHOKU;
	}

	@Override
	protected float maxBusoshoku() {
		return MAX_BUSOSHOKU;
	}

	@Override
	protected float minKenbunshoku() {
		return MIN_KENBUNSHOKU;
	}

	@Override
	protected float maxKenbunshoku() {
		return MAX_KENBUNSHOKU;
	}
}
