/*
 * Repairs a boat hull, or for players a block-built ship, without using materials. The can-use
 * check accepts a hull from CarpenterAbilities.hull within REACH that is neither wrecked nor
 * already sound. It also accepts a player for whom BlockShips.mendable reports something to mend.
 * The use event tries the hull first and falls back to BlockShips.mend. It starts the animation
 * and cooldown only if one of them restored more than zero timbers.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.util.BlockShips;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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

/** Patch the hull you ride or look at without using planks. */
public class QuickRepairAbility extends Ability {

   /**
    * REACH and TIMBERS also appear as literals in the description (5 blocks, 2 timbers), so any
    * edit here must be mirrored there.
    */
   public static final double REACH = 5D;
   public static final int TIMBERS = 2;
   public static final float COOLDOWN = 600F;

   public static final RegistryObject<AbilityCore<QuickRepairAbility>> INSTANCE = CruiseRegistry.registerAbility("quick_repair", "Quick Repair", (id, name) -> new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, QuickRepairAbility::new)
      .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, Pair.of("Patch the hull you ride or the one you look at within 5 blocks. It gets 2 timbers back. No plank is used", null)))
      .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
         CooldownComponent.getTooltip(COOLDOWN),
         AkumaSourceTooltip.iconless())
      .setIcon(new ResourceLocation("inocruise", "textures/abilities/quick_repair.png"))
      .setSourceType(SourceType.FRIENDLY)
      .setSourceHakiNature(SourceHakiNature.SPECIAL)
      .setUnlockCheck(CarpenterAbilities.node("quick_repair"))
      .build("inocruise"));

   private final AnimationComponent animationComponent;

   public QuickRepairAbility(AbilityCore<QuickRepairAbility> core) {
      super(core);
      this.animationComponent = new AnimationComponent(this);
      this.addComponents(this.animationComponent);
      this.addCanUseCheck(QuickRepairAbility::mendable);
      this.addUseEvent(this::onUseEvent);
   }

   static Result mendable(LivingEntity entity, IAbility ability) {
      // On the client this check always passes, which leaves the real decision to the evaluation
      // below on the server.
      if (entity.m_9236_().m_5776_()) {
         return Result.success();
      }

      HullBoatEntity hull = CarpenterAbilities.hull(entity, REACH);
      // For players, BlockShips.mendable is called even when a hull already qualifies, because
      // this line runs before the combined test.
      boolean ship = entity instanceof Player player && BlockShips.mendable(player, REACH);

      // && binds tighter than ||, so this reads as (usable hull) or ship. A wrecked or fully sound
      // hull fails on its own, but the player's block ship can still pass.
      return hull != null && !hull.isWrecked() && !hull.isSound() || ship
         ? Result.success()
         : Result.fail(Component.m_237115_("ability.inocruise.needs_hull"));
   }

   public void onUseEvent(LivingEntity entity, IAbility ability) {
      // The hull lookup runs before the side check, so it also runs on the client, where the
      // result is dropped.
      HullBoatEntity hull = CarpenterAbilities.hull(entity, REACH);

      if (!(entity.m_9236_() instanceof ServerLevel level)) return;

      // The repair's return value picks the branch. A hull that restores 0 falls through to the
      // block-ship path instead of ending the use.
      if (hull != null && hull.repair(TIMBERS) > 0) {
         level.m_8767_(ParticleTypes.f_123748_, hull.m_20185_(), hull.m_20186_() + 0.6D, hull.m_20189_(), 20, 0.8D, 0.3D, 0.8D, 0.0D);
      } else if (!(entity instanceof Player player) || BlockShips.mend(player, REACH, TIMBERS) == 0) {
         return;
      }

      this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
      this.cooldownComponent.startCooldown(entity, COOLDOWN);
   }

}
