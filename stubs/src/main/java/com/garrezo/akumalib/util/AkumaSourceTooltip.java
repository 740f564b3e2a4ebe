// Replacement for akumalib's AkumaSourceTooltip, written from this mod's calls.
package com.garrezo.akumalib.util;

import net.minecraft.network.chat.Component;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;

public class AkumaSourceTooltip {
    private AkumaSourceTooltip() {}

    /** The "source" line of a trade ability's tooltip, with no icon. */
    public static AbilityDescriptionLine.IDescriptionLine iconless() {
        return (entity, ability) -> Component.m_237115_("akumalib.ability.source.profession");
    }
}
