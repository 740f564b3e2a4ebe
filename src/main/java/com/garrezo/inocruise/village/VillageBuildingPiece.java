package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseStructures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.world.PieceBeardifierModifier;
import net.minecraftforge.registries.ForgeRegistries;

/** One village building placed from a structure template. After placement it adds foundations, a doorstep, crops and repairs, and seeds the dwellers its data markers name. */
public class VillageBuildingPiece extends TemplateStructurePiece implements PieceBeardifierModifier {

	// Blocks whose lowest instance in each column is extended down to solid
	// ground, at most DEEPEST blocks.
	private static final Map<Block, BlockState> FOUNDATIONS = new HashMap<>(); // block → filler below it, or null = its own state
	private static final int DEEPEST = 48;

	static {
		// earth blocks are filled beneath with dirt; the rest with their own state
		for (Block earth : new Block[]{ Blocks.f_50440_, Blocks.f_152481_, Blocks.f_50493_ })
			FOUNDATIONS.put(earth, Blocks.f_50493_.m_49966_());
		for (Block b : new Block[]{ Blocks.f_49992_, Blocks.f_49994_, Blocks.f_50652_, Blocks.f_50222_, Blocks.f_50387_,
				Blocks.f_50000_, Blocks.f_50005_, Blocks.f_49999_, Blocks.f_50004_, Blocks.f_50471_, Blocks.f_50064_,
				Blocks.f_50062_, Blocks.f_50063_, Blocks.f_50352_, Blocks.f_50301_, Blocks.f_50288_, Blocks.f_50291_,
				Blocks.f_50546_, Blocks.f_50470_, Blocks.f_50003_, Blocks.f_50015_, Blocks.f_50008_, Blocks.f_50079_ })
			FOUNDATIONS.put(b, null);
	}

	/** Cached world positions of this build's log blocks, for {@link #ownWood}. */
	private List<BlockPos> wood;

	/**
	 * Decides the terrain adjustment and whether mend dries waterlogged blocks.
	 */
	private final boolean inWater;
	/** Template layer of this piece's ground floor. */
	private final int ground;
	/** Whether a child may be settled in this build. */
	private final boolean child;
	/** The village places this build's dwellers are given. */
	private final VillagePlaces places;

	public VillageBuildingPiece(StructureTemplateManager manager, VillagePiece kind, BlockPos site, Rotation rot) {
		// No child and no places.
		this(manager, kind, site, rot, false, VillagePlaces.NONE);
	}

	/** Places the piece with only the square known. */
	public VillageBuildingPiece(StructureTemplateManager manager, VillagePiece kind, BlockPos site, Rotation rot,
								boolean child, @Nullable BlockPos square) {
		this(manager, kind, site, rot, child, new VillagePlaces(square, null, null, null, List.of()));
	}

	/** Places the piece in the plains look. */
	public VillageBuildingPiece(StructureTemplateManager manager, VillagePiece kind, BlockPos site, Rotation rot,
								boolean child, VillagePlaces places) {
		this(manager, kind, site, rot, child, places, VillageLook.PLAINS);
	}

	/** The full form: places for the dwellers and the look this build is wearing. */
	public VillageBuildingPiece(StructureTemplateManager manager, VillagePiece kind, BlockPos site, Rotation rot,
								boolean child, VillagePlaces places, VillageLook look) {
		super(CruiseStructures.VILLAGE_BUILDING.get(), 0, manager,
				kind.template(look), kind.template(look).toString(), settings(rot), site);
		this.inWater = kind.inWater();
		this.ground = kind.ground;
		this.child = child;
		this.places = places;
	}

