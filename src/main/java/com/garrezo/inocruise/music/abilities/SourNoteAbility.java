/*
 * Defines a cone attack: targets from AkumaAim.around within REACH are hurt and shoved if they lie
 * in front of the user's horizontal facing. The facing vector is built once per use; both the cone
 * test and the particle trail use it. A hit uses MusicianAbilities.damage, then
 * AkumaMotion.shoveAlong with the flat offset to the target. After the loop come a seven-step
 * particle trail, a sound, an animation and the cooldown.
 */
package com.garrezo.inocruise.music.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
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
 * Sour Note (Musician). Every enemy in front of the user within {@link #REACH}
 * blocks is hurt and shoved away.
 */
public class SourNoteAbility extends Ability {
    /**
     * Read by the target search and the range tooltip; the particle loop and the description text
     * both write 7 out themselves, so changing this moves neither.
     */
    public static final float REACH = 7.0f;
    public static final float DAMAGE = 10.0f;
    public static final float COOLDOWN = 180.0f;
    /** Minimum cosine between the facing direction and a target for it to count as in front. */
    private static final double HALF_WAVE = 0.5;
    /**
     * Passed unchanged to AkumaMotion.shoveAlong for every hit target.
     */
    private static final double PUSH = 1.1;
    private static final double LIFT = 0.35;

    public static final RegistryObject<AbilityCore<SourNoteAbility>> INSTANCE =
            CruiseRegistry.registerAbility("sour_note", "Sour Note", (id, name) -> new AbilityCore.Builder<>(id, name,
                            ProfessionAbilities.CATEGORY, SourNoteAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("Play a note so wrong it hurts. Every enemy in front of you within 7 blocks is hit and thrown back", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/sour_note.png"))
                    .setSourceType(SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MusicianAbilities.node("sour_note"))
                    .build("inocruise"));

    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public SourNoteAbility(AbilityCore<SourNoteAbility> core) {
        super(core);
        this.dealDamageComponent = new DealDamageComponent(this);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck(MusicianAbilities::instrument);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Server-only; on any other level the method returns before the cooldown, so the use costs
        // nothing.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Built with a zero first angle, giving the facing direction that HALF_WAVE is measured
        // against.
        Vec3 way = Vec3.m_82498_(0.0f, entity.m_146908_());
        for (LivingEntity target : AkumaAim.around(entity, REACH, INSTANCE.get())) {
            // Offset from user to target with the 1, 0, 1 factors dropping the vertical part, so
            // height difference does not affect the cone test.
            Vec3 to = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A cosine of at least 0.5 means within 60 degrees either side of facing, a 120-degree
            // cone; a target almost on the user's position has no usable direction and is always
            // hit.
            if (to.m_82556_() < 1.0e-4 || to.m_82541_().m_82526_(way) >= HALF_WAVE) {
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target,
                        MusicianAbilities.damage(entity, DAMAGE));
                // The offset is passed without normalizing, so shoveAlong receives a longer vector
                // for farther targets.
                AkumaMotion.shoveAlong(target, to, PUSH, LIFT);
            }
        }
        // Steps 1 to 7 place a point one block further along the facing each time, and the count 2
        // + step and spread 0.2 * step grow with distance, e.g. step 3 gives 5 particles with
        // spread 0.6.
        for (int step = 1; step <= 7; step++) {
            // Each point is lowered 0.3 from the m_146892_ position.
            Vec3 at = entity.m_146892_().m_82549_(way.m_82490_(step)).m_82520_(0.0, -0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123758_, at.f_82479_, at.f_82480_, at.f_82481_, 2 + step,
                    0.2 * step, 0.2, 0.2 * step, 1.0);
        }
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12216_.m_203334_(),
                SoundSource.PLAYERS, 2.0f, 0.5f);
        // Animation and cooldown follow the trail and run even when no target was in the cone.
        this.animationComponent.start(entity, ModAnimations.POINT_ARMS, 8);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
