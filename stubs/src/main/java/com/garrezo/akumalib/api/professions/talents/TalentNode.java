// Replacement for akumalib's TalentNode, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** One node of a talent web: the bonus key it gives and how much, its look and place on the board, its links. */
public record TalentNode(String id, String bonus, double value, Kind kind, @Nullable ResourceLocation icon, int x, int y, Set<String> links) {
    public enum Kind { SMALL, NOTABLE, KEYSTONE }
}
