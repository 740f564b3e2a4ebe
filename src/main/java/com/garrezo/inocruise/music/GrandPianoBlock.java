package com.garrezo.inocruise.music;

import com.garrezo.inocruise.init.CruiseEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The grand piano: a horizontally facing multiblock two blocks wide and four deep, with the stool
 * in the front row. Breaking any block removes the whole piano; right-clicking it seats the player
 * on the stool through an invisible {@link PianoSeat}.
 */
public class GrandPianoBlock extends HorizontalDirectionalBlock {

    /**
     * Each part's column and row are its offsets from STOOL_LEFT at (0, 0). at() and originOf()
     * read only these two numbers, so changing one moves that block for placement, removal and
     * seating alike.
     */
    public enum Part implements StringRepresentable {
        STOOL_LEFT(0, 0), STOOL_RIGHT(1, 0),
        KEYS_LEFT(0, 1), KEYS_RIGHT(1, 1),
        BODY_LEFT(0, 2), BODY_RIGHT(1, 2),
        TAIL_LEFT(0, 3), TAIL_RIGHT(1, 3);

        /** 0 = the left half, 1 = the right half. */
        public final int column;
        /** 0 = the stool row, rising to the back row. */
        public final int row;

        Part(int column, int row) {
            this.column = column;
            this.row = row;
        }

        @Override
        public String m_7912_() {
            // The lowercase constant name is the value this part shows in the block state, so
            // renaming a constant changes it.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Which of the eight blocks this is. */
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    /** Height of the stool's seat above the block's bottom. */
    public static final double SEAT_HEIGHT = 0.5625;

    /** Shapes per part for the {@code north} look; every other face is this, turned 90°. */
    private static final Map<Part, VoxelShape> NORTH = new EnumMap<>(Part.class);
    /**
     * Filled for the four horizontal faces only. The shape lookup expects the facing to be one of
     * them.
     */
    private static final Map<Direction, Map<Part, VoxelShape>> SHAPES = new EnumMap<>(Direction.class);

    static {
        // The two stool halves, then the full-height body blocks.
        NORTH.put(Part.STOOL_LEFT, Block.m_49796_(10, 0, 3, 16, 9, 13));
        // The mirror of STOOL_LEFT across the block's middle: x 10..16 becomes 0..6.
        NORTH.put(Part.STOOL_RIGHT, Block.m_49796_(0, 0, 3, 6, 9, 13));

        // One shape object is shared by all five full-height parts.
        VoxelShape body = Block.m_49796_(0, 0, 0, 16, 15, 16);
        // TAIL_RIGHT is left out here because it gets its own stepped shape below.
        for (Part part : List.of(Part.KEYS_LEFT, Part.KEYS_RIGHT, Part.BODY_LEFT, Part.BODY_RIGHT, Part.TAIL_LEFT)) {
            NORTH.put(part, body);
        }
        // The curved tail corner, tapering back in steps.
        NORTH.put(Part.TAIL_RIGHT, Shapes.m_83124_(
                Block.m_49796_(0, 0, 12, 14.5, 15, 16),
                Block.m_49796_(0, 0, 8, 12, 15, 12),
                Block.m_49796_(0, 0, 4, 9, 15, 8),
                Block.m_49796_(0, 0, 0, 3, 15, 4)));

        // NORTH itself passes through turn() unchanged, so SHAPES holds all four faces, north
        // included.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            Map<Part, VoxelShape> turned = new EnumMap<>(Part.class);
            NORTH.forEach((part, shape) -> turned.put(part, turn(shape, facing)));
            SHAPES.put(facing, turned);
        }
    }

    /**
     * Read back by GrandPianoItem, so the item's tooltip and ranking follow the block.
     */
    private final InstrumentItem.Make make;
    private final int radius;
    private final int minutes;

    /**
     * Set while the rest of the piano is being removed, so that the removals made there do not
     * each start another one.
     */
    private static boolean taking;

    public GrandPianoBlock(BlockBehaviour.Properties properties, InstrumentItem.Make make, int radius, int minutes) {
        super(properties);
        this.make = make;
        this.radius = radius;
        this.minutes = minutes;
        // The default state is the stool-left block facing north. Placement builds on it, and
        // placeRest sets PART itself for the other seven.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(PART, Part.STOOL_LEFT));
    }

    public InstrumentItem.Make make() {
        return this.make;
    }

    public int radius() {
        return this.radius;
    }

