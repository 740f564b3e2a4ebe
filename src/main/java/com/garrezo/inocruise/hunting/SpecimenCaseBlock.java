/*
 * Keeps one creature item per case: a right click with a creature item moves a single one from the
 * hand into the case's block entity, an empty-handed click returns it to the inventory, and
 * removing the block drops whatever is stored. The block entity owns the stack and pushes each
 * change to clients, while this block only decides which of the two interactions applies. The
 * client checks the same two conditions, so the arm swings only where the server will act.
 */
package com.garrezo.inocruise.hunting;

import com.garrezo.inocruise.items.CreatureItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A glass case for keeping a catch. Right click with a held
 * {@link CreatureItem} puts one in, and a right click with an empty hand
 * takes it back out.
 */
public class SpecimenCaseBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** The case's outline, a pixel in from each side. */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 14, 15);

    public SpecimenCaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A case starts facing north until placement picks its direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here before any state can carry it, or the default-state and
        // placement calls would fail.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The case faces back toward the player placing it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed case gets its own entity to hold the specimen.
        return new SpecimenCaseEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One outline serves every facing because the box is symmetric on both horizontal axes: 1
        // to 15 across, 0 to 14 high.
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Without a case entity at the position there is nothing to store into, so the click
        // passes on.
        if (!(level.m_7702_(pos) instanceof SpecimenCaseEntity entity)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        if (level.m_5776_()) {
            // Only an interaction the case may act on swings the arm.
            return held.m_41720_() instanceof CreatureItem && entity.getSpecimen().m_41619_()
                    || held.m_41619_() && !entity.getSpecimen().m_41619_()
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // Only an empty case accepts a creature, and splitting off one shrinks the hand's stack by
        // one, so holding three leaves two.
        if (held.m_41720_() instanceof CreatureItem
                && entity.getSpecimen().m_41619_()) {
            // One creature goes from the hand into the case.
            entity.setSpecimen(held.m_41620_(1));
            return InteractionResult.CONSUME;
        }
        // An empty hand and a full case hand the specimen back to the player.
        if (held.m_41619_() && !entity.getSpecimen().m_41619_()) {
            player.m_150109_().m_150079_(entity.takeSpecimen());
            return InteractionResult.CONSUME;
        }
        // Any other pairing, such as a creature held over a full case, does nothing.
        return InteractionResult.PASS;
    }

    /** Breaking the case drops the specimen. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Only a change to a different block drops the specimen, so a state change of the case
        // itself keeps it; this runs before super, while the entity still exists.
        if (!state.m_60713_(replacement.m_60734_())
                && level.m_7702_(pos) instanceof SpecimenCaseEntity entity
                && !entity.getSpecimen().m_41619_()) {
            Block.m_49840_(level, pos, entity.takeSpecimen());
        }
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
