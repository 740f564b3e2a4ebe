// Stand-in for mineminenomi's RangeComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.network.chat.Component;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;

/** An ability's reach, for its tooltip. */
public class RangeComponent {
    private RangeComponent() {
    }

    public static AbilityDescriptionLine.IDescriptionLine getTooltip(float range, RangeType type) {
        return (entity, ability) -> Component.m_237113_("Range: " + range + " blocks" + (type == RangeType.AOE ? " around" : " ahead"));
    }

    public enum RangeType {
        AOE, LINE
    }
}
