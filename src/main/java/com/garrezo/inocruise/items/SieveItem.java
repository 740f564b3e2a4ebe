/*
 * Lets a player sift sea water for salt. Using the item starts a timed use only while the player
 * looks at a water source block in a biome carrying the salt-water tag. Each tick of that use
 * rechecks the target and shows effects. Finishing a full sift rolls once for a salt item, then
 * sets the cooldown and costs one point of durability. The two private lookups split the work: one
 * finds any water source in the player's sight, the other keeps it only if its biome has the tag.
 * Cooldown length and salt chance come from the constructor, so sieves can differ.
 */
package com.garrezo.inocruise.items;

import com.garrezo.inocruise.init.CruiseItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A salt sieve: held while looking at sea water, each finished sift may yield crystallised salt, then the sieve
 * takes damage and goes on cooldown.
 */
public class SieveItem extends Item {
    /** Biomes whose water counts as sea water for the sieve. */
    public static final TagKey<Biome> SALT_WATER = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("inocruise", "salt_water"));

    /** How long one sift takes, in ticks. */
    public static final int SIFT_TICKS = 40;

    private final int cooldownTicks;
    private final float saltChance;

    public SieveItem(Properties properties, int cooldownTicks, float saltChance) {
        super(properties);
        this.cooldownTicks = cooldownTicks;
        this.saltChance = saltChance;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockPos water = seaWater(level, player);
        if (water == null) {
            // Only the server sends the "not sea" hint, and only when the player does look at
            // water that fails the biome test; looking at land or at nothing fails silently.
            if (!level.m_5776_() && lookingAtWater(level, player) != null) {
                player.m_5661_(Component.m_237115_("item.inocruise.sieve.not_sea"), true);
            }
            return InteractionResultHolder.m_19098_(stack);
        }
        // Starting the use hands control to the per-tick handler below for SIFT_TICKS ticks and
        // then to the finish handler.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(entity instanceof Player player)) {
            return;
        }
        BlockPos water = seaWater(level, player);
        // The target is rechecked every tick, so looking away from sea water stops the sift before
        // it finishes and nothing is rolled.
        if (water == null) {
            player.m_5810_();
            return;
        }
        // The remaining tick count falls over the use, so the client adds three splash particles
        // over the water only on every fourth tick rather than every tick.
        if (level.m_5776_() && remaining % 4 == 0) {
            for (int i = 0; i < 3; i++) {
                level.m_7106_(ParticleTypes.f_123769_, water.m_123341_() + level.f_46441_.m_188500_(), water.m_123342_() + 1.0, water.m_123343_() + level.f_46441_.m_188500_(), 0.0, 0.05, 0.0);
            }
        }
        // The server plays the sound with no excluded player, so everyone nearby, the sifter
        // included, hears it on every tenth tick with a slightly random pitch.
        if (!level.m_5776_() && remaining % 10 == 0) {
            level.m_5594_(null, water, SoundEvents.f_11917_, SoundSource.PLAYERS, 0.3f, 1.2f + level.f_46441_.m_188501_() * 0.3f);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The target is checked once more at the end, so a sift that finishes off sea water gives
        // no salt, no cooldown and no damage.
        if (!level.m_5776_() && entity instanceof Player player && seaWater(level, player) != null) {
            // A random float below saltChance yields salt, so a chance of 0.25 gives salt on about
            // one finished sift in four.
            if (level.f_46441_.m_188501_() < saltChance) {
                ItemStack salt = new ItemStack(CruiseItems.CRYSTALLISED_SALT.get());
                // When the inventory cannot take the salt, it is dropped at the player instead of
                // being lost.
                if (!player.m_150109_().m_36054_(salt)) {
                    player.m_36176_(salt, false);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12331_, SoundSource.PLAYERS, 0.6f, 1.4f);
            }
            // The cooldown and one point of damage apply after every completed sift, salt or not;
            // if the damage breaks the sieve, the break is shown for the hand that was holding it.
            player.m_36335_().m_41524_(this, cooldownTicks);
            stack.m_41622_(1, player, p -> p.m_21190_(p.m_7655_()));
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return SIFT_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    /** The water the player is looking at, if it lies in a salt-water biome. */
    @Nullable
    private static BlockPos seaWater(Level level, Player player) {
        BlockPos water = lookingAtWater(level, player);
        return water != null && level.m_204166_(water).m_203656_(SALT_WATER) ? water : null;
    }

    /** Any water source the player is looking at, sea or not. */
    @Nullable
    private static BlockPos lookingAtWater(Level level, Player player) {
        // The ray stops only at fluid source blocks, so flowing water is passed over, and the
        // fluid check below then limits hits to water.
        BlockHitResult hit = (BlockHitResult) m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockPos pos = hit.m_82425_();
        return level.m_6425_(pos).m_205070_(FluidTags.f_13131_) ? pos : null;
    }
}
