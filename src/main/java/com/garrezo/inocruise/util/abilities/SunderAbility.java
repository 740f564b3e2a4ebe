/*
 * Registers the blacksmith Sunder ability. When used, it hits the enemy in sight within REACH,
 * weakens that target for a time and starts the cooldown. The constructor adds two can-use checks,
 * a forged weapon and a visible target, before the use event. The event then looks the target up
 * again and acts only on the server with a target found. Damage and the debuff go through
 * BlacksmithAbilities helpers, while the inherited cooldown component gates reuse.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * {@code [Blacksmith]} Sunder: a hard strike where the enemy is weakest.
 */
public class SunderAbility extends Ability {

    /**
     * Reach in blocks, shared by the can-use check, the target lookup in the use event and the
     * line-range tooltip, so all three agree.
     */
    public static final float REACH = 4.0F;
    public static final float DAMAGE = 14.0F;
    /**
     * Debuff length in ticks; 120 ticks is the 6 seconds in the description at 20 ticks a second.
     */
    public static final int SUNDERED = 120;
    /**
     * Cooldown in ticks, passed to both the tooltip and startCooldown so the shown and applied
     * values match.
     */
    public static final float COOLDOWN = 280F;

    /**
     * INSTANCE.get() in the checks and the use event below relies on this registration having run.
     */
    public static final RegistryObject<AbilityCore<SunderAbility>> INSTANCE = CruiseRegistry.registerAbility("sunder", "Sunder", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("With a forged weapon in hand strike the enemy you look at where his armour is weak. He is hurt and loses 30% of his armour"
                        + " for 6 seconds. A player or a boss half as long", null));
        // The damage tooltip shows DAMAGE with only the global scaling, because it is built
        // without a user; the real hit uses BlacksmithAbilities.damage with the user's entity.
        return new AbilityCore.Builder<SunderAbility>(id, name, ProfessionAbilities.CATEGORY, SunderAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        ContinuousComponent.getTooltip(SUNDERED),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/sunder.png"))
                .setSourceType(SourceType.SLASH)
                .setSourceHakiNature(SourceHakiNature.IMBUING)
                .setUnlockCheck(BlacksmithAbilities.node("sunder"))
                .build("inocruise");
    });

    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public SunderAbility(AbilityCore<SunderAbility> core) {
        super(core);
        this.dealDamageComponent = new DealDamageComponent(this);
        this.animationComponent = new AnimationComponent(this);
        // Registering the components ties them to this ability before onUseEvent calls them.
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck(BlacksmithAbilities::forged);
        // The use goes ahead only if an enemy is in sight within REACH as well as a forged weapon
        // being held.
        this.addCanUseCheck((entity, ability) -> BlacksmithAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The target is found again at use time, so the hit lands on whoever is in sight now, not
        // whoever passed the check.
        LivingEntity target = BlacksmithAbilities.target(entity, REACH, INSTANCE.get());
        // On the client, or when nobody is in reach now, the method returns before any damage,
        // debuff or cooldown, so a miss leaves the ability ready.
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) return;
        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, BlacksmithAbilities.damage(entity, DAMAGE));
        // Example: a normal mob is sundered for 120 ticks, while a target StrongBodies marks gets
        // 120 / 2 = 60.
        BlacksmithAbilities.sunder(target, StrongBodies.is(target) ? SUNDERED / 2 : SUNDERED);
        // Hit particles and sound on the target.
        level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20227_(0.7D), target.m_20189_(),
                30, 0.3D, 0.5D, 0.3D, 0.2D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 1.0F, 0.9F);
        // The animation runs for 10 ticks, and the cooldown starts last, reached only on a landed
        // hit.
        this.animationComponent.start(entity, ModAnimations.OVER_SHOULDER_SLASH, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
