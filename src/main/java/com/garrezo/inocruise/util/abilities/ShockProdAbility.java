/*
 * Stuns a single target. The can-use check requires InventorAbilities.seen to find a target within
 * REACH. The use event fetches that target again with InventorAbilities.target and deals damage
 * from InventorAbilities.damage. It then applies a movement-blocking effect and plays particles, a
 * sound, an animation and the cooldown. Because the target is looked up twice, the use event also
 * guards against it being null.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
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
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/** Jolt the enemy you look at. */
public class ShockProdAbility extends Ability {

   /**
    * The tooltip shows REACH as a line range, matching the look-at lookup used by both the check
    * and the use event.
    */
   public static final float REACH = 4F;
   /**
    * This is the base damage. InventorAbilities.damage scales it for the hit, while the tooltip
    * shows AkumaAbilityHelper.scaledDamage of it, so the two numbers come from separate helpers.
    */
   public static final float DAMAGE = 16F;
   /**
    * The stun length is in ticks: 30 is the one and a half seconds in the description at 20 ticks
    * per second, and the halved case is 15.
    */
   public static final int STUNNED = 30;
   public static final float COOLDOWN = 200F;

   public static final RegistryObject<AbilityCore<ShockProdAbility>> INSTANCE = CruiseRegistry.registerAbility("shock_prod", "Shock Prod", (id, name) -> new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, ShockProdAbility::new)
      .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, Pair.of("Jolt the enemy you look at. It hurts them a lot and stuns them for 1 and a half seconds. A player or a boss half as long", null)))
      .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
         CooldownComponent.getTooltip(COOLDOWN),
         DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
         ContinuousComponent.getTooltip(STUNNED),
         RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
         AkumaSourceTooltip.iconless())
      .setIcon(new ResourceLocation("inocruise", "textures/abilities/shock_prod.png"))
      .setSourceType(SourceType.TECHNOLOGY)
      .setSourceHakiNature(SourceHakiNature.SPECIAL)
      .setUnlockCheck(InventorAbilities.node("shock_prod"))
      .build("inocruise"));

   private final DealDamageComponent dealDamageComponent;
   private final AnimationComponent animationComponent;

   public ShockProdAbility(AbilityCore<ShockProdAbility> core) {
      super(core);
      this.dealDamageComponent = new DealDamageComponent(this);
      this.animationComponent = new AnimationComponent(this);
      this.addComponents(this.dealDamageComponent, this.animationComponent);
      // INSTANCE.get() is resolved inside the lambda on each check, so registration has finished
      // by the time it runs.
      this.addCanUseCheck((entity, ability) -> InventorAbilities.seen(entity, REACH, INSTANCE.get()));
      this.addUseEvent(this::onUseEvent);
   }

   public void onUseEvent(LivingEntity entity, IAbility ability) {
      // The target is looked up again rather than reused from the check, so it may have left view
      // in between; a null result ends the use with no cooldown.
      LivingEntity target = InventorAbilities.target(entity, REACH, INSTANCE.get());

      // Client calls also end here, so damage, the effect and the cooldown all happen only on the
      // server.
      if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) return;

      AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, InventorAbilities.damage(entity, DAMAGE));

      // When StrongBodies.is holds, the halved duration is used; integer division gives 15 ticks.
      // The effect has amplifier 0, is not ambient, hides its particles but shows its icon, and
      // names the user as its source.
      target.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(), StrongBodies.is(target) ? STUNNED / 2 : STUNNED, 0, false, false, true), entity);

      level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20227_(0.6D), target.m_20189_(), 40, 0.4D, 0.6D, 0.4D, 0.3D);
      level.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.4F, 1.6F);

      this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 10);
      // The cooldown starts only after a hit has landed, since every earlier exit returns first.
      this.cooldownComponent.startCooldown(entity, COOLDOWN);
   }

}
