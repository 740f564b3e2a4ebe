/*
 * Heals the user and nearby allies once per use. On the server it gathers the user plus living
 * entities within AROUND blocks that atHisTable accepts, heals each by HEAL and puts particles
 * above each one. It then plays a sound and an arm-raise animation and starts the cooldown.
 * Registration ties the description, tooltips and the crew_meal talent unlock check to one
 * AbilityCore.
 */
package com.garrezo.inocruise.cooking.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;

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
 * Crew Meal -- hand a fresh meal round (6 blocks, 8 health) to the cook, the
 * friendly players and the cook's own pets.
 */
public class CrewMealAbility extends Ability {

    /**
     * AROUND is the box inflation in blocks, HEAL is the health restored per entity (8 is four
     * hearts), and COOLDOWN is the value passed to both the cooldown component and its tooltip.
     */
    public static final float AROUND = 6F;
    public static final float HEAL = 8F;
    public static final float COOLDOWN = 600F;

    public static final RegistryObject<AbilityCore<CrewMealAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "crew_meal", "Crew Meal",
            (id, name) -> {
                // The description text writes 6 and 8 as literals, so changing AROUND or HEAL
                // means changing this string too.
                Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                        ImmutablePair.of("Hand a quick meal round. You and your crewmates and your animals"
                                + " within 6 blocks get 8 health back", null));
                // The ability stays locked until the player holds the cook node named crew_meal,
                // as checked by CookAbilities.node.
                return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, CrewMealAbility::new)
                        .addDescriptionLine(desc)
                        .addAdvancedDescriptionLine(
                                AbilityDescriptionLine.NEW_LINE,
                                CooldownComponent.getTooltip(COOLDOWN),
                                RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                                AkumaSourceTooltip.iconless())
                        .setIcon(new ResourceLocation("inocruise", "textures/abilities/crew_meal.png"))
                        .setSourceType(SourceType.FRIENDLY)
                        .setSourceHakiNature(SourceHakiNature.SPECIAL)
                        .setUnlockCheck(CookAbilities.node("crew_meal"))
                        .build("inocruise");
            });

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public CrewMealAbility(AbilityCore<CrewMealAbility> core) {
        super(core);
        this.addComponents(this.animationComponent);

        this.addUseEvent(this::onUseEvent);
    }

    /** Who eats at the cook's table: the cook, the friendly players, and the
     *  cook's own pets. */
    public static boolean atHisTable(LivingEntity cook, LivingEntity other) {
        // The cook always qualifies. A player qualifies when AkumaAim.mayFight says the cook may
        // not fight them. An OwnableEntity qualifies when its owner UUID equals the cook's, and a
        // pet with no owner fails that equals check.
        return other == cook
                || (other instanceof Player && !AkumaAim.mayFight(cook, other, INSTANCE.get()))
                || (other instanceof OwnableEntity pet && cook.m_20148_().equals(pet.m_21805_()));
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Only the server acts; on a client the use does nothing at all, not even starting the
        // cooldown.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The user goes in first and is excluded by the search filter, so it is healed exactly
        // once, and dead entities are skipped. The search box is axis-aligned, so its corners
        // reach farther than 6 blocks diagonally.
        List<LivingEntity> table = new ArrayList<>(List.of(entity));
        table.addAll(level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(AROUND),
                other -> other != entity && other.m_6084_() && atHisTable(entity, other)));
        for (LivingEntity fed : table) {
            fed.m_5634_(HEAL);
            // Five particles appear 0.3 above each fed entity's full height.
            level.m_8767_(ParticleTypes.f_123750_, fed.m_20185_(), fed.m_20227_(1.0) + 0.3, fed.m_20189_(), 5,
                    0.3, 0.2, 0.3, 0.0);
        }
        // A null player here makes the sound play for all nearby players, the user included.
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
        this.animationComponent.start(entity, ModAnimations.RAISE_ARMS, 10);

        // The cooldown starts after healing whatever the number of entities fed, even when only
        // the user was at the table.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