	/**
	 * The keys read here must match those written when saving. Renaming one leaves saved pieces
	 * reading defaults.
	 */
	public VillageBuildingPiece(StructureTemplateManager manager, CompoundTag tag) {
		// The rotation is stored, so the template is rebuilt in the orientation
		// it was placed with.
		super(CruiseStructures.VILLAGE_BUILDING.get(), tag, manager, id -> settings(rotation(tag)));
		this.inWater = tag.m_128471_("InWater");
		this.ground = tag.m_128451_("Ground");
		this.child = tag.m_128471_("Child");
		// Older saves store only the square.
		this.places = tag.m_128441_("Places")
				? VillagePlaces.load(tag.m_128469_("Places"))
				: new VillagePlaces(tag.m_128441_("Square") ? NbtUtils.m_129239_(tag.m_128469_("Square")) : null,
						null, null, null, List.of());
	}

	private static Rotation rotation(CompoundTag tag) {
		// An unrecognized rotation name falls back to NONE rather than failing the load.
		try { return Rotation.valueOf(tag.m_128461_("Rot")); }
		catch (IllegalArgumentException e) { return Rotation.NONE; }
	}

	/**
	 * Placement, at() and every template lookup use these settings. Any change must apply to all
	 * of them, or template and world positions stop lining up.
	 */
	public static net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings settings(Rotation rot) {
		return new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
				.m_74379_(rot).m_74377_(net.minecraft.world.level.block.Mirror.NONE)
				.m_74383_(net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor.f_74046_);
	}

	public ResourceLocation templateId() { return new ResourceLocation(f_163658_); }

	public VillageLook look() { return VillageLook.of(templateId()); }

	public Rotation rotation() { return f_73657_.m_74404_(); }

	/** Data marker where a plot's sign goes. */
	public static final String PLOT_SIGN_MARKER = "plot_sign";
	/** The block kinds each template file contains, gathered once per file. */
	private static final Map<String, List<Block>> KINDS = new java.util.concurrent.ConcurrentHashMap<>();

	private static List<Block> cropBlocks;

	/** True for the plot pieces. */
	public boolean isPlot() { return VillagePiece.of(templateId()) == VillagePiece.PLOT; }

	/** The ground area of the plot, inside its edge. */
	public BoundingBox plotGround() {
		// Corners 1 and 9 on both axes give a 9 by 9 ground area inside the edge, before rotation.
		BlockPos a = at(VillagePiece.PLOT_FROM, 0, VillagePiece.PLOT_FROM), b = at(VillagePiece.PLOT_TO, 0, VillagePiece.PLOT_TO);
		return BoundingBox.m_162375_(a, b);
	}

	/** The spot its sign stands on, out front. */
	public BlockPos plotSignAt() { return at(5, 1, 10); }

	/** Which way this piece's front faces — the sign faces the street. */
	public Direction street() { return rotation().m_55954_(Direction.SOUTH); }

	/** Converts template coordinates of this piece to world coordinates. */
	public BlockPos at(int x, int layer, int z) {
		// The rotation turns about the template origin, so a result can lie on either side of the
		// piece's origin.
		return StructureTemplate.m_74563_(settings(rotation()), new BlockPos(x, layer, z)).m_121955_(f_73658_);
	}

