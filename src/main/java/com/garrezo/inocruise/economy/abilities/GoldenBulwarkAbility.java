/*
 * Gives the caster and nearby crewmates at least SHIELD absorption through the shared shield
 * helper. onUseEvent shields the caster first. It then scans every player in the caster's level
 * and shields those within AROUND blocks who pass the m_5833_ and Music.sameCrew tests. One sound,
 * one animation and the cooldown follow once per use, however many players were shielded.
 */
package com.garrezo.inocruise.economy.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * A shield of gold: absorption health for you and every crewmate within eight
 * blocks.
 *
 * <p>Who is a crewmate is decided by {@code Music.sameCrew}. The shield raises
 * absorption to at least the shield amount rather than stacking on it, so the
 * cooldown decides how often the shield stands.
 */
public class GoldenBulwarkAbility extends Ability {

    public static final float SHIELD = 6.0F; // three hearts for every crewmate
    /**
     * Radius in blocks; the loop compares against its square, 8 * 8 = 64, so no square root is
     * taken.
     */
    public static final float AROUND = 8.0F;
    public static final float COOLDOWN = 900.0F;

    public static final RegistryObject<AbilityCore<GoldenBulwarkAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "golden_bulwark",
            "Golden Bulwark",
            (id, name) -> new AbilityCore.Builder<>(
                            id,
                            name,
                            ProfessionAbilities.CATEGORY,
                            GoldenBulwarkAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("A shield of gold of " + (int) SHIELD
                                            + " health for you and your crew within "
                                            + (int) AROUND
                                            + " blocks",
                                    null)))
                    .addAdvancedDescriptionLine(
                            AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/golden_bulwark.png"))
                    .setSourceType(SourceType.FRIENDLY)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MerchantAbilities.node("golden_bulwark"))
                    .build("inocruise"));

    private final AnimationComponent animationComponent;

    public GoldenBulwarkAbility(AbilityCore<GoldenBulwarkAbility> core) {
        super(core);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.animationComponent);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Only a ServerPlayer can cast; any other entity gets no shield and no cooldown.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // The caster is shielded outside the loop, and the loop skips ally == player, so the
        // caster gets exactly one shield and one particle burst.
        shield(level, player);
        // m_6907_ is read from the caster's own level, so players in other levels are not
        // considered.
        for (ServerPlayer ally : level.m_6907_()) {
            if (ally != player
                    && ally.m_20280_(player) <= AROUND * AROUND
                    && !ally.m_5833_()
                    // only members of the merchant's crew
                    && Music.sameCrew(player, ally)) {
                shield(level, ally);
            }
        }
        // One sound at the caster, however many allies were shielded.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11676_, SoundSource.PLAYERS, 1.2F, 1.0F);
        this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
        // The cooldown starts even when no crewmate was in range, because the caster is shielded
        // on every use that gets past the first check.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

    private static void shield(ServerLevel level, ServerPlayer player) {
        // Takes the larger of the current m_6103_ value and SHIELD: 2 becomes 6 and 10 stays 10,
        // so casting never lowers a bigger absorption.
        player.m_7911_(Math.max(player.m_6103_(), SHIELD));
        // Particles go out for every shielded player, including one whose absorption was already
        // above SHIELD.
        level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(),
                16, 0.4D, 0.6D, 0.4D, 0.0D);
    }
}
