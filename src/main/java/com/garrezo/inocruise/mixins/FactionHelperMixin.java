/*
 * Runs a chain of checks at the head of isEnemyFactions: town guards, then a merchant and civilian
 * rule, then sieges and dens. The first check that sets a value ends the call. If none does, the
 * method's own faction comparison runs.
 */
package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.TownGuards;
import com.garrezo.inocruise.village.VillageDens;
import com.garrezo.inocruise.village.VillageSieges;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;

/**
 * Who is whose enemy. Town guards decide first; merchants and civilians are
 * no enemy of anything but a player; otherwise sieges and dens get their say.
 */
@Mixin(value = FactionHelper.class, remap = false)
public abstract class FactionHelperMixin {

    @Inject(method = "isEnemyFactions", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cruise$merchantsAreNobodysEnemy(LivingEntity attacker, LivingEntity target,
                                                        CallbackInfoReturnable<Boolean> cir) {
        // A null from TownGuards means no opinion; any non-null answer is final.
        final Boolean atOdds = TownGuards.atOdds(attacker, target);
        if (atOdds != null) {
            cir.setReturnValue(atOdds);
            return;
        }
        // Because && binds before ||, this passes when the target is neither a merchant nor a
        // civilian, or when a player attacks. A non-player mob hitting a civilian skips it and
        // gets false below.
        if (!(target instanceof CruiseMerchantEntity) && !(target instanceof CivilianEntity)
                || attacker instanceof Player) {
            final Boolean guarded = VillageSieges.guards(attacker, target);
            if (guarded != null) {
                cir.setReturnValue(guarded);
                return;
            }
            // Dens can only clear enmity here; a false answer leaves the decision to the method's
            // own check.
            if (VillageDens.leavesAlone(attacker, target)) {
                cir.setReturnValue(false);
            }
            return;
        }
        cir.setReturnValue(false);
    }
}
