/*
 * Defines a one-use dial item of one of two kinds. Use dispatches on the kind to strike, which
 * ray-casts along the player's gaze and drops a lightning bolt where it ends, or to shove, which
 * launches the player along their gaze; both run only on the server, which also consumes the dial
 * for non-creative players, while cooldown and stat are applied on both sides.
 */
package com.garrezo.inocruise.items;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Single-use dials. The {@link Kind#THUNDER} dial calls a lightning bolt down
 * where the player looks, up to {@link #THUNDER_RANGE} blocks away; the
 * {@link Kind#JET} dial pushes its user along their gaze.
 */
public class DialItem extends Item {
    public static final int THUNDER_RANGE = 24;
    /**
     * Cooldown after use, in ticks; JET_PUSH scales the unit gaze vector into launch velocity.
     */
    public static final int COOLDOWN = 60;
    public static final double JET_PUSH = 2.2;

    public enum Kind {
        THUNDER,
        JET
    }

    private final Kind kind;

    public DialItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.dial." + kind.name().toLowerCase(Locale.ROOT))
                .m_130940_(ChatFormatting.GREEN));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        var stack = player.m_21120_(hand);
        if (level instanceof ServerLevel server) {
            if (kind == Kind.THUNDER) {
                strike(server, player);
            } else {
                shove(server, player);
            }
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void strike(ServerLevel level, Player player) {
        var eye = player.m_146892_();
        var reach = eye.m_82549_(player.m_20154_().m_82490_(THUNDER_RANGE));
        var hit = level.m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss strikes the block at the far end of the ray; a hit strikes the block that was
        // hit, not the air beside it. Looking level along +x from an eye at 0, 65.6, 0 with
        // nothing in the way strikes block 24, 65, 0.
        var at = hit.m_6662_() == HitResult.Type.MISS ? BlockPos.m_274446_(reach) : hit.m_82425_();

        var bolt = EntityType.f_20465_.m_20615_(level);
        // Entity creation can return null, in which case the dial is still used up but nothing
        // strikes.
        if (bolt != null) {
            bolt.m_20219_(Vec3.m_82539_(at));
            // Only a server player is recorded as the bolt's cause; any other player leaves it
            // unset.
            bolt.m_20879_(player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
            level.m_7967_(bolt);
        }
    }

    private static void shove(ServerLevel level, Player player) {
        var look = player.m_20154_().m_82541_();
        // Vertical push is at least 0.35, so looking straight down, which would give -2.2, still
        // lifts the player by 0.35.
        player.m_5997_(look.f_82479_ * JET_PUSH, Math.max(0.35, look.f_82480_ * JET_PUSH), look.f_82481_ * JET_PUSH);
        // Marking the player as hurt makes the server send the new velocity to the client.
        player.f_19864_ = true;
        // Accumulated fall distance is cleared at launch.
        player.m_183634_();
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                20, 0.2, 0.1, 0.2, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 0.8f, 1.4f);
    }
}
