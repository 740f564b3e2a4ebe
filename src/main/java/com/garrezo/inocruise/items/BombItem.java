/*
 * Defines a throwable bomb item whose use plays a throw sound, spawns a ChemistBall carrying one
 * bomb on the server, and starts a cooldown. The detonation itself lives in burst, which uses the
 * power and blind flag stored on the item; blind bombs add smoke and blindness on top of the
 * explosion.
 */
package com.garrezo.inocruise.items;

import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.cooking.DishTooltips;
import com.garrezo.inocruise.util.InventorTalents;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown explosive — by way of a {@link ChemistBall}. Every bomb explodes;
 * blind bombs also release a puff of smoke and blind everyone nearby.
 * <p>
 * The inventor's fuse talent gives a chance to keep the bomb after throwing.
 */
public class BombItem extends Item {
    /** Item cooldown after throwing, in ticks. */
    public static final int COOLDOWN = 20;
    /** Eyesight lost per blind-bomb burst, in ticks. */
    public static final int BLIND_TICKS = 120;

    /**
     * Explosion strength passed to the level; it also sets the blindness radius in burst.
     */
    private final float power;
    private final boolean blinds;

    public BombItem(float power, boolean blinds, Properties properties) {
        super(properties);
        this.power = power;
        this.blinds = blinds;
    }

    public float getPower() {
        return power;
    }

    public boolean blinds() {
        return blinds;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        var stack = player.m_21120_(hand);
        // Pitch is 0.6 divided by a random 0.8 to 1.2, so it falls between about 0.5 and 0.75.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.6f, 0.6f / (level.m_213780_().m_188501_() * 0.4f + 0.8f));

        if (!level.m_5776_()) {
            var ball = new ChemistBall(level, player);
            // The ball is given a one-count stack made from the held bomb, so the projectile knows
            // which bomb it holds.
            ball.m_37446_(stack.m_255036_(1));
            ball.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, 1.0f, 1.0f);
            level.m_7967_(ball);
        }

        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Creative players never lose the bomb. Otherwise the client always shrinks its stack,
        // while the server keeps the bomb when a random float falls under the fuse chance; with a
        // fuse chance of 0.25, a roll of 0.1 keeps it and 0.6 uses it up.
        if (!player.m_150110_().f_35937_ && (level.m_5776_() || player.m_217043_().m_188501_() >= InventorTalents.fuse(player))) {
            stack.m_41774_(1);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * The detonation: an explosion of this bomb's power, plus, for blind
     * bombs, smoke and blindness for every living entity nearby except the
     * thrower.
     */
    public void burst(ServerLevel level, Vec3 at, @Nullable Entity thrower) {
        level.m_254849_(thrower, at.f_82479_, at.f_82480_, at.f_82481_, power, Level.ExplosionInteraction.MOB);
        if (!blinds) {
            return;
        }

        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 120, 2.5, 1.0, 2.5, 0.02);
        // The search box is a point at the blast grown by 1.5 times the power on every side: power
        // 2 gives 3 blocks each way. A null thrower excludes nobody.
        for (var caught : level.m_45976_(LivingEntity.class, new AABB(at, at).m_82400_(power * 1.5))) {
            if (caught != thrower) {
                caught.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLIND_TICKS));
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.bomb." + describe()).m_130940_(DishTooltips.BONUS));
    }

    public String describe() {
        return blinds ? "blind" : "blast";
    }

    @Override
    public String toString() {
        // A blind bomb prints as its item text followed by [blind].
        return super.toString() + "[" + describe().toLowerCase(Locale.ROOT) + "]";
    }
}
