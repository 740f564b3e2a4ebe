// Replacement for akumalib's HangingFruitBlock, written from this mod's calls.
package com.garrezo.akumalib.api.gathering;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A fruit hanging under leaves: it ripens through AGE 0..3 on random ticks; picking it ripe drops it, starts it again and pays XP. */
public class HangingFruitBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 3);
    private final Supplier<? extends ItemLike> fruit;
    private final Supplier<? extends Profession> profession;
    private final long xp;
    private final float growChance;

    public HangingFruitBlock(BlockBehaviour.Properties properties, Supplier<? extends ItemLike> fruit, Supplier<? extends Profession> profession, long xp, float growChance) {
        super(properties);
        this.fruit = fruit;
        this.profession = profession;
        this.xp = xp;
        this.growChance = growChance;
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    /** The extra-fruit chance the Farmer's perk shows at this level: a quarter of a percent a level, 25% at most. */
    public static double bonusChance(int level) { return Math.min(0.25, Math.max(0, level) * 0.0025); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(AGE); }

    @Override
    public boolean m_6724_(BlockState state) { return state.m_61143_(AGE) < 3; }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.m_61143_(AGE);
        if (age < 3 && random.m_188501_() < growChance) level.m_7731_(pos, state.m_61124_(AGE, age + 1), 2);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13035_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (direction == Direction.UP && !m_7898_(state, level, pos)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(AGE) < 3) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) pick(state, server, pos, player);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Picks a ripe fruit: drops it, starts it again and pays XP. */
    protected void pick(BlockState state, ServerLevel level, BlockPos pos, Player player) {
        m_49840_(level, pos, new ItemStack(fruit.get()));
        Profession trade = profession == null ? null : profession.get();
        level.m_7731_(pos, state.m_61124_(AGE, 0), 2);
        if (trade != null) AkumaProfessions.addXp(player, trade, xp);
    }

    /** Whether the picker practises the fruit's trade, and so earns its extras. */
    public boolean picksCleanly(Player player) {
        return profession != null && AkumaProfessions.canPractice(player, profession.get());
    }
}
