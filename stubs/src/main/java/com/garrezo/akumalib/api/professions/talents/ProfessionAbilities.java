// Replacement for akumalib's ProfessionAbilities, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;

public class ProfessionAbilities {
    /** The trades' ability category, a constant of mineminenomi's AbilityCategory. */
    public static final AbilityCategory CATEGORY = AbilityCategory.valueOf("PROFESSION");

    private ProfessionAbilities() {}
}
