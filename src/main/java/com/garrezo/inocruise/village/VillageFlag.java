package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.CanvasSize;
import xyz.pixelatedw.mineminenomi.api.events.JollyRogerEvent;
import xyz.pixelatedw.mineminenomi.blocks.FlagBlock;
import xyz.pixelatedw.mineminenomi.blocks.blockentity.FlagBlockEntity;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Keeps the right flags flying over village halls and den masts, and keeps players from breaking them.
 */
@Mod.EventBusSubscriber (modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageFlag
{
	/** Canvas size of a hall's flag. */
	public static final CanvasSize SIZE = CanvasSize.HUGE;
	// The hall flag covers WIDTH by HEIGHT cells, 9 by 6 = 54 blocks, laid out by Spot.cells.
	public static final int WIDTH = 9;
	public static final int HEIGHT = 6;
	/** How often, in game ticks, the flags are checked. */
	public static final int EVERY = 100;

	/** Canvas size of the flag on a den mast. */
	public static final CanvasSize DEN_SIZE = CanvasSize.MEDIUM;
	// The den mast flag covers 3 by 2 = 6 cells.
	public static final int DEN_WIDTH = 3;
	public static final int DEN_HEIGHT = 2;

	/** Which side draws the flag and with what crew if pirates. */
	public record Colours(Faction faction, @Nullable Crew crew) {}

	private VillageFlag() { }

	/**
	 * The colours the hall's flag should show: those of whoever holds the village, else those of its residents.
	 * @param level The level
	 * @param hall The hall
	 * @param dead Whether the village is dead
	 * @return The wanted colours, or null if no flag should fly
	 * @see KnownVillages.Village#dead()
	 */
	@Nullable
	public static Colours colours(final ServerLevel level, final VillageHalls.Hall hall, final boolean dead)
	{
		if (dead)
			return null;

		final var holds = VillageHolds.peek(level);
		final var hold = holds == null ? null : holds.hold(hall.village());
		if (hold == null)
		{
			// Nobody holds the village, so it flies its residents' colours.
			final Faction side = wanted(hall.presence(), false);
			// A crew is only looked up for villages with pirates; flags of other sides carry no
			// crew.
			return side == null ? null : new Colours(side, hall.presence().pirates() ? VillageCrews.of(level, hall.village()) : null);
		}

		if (hold.crew())
		{
			final var crew = VillageHolds.crewNamed(hold.group());
			// A crew hold whose crew can't be found by name flies no flag at all.
			return crew == null ? null : new Colours(ModFactions.PIRATE.get(), crew);
		}

		// Any group other than "marines" that holds the village without being a crew flies
		// revolutionary colours.
		return new Colours("marines".equals(hold.group()) ? ModFactions.MARINE.get() : ModFactions.REVOLUTIONARY_ARMY.get(), null);
	}

	/**
	 * The name of the crew on the hall's flag.
	 * @param level The level
	 * @param hall The hall
	 * @return The crew name or null if the flag shows no crew
	 */
	@Nullable
	public static String crewFlying(ServerLevel level, final VillageHalls.Hall hall)
	{
		return crewFlying(level, spot(hall));
	}

	/**
	 * The name of the crew on the flag at this spot.
	 * @param level The level
	 * @param spot The spot
	 * @return The crew name or null if the flag shows no crew
	 * @see FlagBlockEntity#getCrew()
	 */
	@Nullable
	public static String crewFlying(ServerLevel level, final VillageFlag.Spot spot)
	{
		if (level.m_7702_(spot.first()) instanceof FlagBlockEntity flag && flag.getCrew() != null)
		{
			// The crew comes back untyped; anything that isn't a Crew counts as no crew.
			Object crew = flag.getCrew().orElse(null);
			return crew instanceof Crew one ? one.getName() : null;
		}
		return null;
	}

	/**
	 * The faction whose flag the residents want: marines first, then pirates, then revolutionaries.
	 * @param presence Who lives in the village
	 * @param dead Whether the village is dead
	 * @return The wanted faction, or null if none
	 */
	@Nullable
	public static Faction wanted(final VillageHalls.Presence presence, final boolean dead)
	{
		// When several sides live in the village, marines outrank pirates, who outrank
		// revolutionaries.
		return dead ? null
			: presence.marines() ? ModFactions.MARINE.get()
			: presence.pirates() ? ModFactions.PIRATE.get()
			: presence.revolutionaries() ? ModFactions.REVOLUTIONARY_ARMY.get()
			: null;
	}

	/** The block positions taken by this flag. */
	public static List<BlockPos> cells(final VillageHalls.Hall hall)
	{
		return spot(hall).cells();
	}

	/**
	 * The faction on the hall's flag.
	 * @param level The level
	 * @param hall The hall
	 * @return The faction flying, or null if none
	 * @see #wanted(VillageHalls.Presence, boolean)
	 */
	@Nullable
	public static Faction flying(ServerLevel level, final VillageHalls.Hall hall)
	{
		return flying(level, spot(hall));
	}

	/**
	 * The faction on the flag at this spot.
	 * @param level The level
	 * @param spot The spot
	 * @return The faction flying, or null if none
	 * @see #wanted(VillageHalls.Presence, boolean)
	 */
	@Nullable
	public static Faction flying(ServerLevel level, final VillageFlag.Spot spot)
	{
		final BlockPos first = spot.first();
		if (level.m_8055_(first).m_60713_(ModBlocks.FLAG.get()) && level.m_7702_(first) instanceof FlagBlockEntity flag)
			return flag.getFaction().orElse(null);

		return null;
	}

	/** How many of the hall flag's cells hold flag blocks. */
	public static int cloth(ServerLevel level, final VillageHalls.Hall hall)
	{
		return cloth(level, spot(hall));
	}

	/** How many of the spot's cells hold flag blocks. */
	public static int cloth(ServerLevel level, final VillageFlag.Spot spot)
	{
		int cloth = 0;
		for (BlockPos cell : spot.cells())
			cloth += level.m_8055_(cell).m_60713_(ModBlocks.FLAG.get()) ? 1 : 0;
		return cloth;
	}

	/**
	 * Make sure the right flags fly over the hall and its den mast.
	 * @param level The level
	 * @param hall The hall
	 * @param dead Whether the village is dead
	 * @return Whether any flag was changed
	 */
	public static boolean keep(ServerLevel level, final VillageHalls.Hall hall, final boolean dead)
	{
		Colours wanted = colours(level, hall, dead);
		boolean changed = keep(level, spot(hall), wanted);

		// The den mast flies the residents' colours, and only while nobody holds the village.
		Spot den = denSpot(hall);
		if (den != null)
		{
			final var holds = VillageHolds.peek(level);
			// The den flag ignores the hold's own colours: a held or dead village gets no den
			// flag, even though the hall flag may show the holder.
			final Faction side = !dead && (holds == null || holds.hold(hall.village()) == null) ? wanted(hall.presence(), false) : null;
			changed |= keep(level, den, side == null ? null : new Colours(side, hall.presence().pirates() ? VillageCrews.of(level, hall.village()) : null));
		}

		return changed;
	}

	/**
	 * Make sure the wanted flag, or none, flies at this spot.
	 * @param level The level
	 * @param spot The spot
	 * @param wanted The wanted colours, or null for no flag
	 * @return Whether the flag was changed
	 */
	private static boolean keep(final ServerLevel level, final Spot spot, @Nullable Colours wanted)
	{
		// Leave the flag alone while any of its cells is unloaded.
		final List<BlockPos> cells = spot.cells();
		// This runs before any cell is read, so a flag partly in an unloaded area is neither
		// counted nor torn down.
		for (BlockPos cell : cells)
			if (!level.m_46749_(cell))
				return false;

		// With no flag wanted, no cloth means done. Otherwise all cells must hold cloth, faction
		// and crew name must match, and the crew must not be awaiting a redraw. A partial flag,
		// say 40 of 54 cells, is torn down and raised again.
		final int cloth = cloth(level, spot);
		// Nothing to do when the flag already matches what is wanted and its crew's Jolly Roger wasn't redrawn.
		if (wanted == null ? cloth == 0 : cloth == cells.size() && wanted.faction().equals(flying(level, spot)) && Objects.equals(wanted.crew() == null ? null : wanted.crew().getName(), crewFlying(level, spot)) && (wanted.crew() == null || !REDRAWN.contains(wanted.crew().getName())))
			return false;

		// Take down whatever cloth is there.
		boolean changed = cloth > 0;
		// changed stays true once cloth existed, so the result reports the teardown even if
		// raising the new flag fails.
		if (changed)
			VillageMending.asGuestLeaving(() -> {
				strike(level, spot);
				return null;
			});

		// Then raise the wanted flag, if any.
		return wanted != null && VillageMending.asGuest(() -> raise(level, spot, wanted)) || changed;
	}

	/**
	 * Take down the flag at this spot, along with any flag items it dropped.
	 * @param level The level
	 * @param spot The spot
	 */
	private static void strike(ServerLevel level, final Spot spot)
	{
		// Let the flag take itself down first.
		if (level.m_7702_(spot.first()) instanceof FlagBlockEntity flag)
			flag.breakAllBlocks(true);

		// Then clear any flag blocks left behind.
		for (final BlockPos cell : spot.cells())
			if (level.m_8055_(cell).m_60713_(ModBlocks.FLAG.get()))
				level.m_7731_(cell, Blocks.f_50016_.m_49966_(), 3);

		// Remove the flag items dropped around the spot.
		final AABB about = new AABB(spot.first()).m_82363_(spot.way().m_122429_() * spot.width(), -spot.height(), spot.way().m_122431_() * spot.width()).m_82400_(2.0);
		// The box runs the flag's width along its way and its height below the first cell, grown
		// by 2 all round. An east-facing hall flag spans 9 along x, 6 down, plus 2.
		for (final ItemEntity dropped : level.m_45976_(ItemEntity.class, about))
			if (dropped.m_32055_().m_150930_(ModBlocks.FLAG.get().m_5456_()))
				dropped.m_146870_();
	}

	/**
	 * Raise a flag with these colours at this spot.
	 * @param level The level
	 * @param spot The spot
	 * @param colours The colours to show
	 * @return Whether the flag was raised
	 */
	private static boolean raise(ServerLevel level, final Spot spot, final Colours colours)
	{
		// The flag must be able to stand at its first cell.
		final BlockPos first = spot.first();
		BlockState flag = ModBlocks.FLAG.get().m_49966_()
			.m_61124_(FlagBlock.FACING, spot.way())
			.m_61124_(FlagBlock.SIZE, spot.size())
		;
		// If the first cell can't hold the flag, nothing is cleared or placed.
		if (!flag.m_60710_(level, first))
			return false;

		// Every cell must be free or hold something the cloth may replace; clear those that aren't air.
		final List<BlockPos> cells = spot.cells();
		for (BlockPos cell : cells)
		{
			BlockState there = level.m_8055_(cell);
			if (!there.m_60795_() && !there.m_204336_(BlockTags.f_13035_) && !there.m_204336_(BlockTags.f_13106_) && !there.m_247087_())
				return false;
		}
		// Clearing starts only after every cell has passed, so one blocked cell leaves the spot
		// untouched rather than half-cleared.
		for (BlockPos cell : cells)
			if (!level.m_8055_(cell).m_60795_())
				level.m_7731_(cell, Blocks.f_50016_.m_49966_(), 3);
		level.m_7731_(first, flag, 3);

		// If no flag block entity appears after placing, the result is false even though the first
		// block was set.
		if (level.m_7702_(first) instanceof FlagBlockEntity cloth)
		{
			cloth.setFaction(colours.faction());
			if (colours.crew() != null)
				cloth.setCrew(colours.crew());
			// Fill in the rest of the cloth.
			FlagBlock.placeSubs(level, first, flag, false);

			cloth.m_6596_();
			level.m_7260_(first, flag, flag, 3);
			return true;
		}

		return false;
	}

	/**
	 * Every {@link #EVERY} ticks, set the overworld's hall and den flags right.
	 * @param event The level tick event
	 */
	@SubscribeEvent
	public static void onTick(final TickEvent.LevelTickEvent event)
	{
		// Passes run once per EVERY ticks of game time, at the end phase and only on that one
		// server level: with 100, at times 0, 100, 200 and so on.
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_ || level.m_46467_() % EVERY != 0)
			return;

		final VillageHalls halls = VillageHalls.peek(level);
		if (halls == null)
			return;

		final KnownVillages known = KnownVillages.peek(level);
		// Redraws noted before this pass are handled by it; later ones wait for the next pass.
		final var redrawn = Set.copyOf(REDRAWN);
		for (final VillageHalls.Hall hall : halls.all())
		{
			final KnownVillages.Village village = known == null ? null : known.get(hall.village());
			// A hall whose village isn't known is treated as alive.
			keep(level, hall, village != null && village.dead());
		}

		// Only names from the snapshot are removed, so a crew noted during this pass waits for the
		// next. Names whose crew flies over no hall are dropped anyway.
		REDRAWN.removeAll(redrawn);
	}

	public record Spot(BlockPos first, Direction way, CanvasSize size, int width, int height)
	{
		public List<BlockPos> cells()
		{
			// Cells run row by row from the top: first, then along way, then one row down. For the
			// hall flag, index 9 is the block just below first.
			List<BlockPos> cells = new ArrayList<>(width * height);
			for (int down = 0; down < height; down++)
				for (int along = 0; along < width; along++)
					cells.add(first.m_5484_(way, along).m_6625_(down));
			return cells;
		}

		/** Whether that block is one of the flag's cells. */
		public boolean holds(BlockPos pos)
		{
			// along measures the offset in the direction of way; across measures it on the other
			// horizontal axis and must be zero for a cell.
			final int along = (pos.m_123341_() - first.m_123341_()) * way.m_122429_() + (pos.m_123343_() - first.m_123343_()) * way.m_122431_();
			final int across = (pos.m_123341_() - first.m_123341_()) * way.m_122431_() + (pos.m_123343_() - first.m_123343_()) * way.m_122429_();
			final int down = first.m_123342_() - pos.m_123342_();
			// This matches cells(): first at (0,64,0) facing east holds (8,59,0), which is along 8
			// and down 5, but not (9,64,0) or (0,64,1).
			return across == 0 && along >= 0 && along < width && down >= 0 && down < height;
		}
	}

	/**
	 * The large flag on the hall.
	 * @param hall The hall
	 * @return Its flag spot
	 */
	public static Spot spot(final VillageHalls.Hall hall)
	{
		return new Spot(hall.first(), hall.way(), SIZE, WIDTH, HEIGHT);
	}

	/**
	 * The small flag on the hall's den mast.
	 * @param hall The hall
	 * @return Its flag spot or null if there is no den mast
	 */
	@Nullable
	public static Spot denSpot(final VillageHalls.Hall hall)
	{
		// The den flag starts one block off the mast in denWay, and needs both the mast and a way.
		return hall.denMast() == null || hall.denWay() == null ? null : new Spot(hall.denMast().m_121945_(hall.denWay()), hall.denWay(), DEN_SIZE, DEN_WIDTH, DEN_HEIGHT);
	}

	/**
	 * Crews whose Jolly Roger changed, so their flags get redrawn.
	 * @see JollyRogerEvent.Update
	 */
	private static final Set<String> REDRAWN = ConcurrentHashMap.newKeySet();

	/**
	 * Note a crew whose Jolly Roger changed.
	 * @param event The Jolly Roger update event.
	 * @see #REDRAWN
	 */
	@SubscribeEvent
	public static void onJollyRoger(final JollyRogerEvent.Update event)
	{
		// Updates without a crew are ignored.
		if (event.getCrew() != null)
			REDRAWN.add(event.getCrew().getName());
	}

	/** The hall whose flag or den flag covers the given position, if any. */
	@Nullable
	public static VillageHalls.Hall at(ServerLevel level, final BlockPos pos)
	{
		final VillageHalls halls = VillageHalls.peek(level);
		if (halls == null)
			return null;

		for (final VillageHalls.Hall hall : halls.all())
		{
			final Spot den = denSpot(hall);
			// The first hall in all() order whose hall or den flag covers the position is
			// returned.
			if (spot(hall).holds(pos) || den != null && den.holds(pos))
				return hall;
		}

		return null;
	}

	/**
	 * Players not in creative can't break a hall's or den's flag.
	 * @param event The block break event.
	 */
	@SubscribeEvent
	public static void onBreak(final BlockEvent.BreakEvent event)
	{
		// Only flag blocks inside a hall's or den's spot are guarded; flag blocks elsewhere, other
		// levels, and players passing the ability check are let through.
		if (!(event.getLevel() instanceof ServerLevel level) || !event.getState().m_60713_(ModBlocks.FLAG.get()) || event.getPlayer().m_150110_().f_35937_ || at(level, event.getPos()) == null)
			return;

		event.setCanceled(true);
		event.getPlayer().m_5661_(Component.m_237115_("inocruise.town_hall.flag_stays"), true);
	}
}
