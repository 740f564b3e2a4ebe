/*
 * Restores durability on worn armour. A can-use check refuses the ability unless at least one
 * armour slot holds a damageable item that is already damaged. The use event then lowers each such
 * item's damage by 15% of its maximum, clamped at zero, and then plays particles, a sound, an
 * animation and the cooldown. The check and the use event test items with the same pair of
 * conditions, so they agree on what counts as mendable.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/** Mend what you wear on the spot. */
public class PatchUpAbility extends Ability {

   /**
    * This is the fraction of an item's maximum durability taken off its damage per use. The
    * description states 15% as a literal, so keep the two in step.
    */
   public static final float MENDED = 0.15F;
   public static final float COOLDOWN = 600F;

   public static final RegistryObject<AbilityCore<PatchUpAbility>> INSTANCE = CruiseRegistry.registerAbility("patch_up", "Patch Up", (id, name) -> new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, PatchUpAbility::new)
      .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, Pair.of("Mend what you wear on the spot. Each piece of armour on you gets 15% of its wear back", null)))
      .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
         CooldownComponent.getTooltip(COOLDOWN),
         AkumaSourceTooltip.iconless())
      .setIcon(new ResourceLocation("inocruise", "textures/abilities/patch_up.png"))
      .setSourceType(SourceType.FRIENDLY)
      .setSourceHakiNature(SourceHakiNature.SPECIAL)
      .setUnlockCheck(TailorAbilities.node("patch_up"))
      .build("inocruise"));

   private final AnimationComponent animationComponent;

   public PatchUpAbility(AbilityCore<PatchUpAbility> core) {
      super(core);
      this.animationComponent = new AnimationComponent(this);
      this.addComponents(this.animationComponent);
      this.addCanUseCheck(PatchUpAbility::worn);
      this.addUseEvent(this::onUseEvent);
   }

   /**
    * Returns success at the first matching slot. An entity whose armour slots are empty or
    * undamaged gets a failure carrying the translation key ability.inocruise.needs_worn.
    */
   static Result worn(LivingEntity entity, IAbility ability) {
      for (ItemStack piece : entity.m_6168_()) {
         if (piece.m_41763_() && piece.m_41768_()) {
            return Result.success();
         }
      }

      return Result.fail(Component.m_237115_("ability.inocruise.needs_worn"));
   }

   public void onUseEvent(LivingEntity entity, IAbility ability) {
      // Mending runs only on the server; a client call changes nothing and starts no cooldown
      // here.
      if (!(entity.m_9236_() instanceof ServerLevel level)) return;

      for (ItemStack piece : entity.m_6168_()) {
         if (piece.m_41763_() && piece.m_41768_()) {
            // The amount is rounded up, so any item restores at least 1. Example: a maximum of 363
            // gives ceil(54.45) = 55, and an item at damage 40 drops to 0 rather than -15 because
            // of the max.
            piece.m_41721_(Math.max(0, piece.m_41773_() - (int) Math.ceil(piece.m_41776_() * MENDED)));
         }
      }

      level.m_8767_(ParticleTypes.f_123748_, entity.m_20185_(), entity.m_20227_(0.6D), entity.m_20189_(), 20, 0.4D, 0.6D, 0.4D, 0.0D);
      level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 1.2F, 1.2F);

      this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
      // The cooldown starts however many pieces were actually mended, since the loop keeps no
      // count.
      this.cooldownComponent.startCooldown(entity, COOLDOWN);
   }

}
