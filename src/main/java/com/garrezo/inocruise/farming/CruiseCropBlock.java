package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.ProfessionCropBlock;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.village.VillageMending;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

/**
 * A Farmer crop that grows on its own soil, needs a Farmer level to harvest, and can
 * give rare drops, bonus produce and a replant on a clean reap.
 * <p>
 * Where the village mending says so, breaking it yields nothing.
 */
public class CruiseCropBlock extends ProfessionCropBlock
{

    private final Soil soil;
    @Nullable
    private final Supplier<? extends ItemLike> rare;
    private final float rareChance;
    private final int minLevel;
    /**
     * Always at least 1.
     */
    private final int slowness;
    private final Supplier<? extends ItemLike> harvest;

    public CruiseCropBlock(BlockBehaviour.Properties properties, Soil soil, Supplier<? extends ItemLike> produce,
                           Supplier<? extends Profession> profession, long xp,
                           @Nullable Supplier<? extends ItemLike> rare,
                           float rareChance, int minLevel)
    {
        // A slowness of 1 grows like a normal crop.
        this(properties, soil, produce, profession, xp, rare, rareChance, minLevel, 1);
    }

    /** @param slowness multiplies the odds against growing on each random tick; 1 grows
     *                  like a normal crop, and anything lower is treated as 1. */
    public CruiseCropBlock(BlockBehaviour.Properties properties, Soil soil, Supplier<? extends ItemLike> produce,
                           Supplier<? extends Profession> profession, long xp,
                           @Nullable Supplier<? extends ItemLike> rare,
                           float rareChance, int minLevel, int slowness)
    {
        // The produce fills both of the parent's item arguments, since the produce also plants the
        // crop.
        super(properties, produce, produce, profession, xp);
        this.soil = soil;
        this.rare = rare;
        this.rareChance = rareChance;
        this.minLevel = minLevel;
        this.slowness = Math.max(1, slowness);
        this.harvest = produce;
    }

    public int getSlowness()
    {
        return slowness;
    }

    public int getMinLevel()
    {
        return minLevel;
    }

    @Override
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state,
                        @Nullable BlockEntity blockEntity, ItemStack tool)
    {
        // Where the village mending says the crop yields nothing, only the mining stat
        // and exhaustion are applied.
        if (level instanceof ServerLevel world
                && VillageMending.yieldsNothing(world, pos, state))
        {
            player.m_36246_(Stats.f_12949_.m_12902_(this));
            player.m_36399_(0.005F);
            // Returning before super skips the parent's handling and the replant below.
            return;
        }
        // A ripe crop is reaped with its produce; an unripe one only checks the level.
        try (Harvest.Reaping reaping = m_52307_(state)
                ? Harvest.of(minLevel, player, harvest.get().m_5456_())
                : Harvest.of(minLevel))
        {
            // Runs while the reaping is open. The reaping is closed afterwards even if this
            // throws.
            super.m_6240_(level, player, pos, state, blockEntity, tool);
        }
        // A clean reap of a ripe crop may replant it at age 0.
        if (!level.m_5776_() && m_52307_(state) && reapsCleanly(player)
                && player.m_217043_().m_188501_() < FarmerTalents.resow(player))
        {
            // Set after super, so the replant comes once the parent has handled the break.
            level.m_46597_(pos, m_52289_(0));
        }
    }

    /**
     * Extra drops on a clean reap: the rare drop, scaled by the player's talents, and a
     * chance of one more produce.
     */
    @Override
    protected void onCleanReap(ServerPlayer player, BlockPos pos, BlockState state, int professionLevel)
    {
        // The chance is rareChance raised by the talent sum. A chance of 0.1 with talents summing
        // to 1.5 gives 0.25. With no talents the crop's own chance stands.
        if (rare != null && player.m_217043_().m_188501_()
                < rareChance * (1 + FarmerTalents.rare(player)))
        {
            m_49840_(player.m_9236_(), pos, new ItemStack(rare.get()));
        }
        if (player.m_217043_().m_188501_()
                < FarmerTalents.bonus(player))
        {
            m_49840_(player.m_9236_(), pos, new ItemStack(harvest.get()));
        }
    }

    public Soil getSoil()
    {
        return soil;
    }

    @Override
    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos)
    {
        return soil.isSoil(ground, level, pos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos)
    {
        // Needs both the soil's light rule at the crop and the soil under it.
        BlockPos below = pos.m_7495_();
        return soil.likesLight(level, pos) && m_6266_(level.m_8055_(below), level, below);
    }

    /**
     * Grows like a vanilla crop, but with the soil's light rule and the odds made longer
     * by {@code slowness}.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        // Growth is left alone when any neighbour is unloaded, when the crop is already ripe, or
        // when the light does not suit its soil.
        if (!level.isAreaLoaded(pos, 1) || m_52307_(state) || !soil.likesLight(level, pos))
        {
            return;
        }
        float speed = m_52272_(this, level, pos);
        // A speed of 5 gives 25 / 5 + 1 = 6, and a slowness of 3 turns that into odds of 1 in 18
        // per tick.
        if (ForgeHooks.onCropsGrowPre(level, pos, state,
                random.m_188503_(((int) (25.0F / speed) + 1) * slowness) == 0))
        {
            // Flag 2, as vanilla crops use when they grow.
            level.m_7731_(pos, m_52289_(m_52305_(state) + 1), 2);
            ForgeHooks.onCropsGrowPost(level, pos, state);
        }
    }
}
