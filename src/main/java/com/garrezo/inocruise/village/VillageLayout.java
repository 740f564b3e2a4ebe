package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * The village's plan, and the draw of which piece stands on which plot.
 */
public final class VillageLayout {

	/** How many of a town's house plots are left as empty lots. */
	public static final int LOTS = 3;

	private VillageLayout() {}

	/** The whole plan of a village. */
	public record Frame(VillageSize size, int width, int depth, int seaZ, int centreX, int centreZ, List<Fixed> fixed,
			List<Plot> trades, List<Plot> houses, List<Lane> lanes, MarineBase base, @Nullable PirateShip ship,
			List<Camp> camps, Wall wall) {
		/** A negative {@code seaZ} means the village has no sea edge. */
		public boolean coastal() {
			// A seaZ of zero still counts as coastal.
			return seaZ >= 0;
		}

		public int leastTrades() {
			// A town takes every trade; other sizes draw between four and six.
			return size == VillageSize.TOWN ? VillagePiece.TRADES.size() : VillageLayouts.LEAST_TRADES;
		}

		public int mostTrades() {
			return size == VillageSize.TOWN ? VillagePiece.TRADES.size() : VillageLayouts.MOST_TRADES;
		}
	}

	/** The village wall: its corners, whether it closes on itself, and its gates. */
	public record Wall(List<Corner> corners, boolean closed, List<Lane> gates) {
		public static final Wall NONE = new Wall(List.of(), false, List.of());

		public boolean none() {
			return corners.isEmpty();
		}
	}

	public record Corner(int x, int z) {
	}

	/** A plot and how its piece is turned. */
	public record Plot(int turn, int x, int z) {
	}

	/** A piece placed at a set spot rather than drawn. */
	public record Fixed(VillagePiece piece, int turn, int x, int z) {
	}

	/** A lane from {@code x0, z0} to {@code x1, z1}. */
	public record Lane(int x0, int z0, int x1, int z1) {
	}

	/** The marine base and the lane leading to it. */
	public record MarineBase(int x, int z, Lane lane) {
		public static final int FILE_WIDTH = 40;
		public static final int FILE_DEPTH = 39;
		public static final int TURN = 3;

		/** Placed turned, so the file's depth runs along x and its width along z. */
		public int[] box() {
			// x 100, z 200 gives x 100..138 and z 200..239.
			return new int[] { x, z, x + FILE_DEPTH - 1, z + FILE_WIDTH - 1 };
		}
	}

	public record Camp(int turn, int x, int z) {
		public static final int SIZE = 21;

		public int[] box() {
			return new int[] { x, z, x + SIZE - 1, z + SIZE - 1 };
		}
	}

	/** A pirate ship off the coast, with a gangway leading to it. */
	public record PirateShip(int x, int z) {
		public static final int LENGTH = 53;
		public static final int BEAM = 15;
		public static final int FILE_WIDTH = 32;
		public static final int FILE_DEPTH = 13;
		public static final int FILE_Z = 1;
		public static final int GANGWAY_X = 34;
		public static final int HULL_IN = 2;
		public static final int STEPS = 5;

		public int[] box() {
			return new int[] { x, z, x + LENGTH - 1, z + BEAM - 1 };
		}

		/** The area the structure file covers. */
		public int[] file() {
			// The file starts FILE_Z into the beam: z 0 gives z 1..13.
			return new int[] { x, z + FILE_Z, x + FILE_WIDTH - 1, z + FILE_Z + FILE_DEPTH - 1 };
		}

		/** The gangway's cells, a line along z starting outside the hull. */
		public int[][] gangway() {
			int[][] cells = new int[8][];
			for (int i = 0; i < cells.length; i++)
				cells[i] = new int[] { x + GANGWAY_X, z + HULL_IN - STEPS - 1 + i };
			return cells;
		}
	}

