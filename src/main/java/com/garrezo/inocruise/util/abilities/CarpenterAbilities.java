/*
 * Supplies the Carpenter trade's three abilities plus shared helpers: a talent-based unlock check,
 * talent-scaled damage, and a lookup of the HullBoatEntity the user rides or aims at. register
 * hands all() to TradeAbilities.add under the "carpenter" name, which also builds the ability
 * group.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/**
 * The Carpenter's trade abilities and their shared helpers.
 */
public final class CarpenterAbilities {

    private CarpenterAbilities() {
    }

    /**
     * This order is the order of the ability group TradeAbilities builds and of its reconcile
     * pass.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(MalletSwingAbility.INSTANCE, NailShotAbility.INSTANCE, QuickRepairAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("carpenter", all());
    }

    /** Unlock check: the player has the given Carpenter talent. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Any non-player entity fails the check.
        return player -> player instanceof Player p
                && AkumaTalents.has(p, CruiseProfessions.CARPENTER.get(), bonus);
    }

    /** The damage model — base, then the ability_damage talent bonus. */
    public static float damage(LivingEntity user, float base) {
        // Worked example: base 10 with an ability_damage total of 0.5 gives 15 before
        // scaledDamage; non-players use the base alone.
        double bonus = user instanceof Player p
                ? AkumaTalents.total(p, CruiseProfessions.CARPENTER.get(), "ability_damage") : 0;
        return AkumaAbilityHelper.scaledDamage((float) (base * (1.0 + bonus)));
    }

    /** The hull the user is on or looking at, within reach — mounted always counts. */
    @Nullable
    public static HullBoatEntity hull(LivingEntity user, double reach) {
        // A ridden hull is returned before any ray is cast, regardless of reach.
        if (user.m_20202_() instanceof HullBoatEntity seated) {
            return seated;
        }
        Vec3 eye = user.m_146892_();
        // The ray runs reach blocks from the eye along the look vector.
        Vec3 end = eye.m_82549_(user.m_20154_().m_82490_(reach));
        // The search box is built from the user's box and the same look offset, and the filter
        // accepts only HullBoatEntity hits.
        EntityHitResult hit = ProjectileUtil.m_37304_(user.m_9236_(), user, eye, end,
                user.m_20191_().m_82369_(user.m_20154_().m_82490_(reach)).m_82400_(1),
                e -> e instanceof HullBoatEntity);
        // No hit, or a hit on anything but a hull, yields null.
        return hit != null && hit.m_82443_() instanceof HullBoatEntity seen ? seen : null;
    }
}
