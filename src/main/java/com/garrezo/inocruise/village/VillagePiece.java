package com.garrezo.inocruise.village;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The structure pieces a village is built from, with each template's footprint and entrance.
 */
public enum VillagePiece {
	/** Houses. */
	SMALL_HOUSE_BRICK("small_house_brick", 11, 11, 0, 5, 1, false, 2),
	/**
	 * The name must be unique and equal to the template's file name, since of() matches by it.
	 */
	SMALL_HOUSE_SPRUCE("small_house_spruce", 11, 11, 0, 5, 1, false, 2),
	TALL_HOUSE("tall_house", 11, 12, 0, 4, 1, false, 2),
	BALCONY_HOUSE("balcony_house", 11, 13, 0, 5, 1, false, 3),
	LONG_HOUSE("long_house", 16, 12, 0, 9, 1, false, 3),

	/** A house on stilts, standing in the water. */
	STILT_HOUSE("stilt_house", 13, 18, 4, 5, 1, true, 0),

	TAVERN("tavern", 15, 15, 0, 6, 2, false, 0),
	MARKET_SQUARE("market_square", 19, 19, 0, 0, 0, false, 0),
	RESTAURANT("restaurant", 13, 13, 0, 5, 2, false, 0),
	FORGE("forge", 13, 13, 0, 5, 2, false, 0),
	WORKSHOP("workshop", 13, 13, 0, 5, 2, false, 0),
	LABORATORY("laboratory", 13, 13, 0, 5, 2, false, 0),
	SEWING_ROOM("sewing_room", 13, 13, 0, 5, 2, false, 0),
	TANNERY("tannery", 13, 13, 0, 5, 2, false, 0),
	MASONRY("masonry", 13, 13, 0, 5, 2, false, 0),

	/** The shipyard, standing in the water. */
	SHIPYARD("shipyard", 15, 22, 3, 7, 2, true, 0),

	/** The port, standing in the water. */
	PORT("port", 29, 26, 4, 12, 3, true, 0),

	WINDMILL("windmill", 25, 17, 0, 12, 1, false, 0),

	MARINE_POST("marine_post", 11, 12, 0, 5, 1, false, 0),
	/** The pirate hideout's hall. */
	PIRATE_DEN("pirate_den", 11, 12, 0, 5, 1, false, 0),
	REV_CAMP("rev_camp", 21, 21, 0, 0, 0, false, 0),
	/** The port of a river village, standing in the water. */
	RIVER_PORT("river_port", 29, 26, 4, 12, 3, true, 0),
	/** The town hall, with its flag mast at {@link #TOWN_HALL_MAST}. */
	TOWN_HALL("town_hall", 17, 22, 0, 7, 2, false, 0),
	MARKET_HALL("market_hall", 19, 15, 0, 8, 3, false, 0),
	BARRACKS("barracks", 13, 13, 0, 6, 1, false, 0),
	WAREHOUSE("warehouse", 15, 13, 0, 6, 3, false, 0),
	INN("inn", 15, 13, 0, 7, 1, false, 0),

	/** An empty building plot. */
	PLOT("plot", 11, 11, 0, 5, 1, false, 0),

	MANOR("manor", 33, 23, 0, 15, 3, false, 0),
	NOBLE_GARDEN("noble_garden", 23, 19, 0, 10, 3, false, 0),
	;

	public static final int PLOT_FROM = 1;
	public static final int PLOT_TO = 9;
	/** A plot's side length. */
	public static final int PLOT_SIDE = 9;

	/** The trade workshops. */
	public static final List<VillagePiece> TRADES =
			List.of(RESTAURANT, FORGE, WORKSHOP, LABORATORY, SEWING_ROOM, TANNERY, MASONRY);

	/** The houses. */
	public static final List<VillagePiece> HOUSES =
			List.of(SMALL_HOUSE_BRICK, SMALL_HOUSE_SPRUCE, TALL_HOUSE, BALCONY_HOUSE, LONG_HOUSE);

