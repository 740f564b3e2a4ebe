package com.garrezo.inocruise.tournament;

import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The mountable trophy. A fish hung on a wall: it faces away from the wall it hangs against, and a
 * {@link FishTrophyEntity} remembers who caught what, when and from which village.
 *
 * <p>The shape is deliberately flat — trophies on the wall, not on the floor in the way.
 * A trophy mounts on a sturdy face of the block behind it, and drops away when that support goes.
 */
public class FishTrophyBlock extends BaseEntityBlock {

    /**
     * The trophy's one state property; placement only ever sets it to a horizontal direction.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // A thin plate against the wall behind the trophy, one per facing.
    private static final VoxelShape NORTH = Block.m_49796_(1.5, 2.5, 14.5, 14.5, 13.5, 16.0);
    /**
     * Coordinates run 0 to 16 across the block. Each plate is 13 wide, 11 tall and 1.5 deep, flush
     * with the face opposite its facing. For example, NORTH sits at z 14.5 to 16.
     */
    private static final VoxelShape SOUTH = Block.m_49796_(1.5, 2.5, 0.0, 14.5, 13.5, 1.5);
    private static final VoxelShape WEST = Block.m_49796_(14.5, 2.5, 1.5, 16.0, 13.5, 14.5);
    private static final VoxelShape EAST = Block.m_49796_(0.0, 2.5, 1.5, 1.5, 13.5, 14.5);

    public FishTrophyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default facing is north, the same case the shape switch falls back to.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * The item a trophy is made of: the given fish, with its size when it has one, and the angler,
     * village and day of the catch.
     */
    public static ItemStack trophy(
            Item fish, float cm, String angler, Component village, long day) {
        ItemStack catchItem = new ItemStack(fish);
        // Zero or a negative size leaves the fish unmeasured, and the tooltip then uses the
        // "catch.unmeasured" line.
        if (cm > 0) FishItem.setSize(catchItem, cm);

        var data = new CompoundTag();
        // A stack counts as holding a catch only when this FISH entry is present (see
        // FishTrophyItem.data).
        data.m_128365_(FishTrophyEntity.FISH, catchItem.m_41739_(new CompoundTag()));
        data.m_128359_(FishTrophyEntity.ANGLER, angler);
        // Stored as component JSON, the form the entity keeps and the tooltip parses back.
        data.m_128359_(FishTrophyEntity.VILLAGE, Component.Serializer.m_130703_(village));
        data.m_128356_(FishTrophyEntity.DAY, day);

        var stack = new ItemStack(CruiseBlocks.FISH_TROPHY.get());
        // The record is filed under the trophy's block-entity type, so it belongs to the
        // FishTrophyEntity the block creates.
        BlockItem.m_186338_(
                stack, CruiseBlockEntities.FISH_TROPHY.get(), data);
        return stack;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any facing other than south, west or east gets the north plate.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> NORTH;
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Behind the trophy there is a wall whose face is sturdy enough to bear it. */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        var facing = state.m_61143_(FACING);
        // The support is the neighbour on the side opposite the facing. Its face must be sturdy on
        // the side that points along the facing, toward the trophy.
        var wall = level.m_8055_(pos.m_121945_(facing.m_122424_()));
        return wall.m_60783_(level, pos.m_121945_(facing.m_122424_()), facing);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces away from the first horizontal direction the player looks toward whose wall can bear it.
        for (var direction : context.m_6232_()) {
            if (direction.m_122434_().m_122479_()) {
                // The trophy faces the way opposite to the look. Looking north at a wall gives a
                // south-facing trophy with its plate against the north side.
                var state = m_49966_().m_61124_(FACING, direction.m_122424_());
                if (state.m_60710_(context.m_43725_(), context.m_8083_())) return state;
            }
        }
        // Null when no horizontal look direction has a wall that can bear the trophy.
        return null;
    }

    @Override
    public BlockState m_7417_(
            BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change behind the trophy re-checks its support. Changes on every other side go to
        // the default handling.
        return direction == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FishTrophyEntity(pos, state);
    }

    /** The picked stack carries the mounted catch along. */
    @Override
    public ItemStack m_7397_(
            BlockGetter level, BlockPos pos, BlockState state) {
        var stack = super.m_7397_(level, pos, state);
        // A bare trophy gives the plain stack. This uses the same test that decides whether the
        // entity saves a record.
        if (level.m_7702_(pos) instanceof FishTrophyEntity trophy
                && !trophy.fish().m_41619_()) {
            BlockItem.m_186338_(
                    stack, CruiseBlockEntities.FISH_TROPHY.get(), trophy.m_187482_());
        }
        return stack;
    }

    public static String key(String suffix) {
        return "block.inocruise.fishing_trophy." + suffix;
    }
}
