// Stand-in for Minecraft's SimpleCriterionTrigger: fired for a player, it awards each of his unfinished criteria of this trigger whose conditions pass.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T> implements CriterionTrigger<T> {
    /** trigger */
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements progress = player.m_8960_();
        for (Advancement advancement : player.f_8924_.m_129889_().m_136028_()) {
            for (String criterion : progress.m_135996_(advancement).m_8219_()) {
                JsonObject json = advancement.m_138325_().get(criterion).getAsJsonObject();
                if (CriteriaTriggers.m_10597_(new ResourceLocation(json.get("trigger").getAsString())) != this) continue;
                // Conditions are parsed anew on every firing; the game parses each criterion once,
                // when advancements load.
                if (test.test(m_5868_(json.has("conditions") ? json.getAsJsonObject("conditions") : new JsonObject()))) progress.m_135988_(advancement, criterion);
            }
        }
    }
}
