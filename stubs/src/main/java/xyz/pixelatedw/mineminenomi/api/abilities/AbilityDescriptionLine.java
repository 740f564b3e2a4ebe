// Stand-in for mineminenomi's AbilityDescriptionLine: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Lines of an ability's advanced tooltip. */
public final class AbilityDescriptionLine {
    public static final IDescriptionLine NEW_LINE = (entity, ability) -> Component.m_237113_("\n");

    private AbilityDescriptionLine() {
    }

    /** One tooltip line, built for the viewer and the ability shown. */
    @FunctionalInterface
    public interface IDescriptionLine {
        Component create(LivingEntity entity, IAbility ability);
    }
}
