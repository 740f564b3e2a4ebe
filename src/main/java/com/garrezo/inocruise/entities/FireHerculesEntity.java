package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * The Fire Beetle — Hercules-family, but it rests on top of its own {@link #PERCHES} blocks,
 * spawns only near them, never rolls the golden variant and has its own capture loot table.
 */
public class FireHerculesEntity extends HerculesBeetleEntity {

	/** Blocks the fire Hercules rests on top of. */
	public static final TagKey<Block> PERCHES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("inocruise", "fire_hercules_perches"));

	/**
	 * Replaces the inherited trunk perch, so this beetle sits on top of its tagged blocks instead
	 * of on log sides.
	 */
	public static final CreaturePerch FIRE_PERCH = CreaturePerch.onTop(PERCHES, 0.5F);

	/** Radius (in blocks) to scan for a perch block when checking the spawn gate. */
	private static final int BUSH_RADIUS = 4;

	public FireHerculesEntity(EntityType<? extends FireHerculesEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Separate from the parent's checkSpawnRules, which still scans for trunks. The spawn rule
	 * must point here for the fire perch gate to apply.
	 */
	public static boolean checkFireSpawnRules(EntityType<? extends Mob> entityType, ServerLevelAccessor level, MobSpawnType spawnReason, BlockPos pos, RandomSource random) {
		return Mob.m_217057_(entityType, level, spawnReason, pos, random) && FIRE_PERCH.isNear(level, pos, BUSH_RADIUS);
	}

	@Override
	public CreaturePerch getPerch() {
		return FIRE_PERCH;
	}

	/**
	 * Zero skips the parent's hunter-scaled chance, so no golden fire beetle ever occurs.
	 */
	@Override
	protected float getRareVariantChance() {
		return 0.0F;
	}

	/**
	 * Replaces the whole parent method, so the golden loot table switch never applies to this
	 * beetle.
	 */
	@Override
	public ResourceLocation getCaptureLootTable() {
		return new ResourceLocation("inocruise", "capture/fire_hercules");
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.FIRE_HERCULES.get());
	}

}
