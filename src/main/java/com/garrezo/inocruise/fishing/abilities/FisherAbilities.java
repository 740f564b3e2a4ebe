package com.garrezo.inocruise.fishing.abilities;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaTargeting;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** The fisher's abilities and the gates they share. */
public final class FisherAbilities {

    private FisherAbilities() {}

    /** All fisher abilities, also handed to the traders. */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        // List.of gives an unmodifiable list, so this set can only be changed here.
        return List.of(
                HookShotAbility.INSTANCE,
                LineSnareAbility.INSTANCE,
                HarpoonThrowAbility.INSTANCE,
                BigCatchAbility.INSTANCE
        );
    }

    public static void register() {
        TradeAbilities.add("fisher", all());
    }

    private static Profession fisher() {
        return CruiseProfessions.FISHER.get();
    }

    /** Unlocks only for a player who has the given fisher talent. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock. Each caller passes its own ability id as the talent key.
        return user -> user instanceof Player player && AkumaTalents.has(player, fisher(), bonus);
    }

    /** Needs a fishing rod in either hand. */
    static Result rod(LivingEntity user, IAbility ability) {
        // A rod in either the main hand or the off hand is enough.
        boolean armed = user.m_21205_().m_41720_() instanceof FishingRodItem
                || user.m_21206_().m_41720_() instanceof FishingRodItem;
        return armed ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_rod"));
    }

    /** The first creature in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        // Returns null when no fightable creature is in sight within reach, so callers must check
        // for null.
        return AkumaTargeting.firstInSight(user, reach, seen -> AkumaAim.mayFight(user, seen, core));
    }

    /** Fails on the server when nothing is in sight; the client always passes. */
    static Result seen(LivingEntity user, float reach, AbilityCore<?> core) {
        if (user.m_9236_().m_5776_()) {
            return Result.success();
        }

        return target(user, reach, core) != null
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** Scales damage by the total of the player's fisher "ability_damage" talents. */
    public static float damage(LivingEntity user, float real) {
        // Non-players get a factor of 1. With a total of 0.25, 8 becomes 8 × 1.25 = 10 before
        // scaledDamage. A total of −1 would bring the damage to 0.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, fisher(), "ability_damage") : 0.0D;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0D + more)));
    }
}
