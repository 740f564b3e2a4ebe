/*
 * Registers the Mirage ability: on use, on the server only, the user gets invisibility for HIDDEN
 * ticks, and every mob within AROUND whose current target is the user drops that target and stops
 * its navigation. Particles, a sound, an animation and the cooldown follow. The barometer use
 * check and the "mirage" talent unlock come from NavigatorAbilities. It deals no damage, so it
 * holds only an animation component.
 */
package com.garrezo.inocruise.navigation.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/** Vanish for a moment: every creature targeting you loses you. */
public class MirageAbility extends Ability {

    /**
     * Invisibility length in ticks, also shown in the tooltip; 100 ticks are 5 seconds at 20 ticks
     * per second, which matches the description text.
     */
    public static final int HIDDEN = 100;
    /**
     * Amount the user's bounding box is grown on each axis, so mobs are searched in a box reaching
     * 24 blocks out, not in a sphere.
     */
    public static final float AROUND = 24;
    /**
     * Passed to both the tooltip and startCooldown.
     */
    public static final float COOLDOWN = 600;

    /**
     * The FRIENDLY source type fits an ability that harms nothing.
     */
    public static final RegistryObject<AbilityCore<MirageAbility>> INSTANCE = CruiseRegistry.registerAbility("mirage", "Mirage", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("Vanish for 5 seconds. The creatures after you lose you", null));
        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, MirageAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(
                        AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        ContinuousComponent.getTooltip(HIDDEN),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/mirage.png"))
                .setSourceType(SourceType.FRIENDLY)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(NavigatorAbilities.node("mirage"))
                .build("inocruise");
    });

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public MirageAbility(AbilityCore<MirageAbility> core) {
        super(core);

        this.addComponents(this.animationComponent);

        // Shares the barometer requirement with the other Navigator abilities.
        this.addCanUseCheck(NavigatorAbilities::barometer);

        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Client calls stop here, so the effect, the mob changes and the cooldown are applied
        // once, on the server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        // Turn invisible; nearby mobs targeting the user drop the target and stop moving.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, HIDDEN, 0, false, false, true));

        // The predicate compares by identity, so only mobs currently targeting this user are
        // changed; other mobs in the box keep their targets.
        for (Mob mob : level.m_6443_(Mob.class, entity.m_20191_().m_82400_(AROUND), m -> m.m_5448_() == entity)) {
            // The target is cleared first and the path then stopped, so the mob does not keep
            // walking toward the old target's last position.
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }

        // Centred at half the user's height, with a small vertical spread.
        level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(), 30, 0.5, 0.8, 0.5, 0.02);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 1.0F);

        this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
        // The cooldown starts even when no mob was targeting the user.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
