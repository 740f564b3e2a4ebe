// Stand-in for mineminenomi's DealDamageComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** Hurts a target as a hit from the ability's user. */
public class DealDamageComponent extends AbilityComponent {
    public DealDamageComponent(IAbility owner) {
        super(owner);
    }

    public static AbilityDescriptionLine.IDescriptionLine getTooltip(float damage) {
        return (entity, ability) -> Component.m_237113_("Damage: " + damage);
    }

    /** Two damages: the main hit, and the second one (around it, or in another case). */
    public static AbilityDescriptionLine.IDescriptionLine getTooltip(float damage, float second) {
        return (entity, ability) -> Component.m_237113_("Damage: " + damage + " / " + second);
    }

    public boolean hurtTarget(LivingEntity user, LivingEntity target, float damage) {
        if (target == null || damage <= 0) return false;
        return target.m_6469_(user instanceof Player player ? user.m_269291_().m_269075_(player)
                : user.m_269291_().m_269333_(user), damage);
    }
}
