// Stand-in for Minecraft's CriteriaTriggers: only the triggers this mod fires.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.FishingRodHookedTrigger;

public final class CriteriaTriggers {
    private CriteriaTriggers() {}
    public static final FishingRodHookedTrigger f_10553_ = new FishingRodHookedTrigger();
}
