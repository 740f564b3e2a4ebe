// Stand-in for Minecraft's CriteriaTriggers: the triggers this mod fires, and the registered triggers by id.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.critereon.FishingRodHookedTrigger;
import net.minecraft.resources.ResourceLocation;

public final class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> CRITERIA = new HashMap<>();

    private CriteriaTriggers() {}
    public static final FishingRodHookedTrigger f_10553_ = new FishingRodHookedTrigger();

    /** register */
    public static <T extends CriterionTrigger<?>> T m_10595_(T trigger) {
        CRITERIA.put(trigger.m_7295_(), trigger);
        return trigger;
    }

    /** getCriterion */
    public static CriterionTrigger<?> m_10597_(ResourceLocation id) {
        return CRITERIA.get(id);
    }
}
