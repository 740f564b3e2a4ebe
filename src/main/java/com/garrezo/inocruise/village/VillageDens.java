package com.garrezo.inocruise.village;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/**
 * Pirates spawned in a pirate village and revolutionaries spawned near a revolutionary camp belong to that den.<br>
 * Den fighters leave players alone, unless the player is a marine or bounty hunter, or struck one of the den's fighters within the last {@link #GRUDGE} ticks.
 *
 * @see RevolutionaryFighters#is
 */
@Mod.EventBusSubscriber (modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageDens
{
	/** Persistent data key holding the ID of the den a mob belongs to. */
	public static final String MARK = "inocruise_den";
	/** How long, in game ticks, a den holds a grudge against a player who struck one of its fighters. */
	public static final int GRUDGE = 6_000;

	/** Grudges held (village ID to player ID to the game time the grudge ends). */
	private static final Map<Long, Map<UUID, Long>> STRUCK = new ConcurrentHashMap<>();

	/** Horizontal reach, in blocks, of a revolutionary camp around its den mast. */
	public static final int CAMP_REACH = 28;

	private VillageDens() { }

	/**
	 * Whether a den fighter set upon a player should leave that player be instead of pounding on them.<br>
	 * Marines and bounty hunters are never left alone.
	 * @param pirate The den fighter asked.
	 * @param target Whoever it came to fight
	 * @return Whether it leaves the target alone.
	 * @see #MARK
	 */
	public static boolean leavesAlone(LivingEntity pirate, LivingEntity target)
	{
		// Only a player target and a marked fighter can be held back; any other pairing, or a null
		// fighter, returns false.
		if (target instanceof Player player && pirate != null && pirate.getPersistentData().m_128441_(MARK))
		{
			// A player without the stats capability counts as neither marine nor bounty hunter and
			// falls through to the grudge check.
			final var stats = EntityStatsCapability.get(player).orElse(null);
			if (stats != null && (stats.isMarine() || stats.isBountyHunter()))
				return false;

			// The grudge is looked up by the den ID stored under MARK, so fighters of other dens
			// still leave this player alone.
			return !struck(pirate.getPersistentData().m_128454_(MARK), player.m_20148_(), pirate.m_9236_().m_46467_());
		}
		return false;
	}

	/**
	 * Whether this player struck a fighter in the given den recently enough that the den still holds a grudge.
	 * @param village The den in question
	 * @param player The player in question
	 * @param now The current game time
	 * @return Whether the grudge still holds
	 */
	public static boolean struck(long village, UUID player, long now)
	{
		// Looking up through an empty map creates no entry, so an unknown den or a player with no
		// strike simply holds no grudge.
		Long until = STRUCK.getOrDefault(village, Map.of()).get(player);
		// The end is exclusive: struck at time 1000 gives until 7000, so the grudge holds at 6999
		// and is gone at 7000.
		return until != null && now < until;
	}

	/**
	 * Mark the player as one who has struck a fighter of the den, for {@link #GRUDGE} ticks from now.
	 * @param village The den in question
	 * @param player The player who struck
	 * @param now The current game time
	 */
	public static void strike(long village, UUID player, long now)
	{
		// A second strike overwrites the end time, restarting a full GRUDGE from the latest strike
		// rather than adding to the one left.
		STRUCK.computeIfAbsent(village, v -> new ConcurrentHashMap<>()).put(player, now + GRUDGE);
	}

	/**
	 * Drop every grudge the given den holds.
	 * @param village The den in question
	 */
	public static void forgive(long village) { STRUCK.remove(village); }

	/**
	 * Whether the entity type is a Mine Mine no Mi pirate that isn't a trader.
	 * @param type The entity type's key.
	 * @return Whether it is such a pirate.
	 */
	private static boolean pirate(final ResourceLocation type)
	{
		// All three parts must match: a key outside that namespace, without the "pirate_" prefix,
		// ending in "_trader", or null is no pirate.
		return type != null && "mineminenomi".equals(type.m_135827_()) && type.m_135815_().startsWith("pirate_") && !type.m_135815_().endsWith("_trader");
	}

	/**
	 * Mark structure-spawned pirates and revolutionaries with the den they belong to.
	 * @param event The join event.
	 * @see #onAttack(LivingAttackEvent)
	 */
	@SubscribeEvent
	public static void onJoin(final EntityJoinLevelEvent event)
	{
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob))
			return;
		// A mob that already carries a mark keeps its first den, and only structure spawns are
		// ever given one.
		if (mob.getPersistentData().m_128441_(MARK) || mob.getSpawnType() != MobSpawnType.STRUCTURE)
			return;

		final ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		if (pirate(type))
		{
			// A pirate spawned in a village whose hall houses pirates belongs to that village.
			final var village = KnownVillages.at(level, mob.m_20183_());
			// Every link must exist (a known village here, its halls, its hall with pirates); any
			// missing link leaves the pirate unmarked.
			final var halls = village == null ? null : VillageHalls.peek(level.m_7654_().m_129783_());
			final var hall = halls == null ? null : halls.get(village.id());
			if (hall != null && hall.presence().pirates())
				mob.getPersistentData().m_128356_(MARK, village.id());
		}
		else if (RevolutionaryFighters.is(type))
		{
			// A revolutionary spawned near a camp's den mast belongs to that camp.
			final var halls = VillageHalls.peek(level.m_7654_().m_129783_());
			// Zero stands for no camp here, so such a revolutionary is left without a mark.
			final long camp = halls == null ? 0 : camp(halls, mob.m_20185_(), mob.m_20189_());
			if (camp != 0)
				mob.getPersistentData().m_128356_(MARK, camp);
		}
	}

	/**
	 * The revolutionary village whose den mast stands within {@link #CAMP_REACH} blocks, horizontally, of the given position.
	 * @param halls All known halls
	 * @param x The x coordinate
	 * @param z The z coordinate
	 * @return That camp's ID or zero.
	 */
	public static long camp(final VillageHalls halls, final double x, final double z)
	{
		for (final var hall : halls.all())
		{
			// Halls without revolutionaries or without a den mast are skipped; if camps overlap,
			// the first hall in all() order wins.
			if (hall.presence().revolutionaries() && hall.denMast() != null)
			{
				final double dx = x - hall.denMast().m_123341_();
				final double dz = z - hall.denMast().m_123343_();
				// Squared distances avoid a square root: 28 squared is 784, so 20 blocks off on
				// both axes (800) is outside, while exactly 784 counts.
				if (dx * dx + dz * dz <= CAMP_REACH * CAMP_REACH)
					return hall.village();
			}
		}

		return 0;
	}

	/**
	 * A player attacking a den fighter earns that den's grudge.
	 * @param event The attack event.
	 * @see #onJoin(EntityJoinLevelEvent)
	 */
	@SubscribeEvent
	public static void onAttack(final LivingAttackEvent event)
	{
		final LivingEntity struck = event.getEntity();
		// Only hits whose source entity is a player earn a grudge.
		if (struck.m_9236_().m_5776_() || !(event.getSource().m_7639_() instanceof Player player))
			return;

		// The grudge is timed with the struck mob's level game time, the same clock leavesAlone
		// compares against.
		if (struck.getPersistentData().m_128441_(MARK))
			strike(struck.getPersistentData().m_128454_(MARK), player.m_20148_(), struck.m_9236_().m_46467_());
	}
}
