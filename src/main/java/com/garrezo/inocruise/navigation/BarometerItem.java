/*
 * Answers a right-click with a weather reading on the player's action bar. On the server,
 * StormEvent's forecast is tried first. Only when it returns null does the static forecast read
 * the level's weather timers, pick one message for the current state and turn the relevant timer
 * into whole minutes.
 */
package com.garrezo.inocruise.navigation;

import com.garrezo.inocruise.storm.StormEvent;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * Barometer: right-click to read the weather forecast — how long the current
 * spell lasts and, when the sky is fair, when the next one is due. A storm
 * forecast from INOCruise's own storm events takes precedence when there is one.
 */
public class BarometerItem extends Item {

    /**
     * Twenty ticks a second times sixty; this is the divisor that minutes uses.
     */
    private static final int TICKS_PER_MINUTE = 1200;

    public BarometerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server reads weather and sends the message; on the client, use goes straight to
        // the result built from the level's client-side flag.
        if (level instanceof ServerLevel server) {
            Component forecast = StormEvent.forecast(server, player);
            player.m_5661_(forecast != null ? forecast : forecast(server), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12493_, SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /** The vanilla weather read: clear, rain and thunder timers of the level. */
    public static Component forecast(ServerLevel level) {
        // A level whose dimension type fails these sky checks gets a gray no-sky reading and never
        // reaches the timers.
        if (!level.m_6042_().f_223549_() || level.m_6042_().f_63856_()) {
            return Component.m_237115_("inocruise.barometer.no_sky").m_130940_(ChatFormatting.GRAY);
        }
        ServerLevelData data = (ServerLevelData) level.m_6106_();
        // A positive value in this timer means fair weather. It is checked before the thunder and
        // rain flags, so it wins whenever it is set.
        if (data.m_6537_() > 0) {
            int minutes = minutes(data.m_6537_());
            return Component.m_237110_("inocruise.barometer.fair", minutes).m_130940_(ChatFormatting.AQUA);
        }
        if (data.m_6534_()) {
            return Component.m_237110_("inocruise.barometer.storm_ends", minutes(data.m_6558_())).m_130940_(ChatFormatting.YELLOW);
        }
        if (data.m_6533_()) {
            // While it rains, whichever timer runs out first picks the message: 2400 thunder ticks
            // against 6000 rain ticks reads storm_coming in 2 minutes.
            if (data.m_6558_() < data.m_6531_()) {
                return Component.m_237110_("inocruise.barometer.storm_coming", minutes(data.m_6558_())).m_130940_(ChatFormatting.YELLOW);
            }
            return Component.m_237110_("inocruise.barometer.rain_ends", minutes(data.m_6531_())).m_130940_(ChatFormatting.AQUA);
        }
        return Component.m_237110_("inocruise.barometer.rain_coming", minutes(data.m_6531_())).m_130940_(ChatFormatting.AQUA);
    }

    private static int minutes(int ticks) {
        // Rounds up and never reports under one minute: 1201 ticks gives (1201 + 1199) / 1200 = 2,
        // and 0 gives 0, clamped to 1.
        return Math.max(1, (ticks + TICKS_PER_MINUTE - 1) / TICKS_PER_MINUTE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.barometer").m_130940_(ChatFormatting.GRAY));
    }
}
