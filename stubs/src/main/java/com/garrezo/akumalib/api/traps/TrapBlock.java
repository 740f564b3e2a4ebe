// Replacement for akumalib's TrapBlock, written from this mod's calls.
package com.garrezo.akumalib.api.traps;

import com.garrezo.akumalib.api.professions.Profession;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

/** A set trap: after a random delay it catches what lives around it; using it collects the catch. */
public class TrapBlock extends BaseEntityBlock {
    static final List<TrapBlock> ALL = new CopyOnWriteArrayList<>();
    private final int minDelay, maxDelay;
    private final boolean singleUse;
    private final Supplier<? extends Profession> profession;

    public TrapBlock(BlockBehaviour.Properties properties, int minDelay, int maxDelay, boolean singleUse, Supplier<? extends Profession> profession) {
        super(properties);
        this.minDelay = minDelay;
        this.maxDelay = Math.max(minDelay, maxDelay);
        this.singleUse = singleUse;
        this.profession = profession;
        ALL.add(this);
    }

    public Profession getProfession() { return profession.get(); }
    public boolean isSingleUse() { return singleUse; }

    /** Whether collecting with this trap stack uses the trap up. */
    protected boolean isSpentBy(ServerPlayer player, ItemStack trap) { return singleUse; }

    /** The wait before the next catch, between the trap's least and most delay. */
    public int delayFor(ItemStack trap, RandomSource random) {
        return minDelay + random.m_188503_(maxDelay - minDelay + 1);
    }

    boolean spends(ServerPlayer player, ItemStack trap) { return isSpentBy(player, trap); }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new TrapBlockEntity(pos, state); }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, TrapBlockEntity.TYPE.get(), TrapBlockEntity::serverTick);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.m_7702_(pos) instanceof TrapBlockEntity trap) trap.setGear(stack);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof TrapBlockEntity trap) || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!trap.hasCatch()) {
            sp.m_5661_(Component.m_237115_("akumalib.trap.empty"), true);
            return InteractionResult.CONSUME;
        }
        trap.collect(sp, trap.getGear());
        return InteractionResult.CONSUME;
    }

    /** A trap drops itself with its gear. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        if (builder.m_287159_(LootContextParams.f_81462_) instanceof TrapBlockEntity trap) return List.of(trap.getGear());
        return List.of(new ItemStack(this));
    }
}
