package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The Hercules Beetle — a catchable beetle that clings to the side of tree trunks, spawns only
 * near them and takes off when disturbed ({@link CreatureReaction#TAKE_OFF}).
 *
 * <p>A rare golden variant ({@link #GOLDEN}) has its own capture item and loot table.</p>
 */
public class HerculesBeetleEntity extends CatchableCreature implements CaughtAsItem {

	/**
	 * Variant id compared against getVariant(); any other value means the common beetle.
	 */
	public static final int GOLDEN = 1;

	/** Rests on the side of log blocks. */
	public static final CreaturePerch PERCH = CreaturePerch.onSide(BlockTags.f_13106_);

	/** Radius (in blocks) to scan for a trunk block when checking the spawn gate. */
	private static final int TRUNK_RADIUS = 4;

	public HerculesBeetleEntity(EntityType<? extends HerculesBeetleEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableCreature.createCatchableAttributes();
	}

	/** Default mob spawn check plus a trunk nearby. */
	public static boolean checkSpawnRules(EntityType<? extends Mob> entityType, ServerLevelAccessor level, MobSpawnType spawnReason, BlockPos pos, RandomSource random) {
		// && skips the trunk scan whenever the default check already rejects pos.
		return Mob.m_217057_(entityType, level, spawnReason, pos, random) && PERCH.isNear(level, pos, TRUNK_RADIUS);
	}

	@Override
	public CreaturePerch getPerch() {
		return PERCH;
	}

	@Override
	public CreatureReaction getReaction() {
		return CreatureReaction.TAKE_OFF;
	}

	/** The nearest hunter's talents scale the chance of the golden variant. */
	@Override
	protected float getRareVariantChance() {
		// The search radius is 64 blocks.
		Player hunter = this.m_9236_().m_45930_(this, 64.0D);
		// With no hunter the factor is 1, giving the base 5%; a talent value of 2 would give 10%.
		return 0.05F * (hunter == null ? 1.0F : HunterTalents.rare(hunter));
	}

	/** The golden variant has its own capture loot table. */
	@Override
	public ResourceLocation getCaptureLootTable() {
		// Subclasses that override this method also drop the golden check, as FireHerculesEntity
		// does.
		return this.getVariant() == GOLDEN ? new ResourceLocation("inocruise", "capture/golden_hercules") : super.getCaptureLootTable();
	}

	@Override
	public ItemStack asItem() {
		// The variant picks the item: golden beetles give the golden item, every other variant
		// gives the common one.
		return new ItemStack(this.getVariant() == GOLDEN ? CruiseItems.GOLDEN_HERCULES.get() : CruiseItems.HERCULES_BEETLE.get());
	}

}
