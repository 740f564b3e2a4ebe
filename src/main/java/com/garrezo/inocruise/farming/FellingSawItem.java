package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruiseItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeTier;

/**
 * An axe that fells a tree: one swing brings down every connected log
 * of the same wood, up to its reach. Logs placed by an entity are left
 * standing.
 */
public class FellingSawItem extends AxeItem {

    /** Logs in a single swing, before lumberjack talents. */
    public static final int REACH = 64;

    /** The saw's tier, repaired with pure iron ore. */
    public static final ForgeTier TIER = new ForgeTier(
            2, 1200, 7.0F, 2.0F, 14,
            BlockTags.f_144285_,
            () -> Ingredient.m_43929_(CruiseItems.PURE_IRON_ORE.get()));

    public FellingSawItem(Item.Properties properties) {
        // These are the attack damage and speed modifiers applied over the tier.
        super(TIER, 1, -3.3F, properties);
    }

    /**
     * Fell every log connected to {@code cut} that is of the same wood, and return them.
     *
     * Breadth-first over the same layer and the one above it, diagonals
     * included. Only logs of the very same block are taken, not merely
     * anything in the log tag.
     */
    public static List<BlockPos> fell(ServerLevel level, BlockPos cut, BlockState state, ServerPlayer player, ItemStack saw) {
        // The cut log is never put in taken; the caller breaks it.
        List<BlockPos> taken = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        seen.add(cut);
        frontier.add(cut);

        int reach = LumberjackTalents.sawReach(player, REACH);
        // The search stops once reach logs are taken, even if the frontier still holds more.
        while (!frontier.isEmpty() && taken.size() < reach) {
            BlockPos at = frontier.poll();
            // The 3x3 ring on this layer and the 3x3 layer above; never the block beneath.
            for (BlockPos around : BlockPos.m_121940_(at.m_7918_(-1, 0, -1), at.m_7918_(1, 1, 1))) {
                BlockPos log = around.m_7949_();
                // seen.add runs first, so a position skipped here is still marked and never
                // checked again.
                if (!seen.add(log) || taken.size() >= reach)
                    continue;
                // Only the cut's own block is taken, so a different wood touching the tree stays
                // standing.
                if (level.m_8055_(log).m_60713_(state.m_60734_()) && !PlacedLogs.placed(level, log)) {
                    frontier.add(log);
                    taken.add(log);
                }
            }
        }

        // Logs break in discovery order, nearest layers first.
        for (BlockPos log : taken) {
            // Break the real block with drops, wearing the saw down per log.
            level.m_46953_(log, true, player);
            saw.m_41622_(1, player, wielder -> wielder.m_21190_(InteractionHand.MAIN_HAND));
            if (saw.m_41619_())
                break;
        }
        return taken;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the base REACH, not the talent-adjusted reach.
        tooltip.add(Component.m_237110_("item.inocruise.felling_saw.trunk", REACH)
                .m_130940_(ChatFormatting.GREEN));
    }
}
