package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseConfig;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps villages peaceful: unless the config allows monsters in villages, natural monster spawns are
 * kept out of live villages, and mineminenomi's pirates and bandits never spawn inside one.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagePeace {
	/**
	 * Only static event handlers; never instantiated.
	 */
	private VillagePeace() {
	}

	/** Whether a type is one of mineminenomi's pirates or bandits. */
	public static boolean raider(EntityType<?> type) {
		var id = ForgeRegistries.ENTITY_TYPES.getKey(type);
		// Matches by id alone: namespace mineminenomi and a pirate_ or bandit_ path. A type with
		// no id is never a raider.
		return id != null && id.m_135827_().equals("mineminenomi")
				&& (id.m_135815_().startsWith("pirate_") || id.m_135815_().startsWith("bandit_"));
	}

	/** The mod's village structure. */
	private static final ResourceKey<Structure> VILLAGE = ResourceKey.m_135785_(Registries.f_256944_,
			new ResourceLocation("inocruise", "village"));

	/** Whether a block lies in a known village. */
	public static boolean inVillage(ServerLevel level, BlockPos pos) {
		// Unlike keepsOut, this does not check whether the village is dead.
		return KnownVillages.at(level, pos) != null;
	}

	public static final TagKey<EntityType<?>> SPAWNS_IN_VILLAGES = TagKey.m_203882_(Registries.f_256939_,
			new ResourceLocation("inocruise", "spawns_in_villages"));

	/**
	 * Whether a natural monster spawn is kept out of a live village; never when monsters are allowed or
	 * the type is tagged {@code #inocruise:spawns_in_villages}.
	 *
	 * @param allowed monsters are allowed in villages by config
	 */
	public static boolean keepsOut(ServerLevel level, EntityType<?> type, @Nullable MobSpawnType how, BlockPos pos, boolean allowed) {
		// A null spawn type is not NATURAL, so such mobs are never kept out.
		if (allowed || how != MobSpawnType.NATURAL || type.m_20674_() != MobCategory.MONSTER || type.m_204039_(SPAWNS_IN_VILLAGES))
			return false;
		var village = KnownVillages.over(level, pos);
		return village != null && !village.dead();
	}

	/** Denies monster spawn placements inside villages. */
	@SubscribeEvent
	public static void keepMonstersOutOfVillages(MobSpawnEvent.SpawnPlacementCheck event) {
		// The config is read on every event, so a change applies without a restart.
		if (event.getLevel() instanceof ServerLevel level
				&& keepsOut(level, event.getEntityType(), event.getSpawnType(), event.getPos(), CruiseConfig.MONSTERS_IN_VILLAGES.get()))
			event.setResult(Event.Result.DENY);
	}

	/** Cancels newly spawned monsters joining the world inside a village. */
	@SubscribeEvent
	public static void turnMonstersAway(EntityJoinLevelEvent event) {
		// Monsters loaded with their chunk are left alone; only new arrivals are turned away.
		if (!event.loadedFromDisk() && event.getEntity() instanceof Mob mob
				&& event.getLevel() instanceof ServerLevel level
				&& keepsOut(level, mob.m_6095_(), mob.getSpawnType(), mob.m_20183_(), CruiseConfig.MONSTERS_IN_VILLAGES.get()))
			event.setCanceled(true);
	}

	/** Raiders never spawn inside a village. */
	@SubscribeEvent
	public static void keepRaidersOutOfVillages(MobSpawnEvent.SpawnPlacementCheck event) {
		// Raiders are kept out whatever the config or spawn type.
		if (!raider(event.getEntityType()))
			return;
		// On a live level ask the known villages; during chunk generation ask the chunk's structure references.
		boolean inside;
		// During chunk generation the level is not a ServerLevel with known villages, so this
		// falls back to structure references.
		if (event.getLevel() instanceof ServerLevel level && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION)
			inside = inVillage(level, event.getPos());
		else {
			var village = event.getLevel().m_9598_().m_175515_(Registries.f_256944_).m_6246_(VILLAGE);
			// References mark whole chunks, so any block in a chunk the village touches counts as
			// inside. An unregistered structure means never inside.
			inside = village != null && !event.getLevel().m_46865_(event.getPos()).m_213649_(village).isEmpty();
		}
		if (inside)
			event.setResult(Event.Result.DENY);
	}
}
