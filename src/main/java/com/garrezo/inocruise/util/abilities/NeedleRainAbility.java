/*
 * Performs a cone attack on the server side. On use, it damages each living entity that
 * AkumaAim.around returns within REACH and that lies in a flat fan in front of the user. It then
 * sprays particles along the facing line, plays a sound, starts an arm animation and starts the
 * cooldown. INSTANCE registers the core, whose tooltip is built from the same constants that
 * onUseEvent uses. The constructor wires the damage and animation components and the use event.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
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

/** Throw a fan of needles before you. */
public class NeedleRainAbility extends Ability {

   /**
    * The description text repeats 6 blocks as a literal, so changing REACH here leaves that
    * sentence stale while the range tooltip follows it.
    */
   public static final float REACH = 6F;
   public static final float DAMAGE = 10F;
   public static final float COOLDOWN = 180F;

   /**
    * This is the smallest dot product allowed between the flat unit offset to a target and the
    * facing vector. A value of 0.5 admits targets up to 60 degrees either side, a fan of 120
    * degrees.
    */
   private static final double HALF_FAN = 0.5D;

   public static final RegistryObject<AbilityCore<NeedleRainAbility>> INSTANCE = CruiseRegistry.registerAbility("needle_rain", "Needle Rain", (id, name) -> new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, NeedleRainAbility::new)
      .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, Pair.of("Throw a fan of needles before you. Every enemy in front of you within 6 blocks is hit", null)))
      .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
         CooldownComponent.getTooltip(COOLDOWN),
         DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
         RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE),
         AkumaSourceTooltip.iconless())
      .setIcon(new ResourceLocation("inocruise", "textures/abilities/needle_rain.png"))
      .setSourceType(SourceType.INDIRECT)
      .setSourceHakiNature(SourceHakiNature.IMBUING)
      .setUnlockCheck(TailorAbilities.node("needle_rain"))
      .build("inocruise"));

   private final DealDamageComponent dealDamageComponent;
   private final AnimationComponent animationComponent;

   public NeedleRainAbility(AbilityCore<NeedleRainAbility> core) {
      super(core);
      this.dealDamageComponent = new DealDamageComponent(this);
      this.animationComponent = new AnimationComponent(this);
      this.addComponents(this.dealDamageComponent, this.animationComponent);
      this.addUseEvent(this::onUseEvent);
   }

   public void onUseEvent(LivingEntity entity, IAbility ability) {
      // Everything below, damage included, runs only on the server. A client call returns at once
      // and starts no cooldown here.
      if (!(entity.m_9236_() instanceof ServerLevel level)) return;

      // The facing is built from pitch 0 and the entity's yaw, so looking up or down does not tilt
      // the fan.
      Vec3 way = Vec3.m_82498_(0F, entity.m_146908_());

      for (LivingEntity target : AkumaAim.around(entity, REACH, INSTANCE.get())) {
         // This is the offset from user to target with its vertical part zeroed, so a height
         // difference never counts against alignment.
         Vec3 to = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1D, 0D, 1D);
         // A target almost straight above or below (squared flat length under 1.0E-4) counts as
         // aligned, which also keeps a near-zero vector from being normalized. Example: a target 3
         // ahead and 3 to the side gives a dot of about 0.707, which is at least 0.5, so it is
         // hit. A target straight sideways gives 0 and is skipped.
         boolean aligned = to.m_82556_() < 1.0E-4D || to.m_82541_().m_82526_(way) >= HALF_FAN;

         if (!aligned) continue;

         // The hit uses TailorAbilities.damage on the base DAMAGE, while the tooltip shows
         // AkumaAbilityHelper.scaledDamage of it; the two come from separate helpers.
         AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, TailorAbilities.damage(entity, DAMAGE));
      }

      // This draws six puffs along the facing line, one block apart, starting 0.3 below eye
      // height. They grow from 9 particles and 0.2 spread at step 1 to 24 particles and 1.2 spread
      // at step 6.
      for (int step = 1; step <= 6; step++) {
         Vec3 at = entity.m_146892_().m_82549_(way.m_82490_(step)).m_82520_(0D, -0.3D, 0D);

         level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6 + (step * 3), 0.2D * step, 0.15D, 0.2D * step, 0.05D);
      }

      level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1F, 1.7F);

      this.animationComponent.start(entity, ModAnimations.POINT_ARMS, 8);
      // The cooldown starts whether or not any target was hit.
      this.cooldownComponent.startCooldown(entity, COOLDOWN);
   }

}
