package com.garrezo.inocruise.navigation;

import com.garrezo.inocruise.fishing.FishingTable;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * <b>The sounding lead.</b> Right-click sounds the water under the crosshair, or the water under
 * the player (or the vehicle they ride), and shows its depth on the actionbar.
 */
public class SoundingLeadItem extends Item {
    /** One sounding a second at most. */
    public static final int COOLDOWN = 20;
    /** How many blocks below the player's position a lead still finds water. */
    private static final int UNDER = 3;

    public SoundingLeadItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack lead = player.m_21120_(hand);
        // Work only runs on the server. The client gets a success so that the hand swings.
        if (!level.m_5776_()) {
            BlockPos soundHere = waterToSound(level, player);
            player.m_5661_(soundHere == null
                ? Component.m_237115_("inocruise.sounding_lead.no_water").m_130940_(ChatFormatting.GRAY)
                : reading(depth(level, soundHere)), true);

            if (soundHere != null) {
                level.m_5594_(null, soundHere, SoundEvents.f_11940_,
                    SoundSource.PLAYERS, 0.3f, 0.7f);
            }
            player.m_36335_().m_41524_(this, COOLDOWN);
        }
        return InteractionResultHolder.m_19092_(lead, level.m_5776_());
    }

    /**
     * The surface of the water column this lead sounds, or null if there is no water to read.
     * A fluid source under the crosshair is used first, then the water under the player or the
     * vehicle they ride. Lava never counts.
     */
    @Nullable
    public static BlockPos waterToSound(Level level, Player player) {
        // SOURCE_ONLY stops the ray at source blocks, so flowing water under the crosshair is
        // passed through.
        ClipContext.Fluid fluids = ClipContext.Fluid.SOURCE_ONLY;
        HitResult hit = m_41435_(level, player, fluids);
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos at = ((BlockHitResult) hit).m_82425_();
            // The hit may be a solid block or any non-lava fluid. Only a non-empty fluid that is
            // not lava gets sounded.
            if (sounds(level.m_6425_(at))) {
                return surface(level, at);
            }
        }

        // Otherwise sound the water under the player, or under what they ride
        Entity afloat = player.m_20202_() != null ? player.m_20202_() : player;
        return waterUnder(level, afloat.m_20183_());
    }

    private static boolean sounds(FluidState fluid) {
        return !fluid.m_76178_() && !fluid.m_205070_(FluidTags.f_13132_);
    }

    /** The surface of the nearest water at or up to {@link #UNDER} blocks below this position. */
    @Nullable
    public static BlockPos waterUnder(Level level, BlockPos eyes) {
        // The search is inclusive, so four positions are checked: the given one and three below
        // it.
        for (int dy = 0; dy <= UNDER; dy++) {
            BlockPos at = eyes.m_6625_(dy);
            if (sounds(level.m_6425_(at))) {
                return surface(level, at);
            }
        }
        return null;
    }

    /** The top of the fluid column {@code at} is in. */
    private static BlockPos surface(Level level, BlockPos at) {
        BlockPos.MutableBlockPos top = at.m_122032_();
        // The climb stops one below the build limit so that above() never leaves the world.
        while (top.m_123342_() < level.m_151558_() - 1
            && sounds(level.m_6425_(top.m_7494_()))) {
            top.m_122184_(0, 1, 0);
        }
        // An immutable copy is returned so callers never hold the mutable cursor.
        return top.m_7949_();
    }

    /** The depth below this surface, as the fishing table measures it for a hook. */
    public static int depth(Level level, BlockPos surface) {
        return FishingTable.hookDepth(level, surface);
    }

    /** The depth as an actionbar message. */
    public static Component reading(int depth) {
        // Any depth of 256 or more reads as no bottom and is shown as 256.
        if (depth >= 256) {
            return Component.m_237110_("inocruise.sounding_lead.no_bottom",
                256).m_130940_(ChatFormatting.AQUA);
        }
        // A depth of exactly 1 takes the singular lang key.
        return Component.m_237110_(depth == 1 ? "inocruise.sounding_lead.depth_one" : "inocruise.sounding_lead.depth",
                depth)
            .m_130940_(ChatFormatting.AQUA);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.sounding_lead").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.inocruise.sounding_lead.fish").m_130940_(ChatFormatting.GRAY));
    }
}