	/**
	 * Places a standing sign facing the given way, with two lines of text on
	 * its front, waxed so it can't be edited.
	 */
	public static void plotSign(net.minecraft.world.level.LevelAccessor level, BlockPos pos, Direction facing,
								net.minecraft.network.chat.Component first, net.minecraft.network.chat.Component second) {
		level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50095_.m_49966_()
				.m_61124_(net.minecraft.world.level.block.StandingSignBlock.f_56987_,
						net.minecraft.world.level.block.state.properties.RotationSegment.m_245225_(facing)), 2);
		// Text is written only when the block entity at the spot is a sign.
		if (level.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.SignBlockEntity sign) {
			CompoundTag nbt = new CompoundTag();
			net.minecraft.world.level.block.entity.SignText.f_276558_
					.encodeStart(net.minecraft.nbt.NbtOps.f_128958_,
							new net.minecraft.world.level.block.entity.SignText()
									.m_276913_(1, first).m_276913_(2, second))
					.result().ifPresent(t -> nbt.m_128365_("front_text", t));
			nbt.m_128379_("is_waxed", true);
			sign.m_142466_(nbt);
			// During generation the accessor may not be a full level. The update step runs only
			// when it is one.
			if (level instanceof net.minecraft.world.level.Level l) {
				sign.m_6596_();
				l.m_7260_(pos, sign.m_58900_(), sign.m_58900_(), 2);
			}
		}
	}

	@Override
	protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
		super.m_183620_(context, tag);
		// Saved by enum name and read back by rotation(tag).
		tag.m_128359_("Rot", f_73657_.m_74404_().name());
		tag.m_128379_("InWater", inWater);
		tag.m_128405_("Ground", ground);
		tag.m_128379_("Child", child);
		// Saved whole; loading falls back to a lone "Square" for saves without it.
		tag.m_128365_("Places", places.save());
	}

	@Override
	public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
						  RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
		// The template is placed first; every step after it reads or patches the placed blocks.
		// mend runs before wholePlants so halves it restores are checked too.
		super.m_213694_(level, structures, generator, random, chunkBox, chunk, pivot);
		foundations(level, chunkBox);
		doorstep(level, chunkBox);
		crops(level, chunkBox);
		mend(level, chunkBox);
		wholePlants(level, chunkBox);
		note(level, structures, chunkBox);
		noteHall(level, structures, chunkBox);
	}

	// data marker names
	public static final String CIVILIAN_MARKER = "civilian";
	public static final String BOAT_MARKER = "boat";
	public static final String SECOND_BOAT_MARKER = "boat_2";
	public static final String MUSICIAN_MARKER = "musician";
	public static final String ANIMAL_MARKER = "animal";
	public static final String PET_MARKER = "pet";
	public static final String CHILD_MARKER = "child";
	public static final String MAYOR_MARKER = "mayor";
	public static final String GUARD_MARKER = "guard";
	public static final String INNKEEPER_MARKER = "innkeeper";
	public static final String STOREKEEPER_MARKER = "storekeeper";
	public static final String CLERK_MARKER = "clerk";
	public static final String NOBLE_MARKER = "noble";

	/** The village places this build's dwellers are given. */
	public VillagePlaces places() { return places; }

	/**
	 * When the chunk holding the market square is generated, records the
	 * village's places, population and ground with {@link KnownVillages} on
	 * the server thread.
	 */
	private void note(WorldGenLevel level, StructureManager structures, BoundingBox chunk) {
		var square = places.square();
		// Only the market-square piece records, and only in the chunk whose box holds the square's
		// column. The village is therefore noted once. The y is taken from the chunk box so that
		// only x and z decide.
		if (square == null || VillagePiece.of(templateId()) != VillagePiece.MARKET_SQUARE
				|| !chunk.m_260866_(square.m_123341_(), chunk.m_162396_(), square.m_123343_())) return;
		StructureStart start = structures.m_220488_(square, KnownVillages.STRUCTURE);
		if (!start.m_73603_()) return;
		long id = start.m_163625_().m_45588_();
		int people = KnownVillages.people(start);
		BoundingBox ground = KnownVillages.groundOf(start);
		ServerLevel world = level.m_6018_();
		VillagePlaces places = this.places;
		// Everything the task needs is gathered before it is queued, so the queued task reads no
		// generation state.
		world.m_7654_().execute(() -> {
			KnownVillages known = KnownVillages.of(world);
			known.note(id, places, people);
			known.ground(id, ground);
		});
	}

	/**
	 * When the chunk holding the town hall's mast is generated, records the
	 * hall's mast and flag direction, together with the opposing mast and flag
	 * direction, with {@link VillageHalls} on the server thread.
	 */
	private void noteHall(WorldGenLevel level, StructureManager structures, BoundingBox chunk) {
		if (VillagePiece.of(templateId()) != VillagePiece.TOWN_HALL) return;
		BlockPos mast = at(VillagePiece.TOWN_HALL_MAST.m_123341_(),
				VillagePiece.TOWN_HALL_MAST.m_123342_(), VillagePiece.TOWN_HALL_MAST.m_123343_());
		// As with the square, only the chunk holding the mast's column records the hall, so it is
		// noted once.
		if (!chunk.m_260866_(mast.m_123341_(), chunk.m_162396_(), mast.m_123343_())) return;
		StructureStart start = structures.m_220488_(mast, KnownVillages.STRUCTURE);
		if (!start.m_73603_()) return;
		long id = start.m_163625_().m_45588_();
		VillageHalls.Presence presence = VillageHalls.presence(start);
		Direction way = rotation().m_55954_(VillagePiece.TOWN_HALL_FLAG);
		VillageBuildingPiece den = VillageHalls.den(start);
		BlockPos denMast = den == null ? null : den.at(VillagePiece.PIRATE_DEN_MAST.m_123341_(),
				VillagePiece.PIRATE_DEN_MAST.m_123342_(), VillagePiece.PIRATE_DEN_MAST.m_123343_());
		Direction denWay = den == null ? null : den.rotation().m_55954_(VillagePiece.PIRATE_DEN_FLAG);
		// The opposing mast: a pirate ship's when there is no den, else a rebel
		// camp's when there is neither, else the den's.
		PirateShipPiece ship = den != null ? null : PirateShipPiece.mast(start);
		// A camp is looked up only when there is neither a den nor a ship. With none of the three,
		// theirMast and theirWay stay null and are recorded as null.
		VillageBuildingPiece camp = den == null && ship == null ? VillageHalls.camp(start) : null;
		BlockPos theirMast = ship != null ? ship.at(PirateShipPiece.MASTHEAD)
				: camp != null ? camp.at(VillagePiece.REV_CAMP_MAST.m_123341_(),
				VillagePiece.REV_CAMP_MAST.m_123342_(), VillagePiece.REV_CAMP_MAST.m_123343_()) : denMast;
		Direction theirWay = ship != null ? ship.m_6830_().m_55954_(PirateShipPiece.FLAG)
				: camp != null ? camp.rotation().m_55954_(VillagePiece.REV_CAMP_FLAG) : denWay;
		ServerLevel world = level.m_6018_();
		world.m_7654_().execute(() ->
				VillageHalls.of(world).note(id, mast, way, presence, theirMast, theirWay));
	}

	/** Raises each column's entry in tops to the height of this build's highest log in that column. */
	public void ownWood(it.unimi.dsi.fastutil.longs.Long2IntMap tops) {
		// The list is cached per piece and not saved, so a loaded piece gathers it again on first
		// use.
		if (wood == null) {
			var list = new ArrayList<BlockPos>();
			var whole = settings(rotation());
			for (var log : BuiltInRegistries.f_256975_.m_206058_(BlockTags.f_13106_)) {
				for (var info : f_73656_.m_74603_(f_73658_, whole, log.m_203334_()))
					list.add(info.f_74675_());
			}
			wood = list;
		}
		for (BlockPos p : wood) {
			long key = ChunkPos.m_45589_(p.m_123341_(), p.m_123343_());
			// A column absent from tops compares against the map's default return value. Logs at
			// or below that height leave it unchanged.
			if (p.m_123342_() > tops.get(key)) tops.put(key, p.m_123342_());
		}
	}

	/** Replants this build's template crops where they are missing on farmland, up to one block past the chunk. */
	public void crops(WorldGenLevel level, BoundingBox chunk) {
		// The list is built once on first use, from every registered CropBlock, and shared by all
		// pieces.
		if (cropBlocks == null) cropBlocks = ForgeRegistries.BLOCKS.getValues().stream()
				.filter(b -> b instanceof net.minecraft.world.level.block.CropBlock).toList();
		BoundingBox reach = chunk.m_191961_(1);
		var whole = settings(rotation());
		for (Block crop : cropBlocks) {
			for (var info : f_73656_.m_74603_(f_73658_, whole, crop)) {
				// A crop is put back only on an air spot whose block below matches the tested
				// kind. Crops that are present or replaced are left alone.
				if (reach.m_71051_(info.f_74675_()) && level.m_8055_(info.f_74675_()).m_60795_()
						&& level.m_8055_(info.f_74675_().m_7495_()).m_60713_(Blocks.f_50093_))
					level.m_7731_(info.f_74675_(), info.f_74676_(), 18);
			}
		}
	}

	/**
	 * Lays the look's path across the doorstep in front of the entry, clears
	 * the two blocks above it, and fills the ground beneath with earth down
	 * to the first solid block.
	 */
	private void doorstep(WorldGenLevel level, BoundingBox chunk) {
		VillagePiece kind = VillagePiece.of(templateId());
		// Pieces without a VillagePiece kind, or with no doorstep, get none.
		if (kind == null || kind.doorstep == 0) return;
		VillageLook look = look();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int k = 0; k < kind.entryWidth; k++) {
			for (int j = 0; j < kind.doorstep; j++) {
				// A north entry takes the first rows. Otherwise rows are counted back from the far
				// edge: depth 9 with a doorstep of 2 uses rows 8 and 7.
				int depth = kind.entryNorth ? j : kind.depth - 1 - j;
				BlockPos head = StructureTemplate
						.m_74563_(f_73657_, new BlockPos(kind.entryX + k, ground, depth))
						.m_121955_(f_73658_);
				// Each chunk writes only its own columns. The rest of the doorstep is laid when
				// the neighbouring chunk generates.
				if (!chunk.m_71051_(head)) continue;
				// clear the two blocks above, leaving fluids alone
				for (int up = 1; up <= 2; up++) {
					p.m_122178_(head.m_123341_(), head.m_123342_() + up, head.m_123343_());
					// Only blocks whose spot holds no fluid are cleared, so a submerged doorstep
					// keeps its water.
					if (!level.m_8055_(p).m_60795_() && level.m_6425_(p).m_76178_())
						level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
				}
				level.m_7731_(head, look.path(), 2);
				// fill below with earth down to solid ground
				for (int down = 1; down <= 12; down++) {
					p.m_122178_(head.m_123341_(), head.m_123342_() - down, head.m_123343_());
					if (level.m_8055_(p).m_280555_()) break;
					level.m_7731_(p, look.earth(), 2);
				}
			}
		}
	}

	/**
	 * Extends the lowest foundation block of each column, at or below the
	 * floor, down to solid ground, at most {@link #DEEPEST} blocks.
	 */
	private void foundations(WorldGenLevel level, BoundingBox chunk) {
		Map<Long, StructureTemplate.StructureBlockInfo> lowest = new HashMap<>();
		// Foundation blocks up to one layer above the ground layer count. With origin y 64 and
		// ground 1, the floor is 66, so blocks at y 66 and below are extended.
		int floor = f_73658_.m_123342_() + ground + 1;
		for (Block block : FOUNDATIONS.keySet()) {
			for (var info : f_73656_.m_74603_(f_73658_, f_73657_, block)) {
				BlockPos p = info.f_74675_();
				// Columns are keyed by packed x and z, and merge keeps the lower block. On equal
				// heights the one seen first stays.
				if (p.m_123342_() <= floor && chunk.m_260866_(p.m_123341_(), chunk.m_162396_(), p.m_123343_()))
					lowest.merge(ChunkPos.m_45589_(p.m_123341_(), p.m_123343_()), info,
							(a, b) -> a.f_74675_().m_123342_() <= b.f_74675_().m_123342_() ? a : b);
			}
		}
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (var info : lowest.values()) {
			// Earth blocks carry the dirt filler. The rest carry their own template state,
			// properties included.
			BlockState carry = FOUNDATIONS.get(info.f_74676_().m_60734_());
			if (carry == null) carry = info.f_74676_();
			BlockPos p = info.f_74675_();
			// The lower bound is the higher of the world floor and DEEPEST below the block. A
			// block at y 70 fills y 69 down to y 22, 48 blocks, unless solid ground stops it
			// first.
			for (int y = p.m_123342_() - 1; y >= Math.max(level.m_141937_(), p.m_123342_() - DEEPEST); y--) {
				pos.m_122178_(p.m_123341_(), y, p.m_123343_());
				if (level.m_8055_(pos).m_280555_()) break;
				level.m_7731_(pos, carry, 2);
			}
		}
	}

	/** How many dwellers this build's data markers seed; a child counts only when this build may settle one. */
	public int inhabitants() {
		int people = 0;
		// Positions don't matter for a count, so the template is read at the origin with default
		// settings.
		for (var e : f_73656_.m_74603_(BlockPos.f_121853_, new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(), Blocks.f_50677_)) {
			// This name list must match the markers that spawn a civilian in the marker handler,
			// or the recorded population will differ from who appears. Boat, animal, pet and
			// plot-sign markers are never counted.
			if (e.f_74677_() != null && "DATA".equals(e.f_74677_().m_128461_("mode")))
				if (CIVILIAN_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| MUSICIAN_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| MAYOR_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| GUARD_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| INNKEEPER_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| STOREKEEPER_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| CLERK_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| NOBLE_MARKER.equals(e.f_74677_().m_128461_("metadata"))
						|| (CHILD_MARKER.equals(e.f_74677_().m_128461_("metadata")) && child))
					people++;
		}
		return people;
	}

	/** World positions of this build's guard markers, sorted. */
	public java.util.List<net.minecraft.core.BlockPos> guardPosts() { return posts(GUARD_MARKER); }

	/** World positions of the data markers with the given name, sorted. */
	public java.util.List<net.minecraft.core.BlockPos> posts(String marker) {
		var posts = new java.util.ArrayList<net.minecraft.core.BlockPos>();
		for (var e : f_73656_.m_74603_(f_73658_, settings(rotation()), Blocks.f_50677_)) {
			if (e.f_74677_() != null && "DATA".equals(e.f_74677_().m_128461_("mode"))
					&& marker.equals(e.f_74677_().m_128461_("metadata")))
				posts.add(e.f_74675_().m_7949_());
		}
		// Natural order gives the same list on every call, whatever order the template lists them
		// in.
		posts.sort(java.util.Comparator.naturalOrder());
		return posts;
	}

	/** Number of beds in this build's template, counted once. */
	public int beds() {
		// -1 means not yet counted. The count is cached per piece and not saved.
		if (beds < 0) {
			int heads = 0;
			for (var tag : BuiltInRegistries.f_256975_.m_206058_(BlockTags.f_13038_)) {
				for (var e : f_73656_.m_74603_(BlockPos.f_121853_, new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(), tag.m_203334_()))
					if (e.f_74676_().m_61143_(net.minecraft.world.level.block.BedBlock.f_49440_) == net.minecraft.world.level.block.state.properties.BedPart.HEAD) heads++;
			}
			beds = heads;
		}
		return beds;
	}
	private int beds = -1;

	/**
	 * Every non-air block of the template in world coordinates. The block
	 * kinds of each template file are read from its palettes once and cached.
	 */
	public List<StructureTemplate.StructureBlockInfo> fileBlocks() {
		StructurePlaceSettings plain = new StructurePlaceSettings();
		// The cache is keyed by the template name, so every piece of one template shares the
		// entry. A concurrent map is used because pieces may generate on several threads.
		List<Block> kinds = KINDS.computeIfAbsent(f_163658_, name -> {
			Set<Block> named = new HashSet<>();
			CompoundTag saved = f_73656_.m_74618_(new CompoundTag());
			List<ListTag> palettes = new ArrayList<>();
			// 9 = list tag, 10 = compound tag
			if (saved.m_128425_("palettes", 9)) {
				ListTag several = saved.m_128437_("palettes", 9);
				for (int i = 0; i < several.size(); i++)
					palettes.add(several.m_128744_(i));
			} else {
				palettes.add(saved.m_128437_("palette", 10));
			}
			for (ListTag palette : palettes) {
				for (int i = 0; i < palette.size(); i++) {
					// Names that fail to parse, and ids the registry returns null for, are
					// skipped.
					ResourceLocation id = ResourceLocation.m_135820_(palette.m_128728_(i).m_128461_("Name"));
					Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
					if (block != null) named.add(block);
				}
			}
			List<Block> found = new ArrayList<>();
			// The registry is walked rather than the name set, so the list follows registry order.
			// Kinds the template yields no blocks for are dropped.
			for (Block block : ForgeRegistries.BLOCKS) {
				if (named.contains(block) && block != Blocks.f_50677_ && !block.m_49966_().m_60795_()
						&& !f_73656_.m_74603_(BlockPos.f_121853_, plain, block).isEmpty())
					found.add(block);
			}
			return found;
		});
		StructurePlaceSettings whole = settings(rotation());
		List<StructureTemplate.StructureBlockInfo> all = new ArrayList<>();
		for (Block block : kinds)
			all.addAll(f_73656_.m_74603_(f_73658_, whole, block));
		return all;
	}

	/** Puts back template blocks that were cleared after placement, and on
	 *  land dries blocks that came out waterlogged where the template had
	 *  them dry. */
	private void mend(WorldGenLevel level, BoundingBox chunk) {
		final int flags = 2 | 16;
		Property<Boolean> soaked = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_;
		for (var info : fileBlocks()) {
			BlockPos p = info.f_74675_();
			if (!chunk.m_260866_(p.m_123341_(), chunk.m_162396_(), p.m_123343_())) continue;
			BlockState there = level.m_8055_(p);
			// Only spots left as air are restored. A block that replaced the template's is kept.
			if (there.m_60795_()) {
				// something cleared this block: put the template's block back
				level.m_7731_(p, info.f_74676_(), flags);
				// The template's block-entity data is applied again after the block is set.
				if (info.f_74677_() != null) {
					var be = level.m_7702_(p);
					if (be != null) be.m_142466_(info.f_74677_());
				}
			} else if (!inWater && there.m_60734_() == info.f_74676_().m_60734_()
					&& there.m_61138_(soaked)) {
				// on land, a block the template kept dry is dried again
				if (there.m_61143_(soaked) && !info.f_74676_().m_61143_(soaked))
					level.m_7731_(p, there.m_61124_(soaked, false), flags);
			}
		}
	}

	/** Tall plants cut in half: a half whose partner is missing or not the matching other half is replaced by its fluid state. */
	private void wholePlants(WorldGenLevel level, BoundingBox chunk) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// x and z are clipped to where the piece meets the chunk. y runs one above the piece so an
		// upper half just over the top is checked.
		for (int x = Math.max(f_73383_.m_162395_(), chunk.m_162395_()); x <= Math.min(f_73383_.m_162399_(), chunk.m_162399_()); x++) {
			for (int z = Math.max(f_73383_.m_162398_(), chunk.m_162398_()); z <= Math.min(f_73383_.m_162401_(), chunk.m_162401_()); z++) {
				for (int y = f_73383_.m_162396_(); y <= f_73383_.m_162400_() + 1; y++) {
					p.m_122178_(x, y, z);
					BlockState state = level.m_8055_(p);
					if (state.m_60734_() instanceof net.minecraft.world.level.block.DoublePlantBlock) {
						var half = state.m_61143_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_);
						BlockState other = level.m_8055_(half == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER ? p.m_7495_() : p.m_7494_());
						// A half is replaced when its partner is another block, or is the same
						// half (two lowers stacked, for example). It becomes its fluid's state, so
						// a waterlogged half leaves its water.
						if (!other.m_60713_(state.m_60734_()) || other.m_61143_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_) == half)
							level.m_7731_(p, state.m_60819_().m_76188_(), 2 | 16);
					}
				}
			}
		}
	}

	/** Handles this build's data markers: the plot sign, boats, animals and dwellers. */
	protected void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
		if (PLOT_SIGN_MARKER.equals(name)) {
			// The sign is placed only when its spot lies in the box. Out of box, the marker is
			// left for the chunk that holds it.
			if (box.m_71051_(pos))
				plotSign(level, pos, rotation().m_55954_(Direction.SOUTH),
						Component.m_237115_("inocruise.plot.for_sale"), Component.m_237119_());
			return;
		}
		boolean childMarker = CHILD_MARKER.equals(name);
		boolean beast = ANIMAL_MARKER.equals(name) || PET_MARKER.equals(name);
		boolean musician = MUSICIAN_MARKER.equals(name);
		boolean boat = BOAT_MARKER.equals(name) || SECOND_BOAT_MARKER.equals(name);
		boolean mayor = MAYOR_MARKER.equals(name);
		boolean guard = GUARD_MARKER.equals(name);
		boolean innkeeper = INNKEEPER_MARKER.equals(name);
		boolean storekeeper = STOREKEEPER_MARKER.equals(name);
		boolean clerk = CLERK_MARKER.equals(name);
		boolean noble = NOBLE_MARKER.equals(name);
		// The && tests bind tighter than ||, so this returns for any unknown name and for any
		// known marker outside the box.
		if (!CIVILIAN_MARKER.equals(name) && !childMarker && !beast && !musician && !boat && !mayor && !guard
				&& !innkeeper && !storekeeper && !clerk && !noble || !box.m_71051_(pos)) return;
		// The marker spot is cleared before anything spawns on it.
		level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
		if (boat) {
			boolean second = SECOND_BOAT_MARKER.equals(name);
			// A second boat appears only when VillageBoats allows it for this piece's origin.
			if (!second || VillageBoats.second(f_73658_))
				level.m_47205_(VillageBoats.moor(level.m_6018_(), pos, second,
						rotation().m_55954_(Direction.SOUTH).m_122435_()));
			return;
		}
		if (beast) {
			// A farm animal is chosen from the piece's origin; a pet from the marker spot and the
			// random source.
			Mob mob = ANIMAL_MARKER.equals(name) ? VillageAnimals.farmAnimal(level.m_6018_(), f_73658_)
					: VillageAnimals.pet(level.m_6018_(), pos, random);
			if (mob != null) {
				mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
						random.m_188501_() * 360.0F, 0.0F);
				mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
				VillageAnimals.settle(mob, pos, PET_MARKER.equals(name));
				level.m_47205_(mob);
			}
			return;
		}
		// A child marker is still cleared when no child may settle here. It just spawns no one,
		// the same rule inhabitants() counts by.
		if (childMarker && !child) return;
		CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(level.m_6018_());
		// No civilian is spawned when creation yields null.
		if (civilian == null) return;
		civilian.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
				random.m_188501_() * 360.0F, 0.0F);
		// Children and nobles pick from their own lists. The fixed roles below override any random
		// pick.
		List<CivilianEntity.Look> looks = childMarker ? CivilianEntity.Look.CHILDREN
				: noble ? CivilianEntity.Look.NOBLES : CivilianEntity.Look.ADULTS;
		CivilianEntity.Look look = mayor ? CivilianEntity.Look.MAYOR
				: guard ? CivilianEntity.Look.GUARD
				: innkeeper ? CivilianEntity.Look.INNKEEPER
				: storekeeper ? CivilianEntity.Look.STOREKEEPER
				: clerk ? CivilianEntity.Look.CLERK : looks.get(random.m_188503_(looks.size()));
		civilian.setLook(look, look());
		civilian.settle(pos);
		civilian.setSquare(places.square());
		civilian.setTavern(places.tavern());
		// keepers and nobles work where they stand; everyone else is given a workplace
		civilian.setWork(!mayor && !guard && !innkeeper && !storekeeper && !clerk && !noble
				? places.workFor(look, pos, VillagePiece.TRADES.contains(VillagePiece.of(templateId())), random) : pos);
		civilian.setMusician(musician);
		civilian.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
		level.m_47205_(civilian);
	}

	public BoundingBox getBeardifierBox() {
		return f_73383_;
	}

	@Override
	public TerrainAdjustment getTerrainAdjustment() {
		// Pieces in water leave the terrain unadjusted.
		return inWater ? TerrainAdjustment.NONE : TerrainAdjustment.BEARD_THIN;
	}

	public int getGroundLevelDelta() {
		return 1;
	}
}
