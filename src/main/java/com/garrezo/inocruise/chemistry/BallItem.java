/*
 * Throws one item of the held stack as a ChemistBall on use, then starts a cooldown and uses the
 * item up unless a steady-hands roll keeps it. Only the server spawns the projectile, while both
 * sides play the throw sound and set the cooldown. The BallKind is fixed at construction; the
 * projectile reads it back to choose its burst, and it also names the tooltip key.
 */
package com.garrezo.inocruise.chemistry;

import com.garrezo.inocruise.cooking.DishTooltips;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A throwable Chemist ball: each use throws a {@link ChemistBall} carrying
 * one item of the stack, followed by a short cooldown.
 */
public class BallItem extends Item
{
    /**
     * Cooldown in ticks that each throw sets on this item for the thrower.
     */
    public static final int COOLDOWN = 10;

    private final BallKind kind;

    public BallItem(BallKind kind, Properties properties)
    {
        super(properties);
        this.kind = kind;
    }

    public BallKind getKind()
    {
        return kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.5F,
                0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));
        if (!level.m_5776_())
        {
            ChemistBall ball = new ChemistBall(level, player);
            // The projectile gets a one-item copy of the stack so it can read the ball's kind
            // later; the held stack is shrunk separately below.
            ball.m_37446_(stack.m_255036_(1));
            // Launches along the player's pitch and yaw at speed 1.2 with inaccuracy 1.0.
            ball.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.2F, 1.0F);
            level.m_7967_(ball);
        }
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Steady hands: on the server a talent roll may keep the ball in the stack.
        if (!player.m_150110_().f_35937_
                && (level.m_5776_() || player.m_217043_().m_188501_() >= ChemistTalents.kept(player)))
        {
            // The client always shrinks. On the server the stack shrinks when a roll in [0,1) is
            // at least the kept chance: with kept 0.25, a roll of 0.3 uses the ball up and 0.1
            // keeps it. Creative players never lose one.
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // The key comes from the kind's lower-cased enum name, so SALT gives
        // tooltip.inocruise.ball.salt.
        tooltip.add(Component.m_237115_("tooltip.inocruise.ball." + kind.name().toLowerCase(Locale.ROOT))
                .m_130940_(DishTooltips.BONUS));
    }
}