	/** A building on its plot: its piece, turn and position. */
	public record Placement(VillagePiece piece, int turn, int x, int z) {
		/** The footprint's corners, west-north then east-south. */
		public int[] box() {
			int[] size = piece.turnedSize(turn);
			// Ends are inclusive, hence the minus one.
			return new int[] { x, z, x + size[0] - 1, z + size[1] - 1 };
		}
	}

	/**
	 * Draws the placements, with the marine post as guest when {@code post} is set.
	 */
	public static List<Placement> draw(Frame frame, RandomSource random, boolean post) {
		return draw(frame, random, post ? VillagePiece.MARINE_POST : null);
	}

	/**
	 * Draws which piece stands on each plot. A non-null {@code guest} takes one house plot at random.
	 */
	public static List<Placement> draw(Frame frame, RandomSource random, @Nullable VillagePiece guest) {
		List<Placement> out = new ArrayList<>();
		for (Fixed f : frame.fixed())
			out.add(new Placement(f.piece(), f.turn(), f.x(), f.z()));

		//A town has one of everything; a hamlet draws a few of the trades and fills the rest with small houses.
		List<VillagePiece> trades = new ArrayList<>(VillagePiece.TRADES);
		shuffle(trades, random);
		// nextInt over the span plus one keeps both ends: 4..6 draws from three values.
		int count = frame.leastTrades() == frame.mostTrades()
				? frame.leastTrades()
				: frame.leastTrades() + random.m_188503_(frame.mostTrades() - frame.leastTrades() + 1);

		List<Plot> plots = new ArrayList<>(frame.trades());
		shuffle(plots, random);
		for (int i = 0; i < plots.size(); i++) {
			Plot p = plots.get(i);
			// Plots past the drawn count get a random small house; trades past the plot count go
			// unused.
			VillagePiece piece = i < count
					? trades.get(i)
					: VillagePiece.SMALL_HOUSES.get(random.m_188503_(VillagePiece.SMALL_HOUSES.size()));
			out.add(new Placement(piece, p.turn(), p.x(), p.z()));
		}
		// A guest needs at least one house plot, or the draw throws.
		int postPlot = guest != null ? random.m_188503_(frame.houses().size()) : -1;
		for (int i = 0; i < frame.houses().size(); i++) {
			Plot p = frame.houses().get(i);
			VillagePiece piece = i == postPlot
					? guest
					: VillagePiece.HOUSES.get(random.m_188503_(VillagePiece.HOUSES.size()));
			out.add(new Placement(piece, p.turn(), p.x(), p.z()));
		}

		//A town turns a few of its house plots, never the guest's, into empty lots.
		if (frame.size() == VillageSize.TOWN) {
			// House placements were added last, so they start here.
			int first = out.size() - frame.houses().size();
			//The lots are picked by a random seeded from the placements drawn so far.
			long seed = 1668L;
			for (Placement placed : out)
				seed = seed * 31L + placed.piece().ordinal() * 7L + placed.x() * 13L + placed.z();
			RandomSource lots = RandomSource.m_216335_(seed);
			List<Integer> free = new ArrayList<>();
			for (int i = 0; i < frame.houses().size(); i++) if (i != postPlot) free.add(i);
			// Fewer than LOTS lots are made when too few plots are free.
			for (int n = 0; n < LOTS && !free.isEmpty(); n++) {
				// remove(int) takes by position, so no plot is picked twice.
				int i = free.remove(lots.m_188503_(free.size()));
				Plot p = frame.houses().get(i);
				out.set(first + i, new Placement(VillagePiece.PLOT, p.turn(), p.x(), p.z()));
			}
		}
		return out;
	}

	private static <T> void shuffle(List<T> list, RandomSource random) {
		// Shuffles with the given random, so a fixed seed gives a fixed order.
		for (int i = list.size() - 1; i > 0; i--) {
			int j = random.m_188503_(i + 1);
			T t = list.get(i);
			list.set(i, list.get(j));
			list.set(j, t);
		}
	}
}
