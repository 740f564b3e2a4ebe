/*
 * Registers the Thunder Call ability: the user must carry a barometer and have an enemy in sight
 * within REACH. On use, that enemy is looked up again, a visual-only lightning bolt is spawned on
 * it, and the damage is dealt through the damage component. The "thunder_call" talent unlocks it,
 * and NavigatorAbilities.damage scales the hit with Navigator talents. Target lookup is shared
 * with the seen check, so both use the same REACH and core.
 */
package com.garrezo.inocruise.navigation.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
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

/** Calls lightning on the enemy the user looks at. */
public class ThunderCallAbility extends Ability {

    /**
     * Range for both the sight check and the target lookup at use, and shown in the tooltip as a
     * line range.
     */
    public static final float REACH = 16;
    /**
     * Base damage; the tooltip shows only its scaled form, without the talent bonus added at use.
     */
    public static final float DAMAGE = 12F;
    public static final float COOLDOWN = 300;

    /**
     * Registered with the LINE range type because the target is found along the user's sight.
     */
    public static final RegistryObject<AbilityCore<ThunderCallAbility>> INSTANCE = CruiseRegistry.registerAbility("thunder_call", "Thunder Call", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("Call lightning on the enemy you look at within 16 blocks. It starts no fire", null));
        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, ThunderCallAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(
                        AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/thunder_call.png"))
                .setSourceType(SourceType.INDIRECT)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(NavigatorAbilities.node("thunder_call"))
                .build("inocruise");
    });

    /**
     * The hit is dealt by this component, not by the bolt.
     */
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public ThunderCallAbility(AbilityCore<ThunderCallAbility> core) {
        super(core);

        this.addComponents(this.dealDamageComponent, this.animationComponent);

        this.addCanUseCheck(NavigatorAbilities::barometer);
        // Runs after the barometer check and refuses use on the server when no valid enemy is in
        // sight within REACH.
        this.addCanUseCheck((entity, ability) -> NavigatorAbilities.seen(entity, REACH, INSTANCE.get()));

        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The lookup runs again here, so an enemy that left sight after the check gives null, and
        // the method then returns with no cooldown.
        LivingEntity target = NavigatorAbilities.target(entity, REACH, INSTANCE.get());
        // On the client, or with no target, nothing happens.
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) return;

        // A bolt that does no damage of its own and starts no fire - the ability's hit is the hit.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // If the bolt cannot be created, the visuals are skipped but the damage is still dealt
        // below.
        if (bolt != null) {
            // Placed at the target's feet.
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            // Set before the bolt joins the level, so the bolt deals no damage and starts no fire.
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }

        // Damage is applied whether or not a bolt was spawned.
        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, NavigatorAbilities.damage(entity, DAMAGE));

        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 10);
        // Reached only when a target was found on the server, so a failed lookup costs no
        // cooldown.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
