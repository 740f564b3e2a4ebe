/*
 * A CatchableCreature that spawns only on solid ground near perch blocks, reacts by attacking, and
 * numbs what it hits. The spawn rule and getPerch share one side-mounted CreaturePerch built from
 * the PERCHES tag. onAttackHit applies the effect, sends particles when the level is a ServerLevel
 * and plays a sound. asItem supplies the stack for CaughtAsItem.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * A catchable spider that attacks when approached and slows whatever it bites.
 */
public class ThunderSpiderEntity extends CatchableCreature implements CaughtAsItem {
    /** Blocks a thunder spider perches on. */
    public static final TagKey<Block> PERCHES =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("inocruise", "thunder_spider_perches"));

    /**
     * Built with CreaturePerch.onSide, so perching uses the sides of PERCHES blocks; getPerch and
     * checkSpawnRules use this single instance.
     */
    public static final CreaturePerch PERCH = CreaturePerch.onSide(PERCHES);

    /** How close a perch must be to a spawn position. */
    private static final int CLIFF_RADIUS = 4;

    /** How long a bite slows the victim, in ticks. */
    private static final int NUMB_TICKS = 60;

    public ThunderSpiderEntity(EntityType<? extends ThunderSpiderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableAttributes();
    }

    public static boolean checkSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The ground check runs first, and the perch search within CLIFF_RADIUS of 4 runs only
        // when it passes; both must be true for a spawn.
        return SkySpawns.onSolidGround(level, reason, pos) && PERCH.isNear(level, pos, CLIFF_RADIUS);
    }

    public CreaturePerch getPerch() {
        return PERCH;
    }

    public CreatureReaction getReaction() {
        // Attacks rather than flees.
        return CreatureReaction.ATTACK;
    }

    /**
     * Attack limit reported to the CatchableCreature base, paired with the 2.0 damage below.
     */
    public int getMaxAttacks() {
        return 2;
    }

    public float getAttackDamage() {
        return 2.0F;
    }

    public void onAttackHit(LivingEntity target) {
        // Amplifier 1 for NUMB_TICKS of 60, three seconds; passing this spider as the source
        // credits it with the effect.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, NUMB_TICKS, 1), this);

        // Particles are sent only through a ServerLevel; on other level types this block is
        // skipped, but the sound below still plays.
        if (this.m_9236_() instanceof ServerLevel server) {
            // Twelve particles centred at half the target's m_20206_ height above its m_20186_,
            // spread 0.3, 0.4 and 0.3 on the three axes, with speed 0.1.
            server.m_8767_(ParticleTypes.f_175830_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    12, 0.3, 0.4, 0.3, 0.1);
        }
        // Volume 1.0 with pitch 1.6.
        this.m_5496_(SoundEvents.f_12432_, 1.0F, 1.6F);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12434_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12433_;
    }

    @Override
    public ItemStack asItem() {
        // Stack handed out when the spider is caught, as CaughtAsItem requires.
        return new ItemStack(CruiseItems.THUNDER_SPIDER.get());
    }
}
