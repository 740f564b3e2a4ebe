// Stand-in for Minecraft's CriterionTrigger: a kind of advancement criterion, named by the "trigger" of a criterion's JSON.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface CriterionTrigger<T> {
    /** getId */
    ResourceLocation m_7295_();

    /** createInstance: a criterion's "conditions" as this trigger reads them. */
    T m_5868_(JsonObject conditions);
}
