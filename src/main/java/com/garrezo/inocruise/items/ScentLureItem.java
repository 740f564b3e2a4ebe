/*
 * On use, asks the creature spawner to lure creatures toward the player. It then shows particles,
 * plays a sound and reports on the action bar whether anything came. Last, it starts a cooldown
 * and takes one item unless the player is in creative mode. All of this runs only on the server;
 * the client just returns a result for its own side.
 */
package com.garrezo.inocruise.items;

import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Scent Lure: on use it lures nearby creatures toward the player, tells them whether anything came, and is used up
 * (outside creative mode).
 */
public class ScentLureItem extends Item {
    /** Value handed to {@link CreatureSpawns#lure} for each use. */
    public static final int ROUNDS = 12;

    /** Cooldown after a use, in ticks. */
    public static final int COOLDOWN_TICKS = 200;

    public ScentLureItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The lure call needs a server level and a server player, so the client stops here without
        // setting a cooldown or shrinking the stack.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer hunter)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // The returned count picks the message below: any value above zero gives the green "came"
        // line, zero gives the gray "nothing" line.
        int came = CreatureSpawns.lure(server, hunter, ROUNDS);

        server.m_8767_(ParticleTypes.f_123749_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 1.5, 0.8, 1.5, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11769_, SoundSource.PLAYERS, 0.9f, 0.8f);
        player.m_5661_(Component.m_237115_(came > 0 ? "inocruise.scent_lure.came" : "inocruise.scent_lure.nothing")
                .m_130940_(came > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);

        // 200 ticks is ten seconds at twenty ticks a second, and the cooldown is set whether or
        // not anything came.
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.inocruise.scent_lure.effect").m_130940_(ChatFormatting.GREEN));
    }
}