    public int minutes() {
        return this.minutes;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or reading PART or the facing from a state
        // fails.
        builder.m_61104_(f_54117_, PART);
    }

    // --- Geometry: one source of truth for "where are the other seven blocks" ---------------

    /** Where the block for {@code part} sits, given a piano whose stool occupies {@code origin}. */
    public static BlockPos at(BlockPos origin, Direction facing, Part part) {
        // Moves column steps along the facing's m_122427_ direction, then row steps along the
        // facing. For example, BODY_RIGHT (1, 2) is one step sideways and two steps forward from
        // the stool.
        return origin.m_5484_(facing.m_122427_(), part.column).m_5484_(facing, part.row);
    }

    /** The {@link Part#STOOL_LEFT} position of the piano that {@code pos} belongs to. */
    public static BlockPos originOf(BlockPos pos, BlockState state) {
        Part part = state.m_61143_(PART);
        Direction facing = state.m_61143_(f_54117_);
        // This is the exact inverse of at(), with the same two steps negated. From TAIL_LEFT (0,
        // 3) it goes three steps back against the facing.
        return pos.m_5484_(facing.m_122427_(), -part.column).m_5484_(facing, -part.row);
    }

    /** Whether all eight blocks of a piano at {@code origin} have room. */
    public static boolean fits(Level level, BlockPos origin, Direction facing, @Nullable BlockPlaceContext context) {
        // All eight positions, the origin included, must pass every check. A single failure
        // rejects the whole piano.
        for (Part part : Part.values()) {
            BlockPos pos = at(origin, facing, part);
            BlockState there = level.m_8055_(pos);
            if (!level.m_46739_(pos)
                    || !level.m_6857_().m_61937_(pos)
                    || (context != null ? !there.m_60629_(context) : !there.m_247087_())) {
                return false;
            }
        }
        return true;
    }

    // --- Placement and removal --------------------------------------------------------------

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The clicked position becomes the stool-left origin. Returning null cancels placement
        // when any of the eight blocks lacks room.
        Direction facing = context.m_8125_();
        return fits(context.m_43725_(), context.m_8083_(), facing, context)
                ? m_49966_().m_61124_(f_54117_, facing) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Server side only. The origin is already set by the time this runs, which is why
        // placeRest skips STOOL_LEFT.
        if (!level.m_5776_()) {
            placeRest(level, pos, state.m_61143_(f_54117_));
        }
    }

    /** Places the whole piano with its stool at {@code origin}, if it fits. */
    public boolean place(Level level, BlockPos origin, Direction facing) {
        // placeRest does not check for room itself, so every caller must call fits() first.
        if (!fits(level, origin, facing, null)) {
            return false;
        }

        // The origin goes down first, so the other seven are placed around an existing stool.
        level.m_7731_(origin, m_49966_().m_61124_(f_54117_, facing), 3);
        placeRest(level, origin, facing);
        return true;
    }

    private void placeRest(Level level, BlockPos origin, Direction facing) {
        for (Part part : Part.values()) {
            if (part != Part.STOOL_LEFT) {
                level.m_7731_(at(origin, facing, part), m_49966_().m_61124_(f_54117_, facing).m_61124_(PART, part), 3);
            }
        }
    }

