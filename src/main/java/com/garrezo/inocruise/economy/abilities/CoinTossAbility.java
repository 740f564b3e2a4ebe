/*
 * Deals talent-scaled damage to the first enemy in sight and draws a line of gold particles to it.
 * The can-use check and onUseEvent each call MerchantAbilities.target with REACH and this core, so
 * the target is looked up twice per use. Damage comes from MerchantAbilities.damage and is applied
 * through AkumaAbilityHelper.hurtBurst with the DealDamageComponent. Particles, sound, animation
 * and cooldown follow only when a target exists and the level is a ServerLevel.
 */
package com.garrezo.inocruise.economy.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Throw a fistful of coins at the enemy you look at; the coins cost the merchant
 * nothing.
 *
 * <p>A line of gold particles runs from the merchant's eyes to the target. Who
 * can be targeted is decided by {@link MerchantAbilities#target}.
 */
public class CoinTossAbility extends Ability {

    /**
     * Reach in blocks for both target lookups and the range tooltip; (int) 14.0F gives the 14
     * shown in the description.
     */
    public static final float REACH = 14.0F;
    /**
     * Base damage before the merchant's ability_damage bonus: with a talent total of 0.5,
     * MerchantAbilities.damage passes 10 * 1.5 = 15 to scaledDamage.
     */
    public static final float DAMAGE = 10.0F;
    public static final float COOLDOWN = 160.0F;

    /**
     * The tooltip line applies scaledDamage to DAMAGE alone, so it shows the base amount without
     * any talent bonus.
     */
    public static final RegistryObject<AbilityCore<CoinTossAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "coin_toss",
            "Coin Toss",
            (id, name) -> new AbilityCore.Builder<>(
                            id,
                            name,
                            ProfessionAbilities.CATEGORY,
                            CoinTossAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("Throw a fistful of coins at the enemy you look at within "
                                            + (int) REACH
                                            + " blocks. They cost you nothing",
                                    null)))
                    .addAdvancedDescriptionLine(
                            AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/coin_toss.png"))
                    .setSourceType(SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MerchantAbilities.node("coin_toss"))
                    .build("inocruise"));

    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public CoinTossAbility(AbilityCore<CoinTossAbility> core) {
        super(core);
        this.dealDamageComponent = new DealDamageComponent(this);
        this.animationComponent = new AnimationComponent(this);
        // Both components are added to the ability here; onUseEvent later hands
        // dealDamageComponent to hurtBurst and starts animationComponent.
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck((entity, ability) -> MerchantAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        LivingEntity target = MerchantAbilities.target(entity, REACH, INSTANCE.get());
        // With no target, or a level that is not a ServerLevel, the use ends with no damage, no
        // particles and no cooldown.
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) {
            return;
        }
        // Damage is computed on each use, so a change to the merchant's talents applies from the
        // next toss.
        AkumaAbilityHelper.hurtBurst(
                this.dealDamageComponent,
                entity,
                target,
                MerchantAbilities.damage(entity, DAMAGE));

        // the coins go: a line of gold from the eyes to the mark
        ItemParticleOption gold = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42587_));
        // The line starts 0.3 blocks below the m_146892_ point.
        Vec3 from = entity.m_146892_().m_82520_(0.0D, -0.3D, 0.0D);
        Vec3 to = target.m_20191_().m_82399_();
        // Two points for each unit of m_82554_ between the ends, with at least 2; the cast
        // truncates after max, so 3.95 * 2 = 7.9 gives 7 steps, and a gap of 0.5 still gives 2.
        int steps = (int) Math.max(2, from.m_82554_(to) * 2);
        // step runs up to steps inclusive so both ends get particles: 7 steps draw 8 points, at
        // fractions 0/7 through 7/7.
        for (int step = 0; step <= steps; step++) {
            // The cast to double keeps the fraction; integer division would put every point but
            // the last at the start.
            Vec3 at = from.m_165921_(to, step / (double) steps);
            // Two particles per point, spread 0.1 along each axis.
            level.m_8767_(gold, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.02D);
        }
        // The sound plays at the target's position, not at the merchant's.
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 1.2F, 1.6F);

        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 8);
        // Started last, once damage and effects have gone out.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
