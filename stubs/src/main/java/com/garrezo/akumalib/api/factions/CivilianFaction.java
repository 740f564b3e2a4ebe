// Replacement for akumalib's CivilianFaction, written from this mod's calls.
package com.garrezo.akumalib.api.factions;

import net.minecraft.resources.ResourceLocation;

/** The Civilian faction's book icon (the faction itself is mineminenomi's ModFactions.CIVILIAN). */
public class CivilianFaction {
    public static final ResourceLocation ICON = new ResourceLocation("akumalib", "textures/gui/icons/civilian.png");

    private CivilianFaction() {}
}
