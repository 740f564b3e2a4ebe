// Replacement for akumalib's profession level criterion, written from this mod's advancements.
package com.garrezo.akumalib.api.professions;

import com.google.gson.JsonObject;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** The criterion "akumalib:profession_level", {"profession": id, "min_level": n}: done once the player's level in that trade reaches n. */
public class ProfessionLevelTrigger extends SimpleCriterionTrigger<ProfessionLevelTrigger.Instance> {
    public static final ProfessionLevelTrigger INSTANCE = new ProfessionLevelTrigger();
    private static final ResourceLocation ID = new ResourceLocation("akumalib", "profession_level");

    public record Instance(ResourceLocation profession, int minLevel) {}

    @Override
    public ResourceLocation m_7295_() { return ID; }

    @Override
    public Instance m_5868_(JsonObject conditions) {
        return new Instance(new ResourceLocation(conditions.get("profession").getAsString()), conditions.get("min_level").getAsInt());
    }

    /** Tests the player's unfinished profession level criteria against his levels now. */
    public void trigger(ServerPlayer player) {
        m_66234_(player, c -> {
            Profession trade = AkumaProfessionRegistry.get(c.profession());
            return trade != null && AkumaProfessions.getLevel(player, trade) >= c.minLevel();
        });
    }
}
