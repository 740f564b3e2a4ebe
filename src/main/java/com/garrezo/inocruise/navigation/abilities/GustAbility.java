/*
 * Registers the Gust ability and runs it: on use, on the server only, every enemy that
 * AkumaAim.around finds within REACH and that lies in a horizontal cone ahead of the user is hurt
 * and shoved away, then particles, a sound, an arm animation and the cooldown follow. The
 * constructor wires the damage and animation components and the shared barometer use check from
 * NavigatorAbilities. The unlock check needs the "gust" Navigator talent, and damage goes through
 * NavigatorAbilities.damage so talents raise it.
 */
package com.garrezo.inocruise.navigation.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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

/** A blow of storm air before you: every enemy ahead is hit then shoved far away. */
public class GustAbility extends Ability {

    /**
     * Radius passed to AkumaAim.around when gathering targets, and the range shown in the tooltip.
     */
    public static final float REACH = 8;
    public static final float DAMAGE = 8F;
    /**
     * Same value feeds the tooltip and startCooldown, so the shown cooldown matches the real one.
     */
    public static final float COOLDOWN = 200;

    // Minimum cosine between the look direction and a target for it to count as in front.
    private static final double HALF_GUST = 0.5;
    /**
     * Push strength and upward lift handed to AkumaMotion.shoveAlong for each target that is hit.
     */
    private static final double PUSH = 1.8;
    private static final double LIFT = 0.4;

    /**
     * The tooltip shows scaledDamage(DAMAGE) with no talent bonus, while onUseEvent uses
     * NavigatorAbilities.damage, so a player with damage talents hits harder than the tooltip
     * says.
     */
    public static final RegistryObject<AbilityCore<GustAbility>> INSTANCE = CruiseRegistry.registerAbility("gust", "Gust", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("Blow a gust before you. Every enemy in front of you within 8 blocks is hit and blown far back", null));
        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, GustAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(
                        AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/gust.png"))
                .setSourceType(SourceType.INDIRECT)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(NavigatorAbilities.node("gust"))
                .build("inocruise");
    });

    /**
     * Both components must be passed to addComponents in the constructor before onUseEvent can use
     * them.
     */
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public GustAbility(AbilityCore<GustAbility> core) {
        super(core);

        this.addComponents(this.dealDamageComponent, this.animationComponent);

        // Use is refused unless the user is a player carrying a barometer.
        this.addCanUseCheck(NavigatorAbilities::barometer);

        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // On the client the method returns at once, so hits, shoves, particles, sound, animation
        // and cooldown all happen only on the server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        // Built from yaw alone with pitch zero, so the direction is flat and looking up or down
        // does not tilt the cone.
        Vec3 way = Vec3.m_82498_(0.0F, entity.m_146908_());

        for (LivingEntity target : AkumaAim.around(entity, REACH, INSTANCE.get())) {
            // Offset from user to target with its height zeroed, so only horizontal placement
            // decides whether the target is in front.
            Vec3 to = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);
            // The target is skipped when its horizontal cosine to the look direction is below 0.5,
            // about 60 degrees to either side. For example, 4 forward and 2 sideways normalizes to
            // (0.894, 0.447), giving a cosine of 0.894, so it is hit; 3 sideways and 0 forward
            // gives 0, so it is skipped. A target almost straight above or below (squared length
            // under 1.0E-4) is always hit, because that offset gives no usable direction.
            if (!(to.m_82556_() < 1.0E-4) && to.m_82541_().m_82526_(way) < HALF_GUST) continue;
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, NavigatorAbilities.damage(entity, DAMAGE));
            // Receives the raw horizontal offset, not the normalized one.
            AkumaMotion.shoveAlong(target, to, PUSH, LIFT);
        }

        // Eight puffs, one per block along the flat look direction, starting at eye height lowered
        // by 0.4. Count and spread grow with the step: step 1 gives 3 particles spread 0.15, and
        // step 8 gives 10 particles spread 1.2, so the plume widens. The loop bound is a fixed 8
        // and does not follow REACH.
        for (int step = 1; step <= 8; step++) {
            Vec3 at = entity.m_146892_().m_82549_(way.m_82490_(step)).m_82520_(0, -0.4, 0);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 2 + step, 0.15 * step, 0.2, 0.15 * step, 0.05);
        }
        // Played at the user's block position for everyone nearby, because the player argument is
        // null.
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 1.5F, 1.2F);

        this.animationComponent.start(entity, ModAnimations.POINT_ARMS, 8);
        // The cooldown starts even when no enemy was in the cone.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