    /**
     * keep is the block being broken, which the normal break path removes itself. taking is
     * static, so while it is set, no piano anywhere starts a removal of its own.
     */
    private void takeRest(Level level, BlockPos origin, Direction facing, BlockPos keep) {
        taking = true;
        try {
            for (Part part : Part.values()) {
                BlockPos pos = at(origin, facing, part);
                BlockState there = level.m_8055_(pos);
                // Only our own blocks. Deciding by position alone is not enough: a player can tuck
                // another block into a gap of the silhouette, and this must not delete it.
                if (!pos.equals(keep) && there.m_60713_(this) && there.m_61143_(f_54117_) == facing && there.m_61143_(PART) == part) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        } finally {
            // Cleared in finally so that an exception cannot leave every piano unable to remove
            // itself again.
            taking = false;
        }
    }

    /** Breaking any one block takes the whole instrument. */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The rest is removed before the broken block itself goes, on the server only.
        if (!level.m_5776_()) {
            takeRest(level, originOf(pos, state), state.m_61143_(f_54117_), pos);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Explosions and anything else that removes the block without calling playerWillDestroy.
        if (!taking && !level.m_5776_() && !newState.m_60713_(this)) {
            takeRest(level, originOf(pos, state), state.m_61143_(f_54117_), pos);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    // --- Seating ----------------------------------------------------------------------------

    /** Where a player sits: at seat height, midway between the two stool blocks. */
    public static Vec3 seat(BlockPos origin, Direction facing) {
        // The seat is half a block toward column 1 from the origin and 0.5625 (9/16) up, which is
        // level with the top of the stool boxes at y 9.
        Direction right = facing.m_122427_();
        return Vec3.m_82539_(origin)
                .m_82520_(right.m_122429_() * 0.5, SEAT_HEIGHT, right.m_122431_() * 0.5);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        BlockPos origin = originOf(pos, state);

        // A player already seated on this very piano gets PASS, so clicking again does not seat
        // them a second time.
        if (player.m_20202_() instanceof PianoSeat seat && seat.piano().equals(origin)) {
            return InteractionResult.PASS;
        }
        // Only the main hand acts, so one click does not try to seat the player twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // The seating and the "taken" message happen on the server only.
        if (!level.m_5776_() && !sit(player, origin)) {
            player.m_5661_(Component.m_237115_("inocruise.piano.taken").m_130940_(ChatFormatting.RED), true);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * Puts {@code player} on the stool of the piano at {@code origin}. Returns {@code false} if there
     * is no stool there, someone is already seated, or the seat could not be made or boarded.
     */
    public static boolean sit(Entity player, BlockPos origin) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(origin);
        // The origin must hold a stool-left piano block; any other block there gives false.
        if (!(state.m_60734_() instanceof GrandPianoBlock) || state.m_61143_(PART) != Part.STOOL_LEFT) {
            return false;
        }

        Direction facing = state.m_61143_(f_54117_);
        Vec3 at = seat(origin, facing);

        // One player per stool.
        if (!level.m_6443_(PianoSeat.class, new AABB(at, at).m_82400_(0.5), seat -> !seat.m_20197_().isEmpty())
                .isEmpty()) {
            return false;
        }

        // Creating the entity can yield null, and that is reported as a failure.
        PianoSeat seat = CruiseEntities.PIANO_SEAT.get().m_20615_(level);
        if (seat == null) {
            return false;
        }

        // The stored origin is what the click check compares against to spot a player already
        // seated here.
        seat.setPiano(origin);
        // Lowered by the seat's riding offset so that the rider ends up at the seat position.
        seat.m_7678_(at.f_82479_, at.f_82480_ - PianoSeat.riding, at.f_82481_, facing.m_122435_(), 0.0F);
        level.m_7967_(seat);

        // Get off whatever the player is riding first.
        player.m_8127_();
        // The player is turned to face the keys, along the piano's facing.
        player.m_146922_(facing.m_122435_());
        player.m_5616_(facing.m_122435_());
        return player.m_20329_(seat);
    }

    // --- Shape ------------------------------------------------------------------------------

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both maps are filled for every horizontal face and every part, so this lookup needs a
        // horizontal facing.
        return SHAPES.get(state.m_61143_(f_54117_)).get(state.m_61143_(PART));
    }

    /** Turns a shape drawn for north so that it faces {@code facing}. */
    private static VoxelShape turn(VoxelShape shape, Direction facing) {
        // Starts empty and joins each turned box. The boxes here run 0..1 across the block, which
        // is what the "1 -" mirroring relies on.
        VoxelShape turned = Shapes.m_83040_();
        for (AABB box : shape.m_83299_()) {
            double x0 = box.f_82288_, x1 = box.f_82291_, z0 = box.f_82290_, z1 = box.f_82293_;
            AABB aabb = switch (facing) {
                // Maps (x, z) to (1 − z, x). For example, the stool-left box x 10/16..1, z
                // 3/16..13/16 becomes x 3/16..13/16, z 10/16..1.
                case EAST -> new AABB(1 - z1, box.f_82289_, x0, 1 - z0, box.f_82292_, x1);
                // Mirrors both x and z.
                case SOUTH -> new AABB(1 - x1, box.f_82289_, 1 - z1, 1 - x0, box.f_82292_, 1 - z0);
                case WEST -> new AABB(z0, box.f_82289_, 1 - x1, z1, box.f_82292_, 1 - x0);
                // North is returned as drawn.
                default -> box;
            };
            turned = Shapes.m_83110_(turned, Shapes.m_83064_(aabb));
        }
        return turned.m_83296_();
    }
}
