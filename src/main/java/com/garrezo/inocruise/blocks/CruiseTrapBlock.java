package com.garrezo.inocruise.blocks;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.traps.TrapBlock;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.hunting.HuntingGear;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A trap placed by a hunter: the hunter's talents and the trap's gear decide
 * whether it is spent, and the gear scales its reset delay.
 */
public class CruiseTrapBlock extends TrapBlock {

    public CruiseTrapBlock(BlockBehaviour.Properties properties, int minDelay, int maxDelay,
                           boolean singleUse, Supplier<? extends Profession> profession) {
        super(properties, minDelay, maxDelay, singleUse, profession);
    }

    @Override
    protected boolean isSpentBy(ServerPlayer player, ItemStack trap) {
        // If the base rule would not spend the trap, nothing here can. Talents and gear only add
        // chances to keep it.
        if (!super.isSpentBy(player, trap)) return false;
        // The spare talent may keep the trap from being spent.
        if (player.m_217043_().m_188501_() < HunterTalents.spare(player)) return false;
        // So may the trap-keeping talent.
        if (player.m_217043_().m_188501_() < HunterTalents.trapKept(player)) return false;
        // These are independent rolls, each tried only if the earlier ones did not spare the trap.
        // For example, spare 0.1 and trap-kept 0.2 keep the trap 1 - 0.9 × 0.8 = 28% of the time
        // before gear.
        return !HuntingGear.spares(trap, player.m_217043_());
    }

    /**
     * Scales the reset delay by the gear's multiplier, never below one tick.
     */
    @Override
    public int delayFor(ItemStack trap, RandomSource random) {
        // For example, a base of 40 ticks × 0.5 gives 20. A base of 1 × 0.4 rounds to 0 and is
        // clamped to 1.
        return Math.max(1, Math.round(super.delayFor(trap, random) * HuntingGear.delayMultiplier(trap)));
    }
}