	/** The houses without the long house. */
	public static final List<VillagePiece> SMALL_HOUSES =
			List.of(SMALL_HOUSE_BRICK, SMALL_HOUSE_SPRUCE, TALL_HOUSE, BALCONY_HOUSE);

	/** The buildings that belong to a town. */
	public static final List<VillagePiece> TOWNS_OWN =
			List.of(MARKET_HALL, BARRACKS, WAREHOUSE, INN);

	/** The noble quarter's pieces. */
	public static final List<VillagePiece> NOBLE_QUARTER =
			List.of(MANOR, NOBLE_GARDEN);

	/**
	 * Sizes and entry are in the template's own blocks, before any turn.
	 */
	public final int width;
	public final int depth;
	public final int ground;
	public final int entryX;
	public final int entryWidth;
	public final boolean entryNorth;
	public final int doorstep;

	/** The hall's flagpole in its own blocks, and the way its flag hangs. */
	public static final net.minecraft.core.BlockPos TOWN_HALL_MAST = new net.minecraft.core.BlockPos(7, 26, 15);
	public static final net.minecraft.core.Direction TOWN_HALL_FLAG = net.minecraft.core.Direction.EAST;
	/** The pirate den's flagpole. */
	public static final net.minecraft.core.BlockPos PIRATE_DEN_MAST = new net.minecraft.core.BlockPos(5, 21, 5);
	public static final net.minecraft.core.Direction PIRATE_DEN_FLAG = net.minecraft.core.Direction.EAST;
	/** The rev camp's flagpole. */
	public static final net.minecraft.core.BlockPos REV_CAMP_MAST = new net.minecraft.core.BlockPos(17, 8, 4);
	public static final net.minecraft.core.Direction REV_CAMP_FLAG = net.minecraft.core.Direction.WEST;

	/**
	 * Arguments are the template file name, width, depth, ground, entry x, entry width, whether
	 * the entry faces north, and doorstep.
	 */
	VillagePiece(String name, int width, int depth, int ground, int entryX, int entryWidth,
			boolean entryNorth, int doorstep) {
		this.name = name;
		this.width = width;
		this.depth = depth;
		this.ground = ground;
		this.entryX = entryX;
		this.entryWidth = entryWidth;
		this.entryNorth = entryNorth;
		this.doorstep = doorstep;
	}

	private final String name;

	/** Width and depth after the given number of quarter turns. */
	public int[] turnedSize(int turn) {
		// Odd turns swap width and depth. For example, the long house at one turn is 12 by 16.
		// Negative odd turns also swap, since -1 % 2 is not 0.
		return turn % 2 == 0 ? new int[]{width, depth} : new int[]{depth, width};
	}

	/**
	 * Which piece a village template is of, or null when it is none of them.
	 */
	@Nullable
	public static VillagePiece of(@Nullable net.minecraft.resources.ResourceLocation template) {
		// Only inocruise templates under village/ can match. Each piece's name is compared with
		// the file name in turn.
		if (template == null || !"inocruise".equals(template.m_135827_())
				|| !template.m_135815_().startsWith("village/"))
			return null;
		var file = VillageLook.fileName(template);
		for (var piece : values())
			if (piece.name.equals(file))
				return piece;
		return null;
	}

	/** The piece's template in the plain village folder. */
	public net.minecraft.resources.ResourceLocation template() {
		return new net.minecraft.resources.ResourceLocation("inocruise", "village/" + name);
	}

	/** This piece's template in the given look. */
	public net.minecraft.resources.ResourceLocation template(VillageLook look) {
		return look.template(this);
	}

	/** The file name of this piece's template. */
	public String fileName() {
		return name;
	}

	/** Whether the piece gets dressed; the marine post and the rev camp do not. */
	public boolean dressed() {
		return this != MARINE_POST && this != REV_CAMP;
	}

	/** Which pieces stand in the water. */
	public boolean inWater() {
		// These four are also the only pieces whose entry faces north; keep both in step when
		// adding a water piece.
		return this == PORT || this == RIVER_PORT || this == SHIPYARD || this == STILT_HOUSE;
	}
}
