package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.init.CruiseBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A chest-like container of columns × rows slots that faces its placer. Its lid animates on the
 * client only; a locker that keeps its contents carries them in its item when broken.
 */
public class LockerBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    private final int columns;
    private final int rows;
    private final boolean keepsContents;

    public LockerBlock(BlockBehaviour.Properties properties, int columns, int rows, boolean keepsContents) {
        super(properties);
        this.columns = columns;
        this.rows = rows;
        this.keepsContents = keepsContents;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getSlots() {
        return columns * rows;
    }

    public boolean keepsContents() {
        return keepsContents;
    }

    /** The lid model of the locker registered under the given id. */
    public static ResourceLocation lidModel(ResourceLocation id) {
        return new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_() + "_lid");
    }

    /** One lid model for every registered locker, for the client to bake. */
    public static List<ResourceLocation> lidModels() {
        return ForgeRegistries.BLOCKS.getValues().stream().filter(block -> block instanceof LockerBlock)
                .map(block -> lidModel(ForgeRegistries.BLOCKS.getKey(block))).toList();
    }

    /** Only the client ticks a locker, to move its lid; the server gets no ticker. */
    @Nullable
    public static <T extends BlockEntity> BlockEntityTicker<T> ticker(boolean client, BlockEntityType<T> type) {
        return client ? m_152132_(type, CruiseBlockEntities.LOCKER.get(), LockerEntity::lidTick) : null;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LockerEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(level.f_46443_, type);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof LockerEntity locker && player instanceof ServerPlayer server) {
            // LockerMenu's client constructor reads columns, then rows.
            NetworkHooks.openScreen(server, locker, buffer -> {
                buffer.writeByte(columns);
                buffer.writeByte(rows);
            });
        }
        return InteractionResult.CONSUME;
    }

    /** Every so often the server recounts who still has the locker open. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.m_7702_(pos) instanceof LockerEntity locker) locker.recheckOpen();
    }

    /** A locker that keeps its contents drops itself with them inside (an empty one as a plain box), and nothing else. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        if (keepsContents && builder.m_287159_(LootContextParams.f_81462_) instanceof LockerEntity locker) {
            ItemStack box = new ItemStack(this);
            if (!locker.m_7983_()) BlockItem.m_186338_(box, CruiseBlockEntities.LOCKER.get(), locker.m_187482_());
            return List.of(box);
        }
        return super.m_49635_(state, builder);
    }

    /** Other lockers spill what they hold when they are removed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        if (!state.m_60713_(replacement.m_60734_()) && !keepsContents && level.m_7702_(pos) instanceof LockerEntity locker) {
            Containers.m_19002_(level, pos, locker);
        }
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
