// Stand-in for Minecraft's Advancement: only the members this mod calls; its id, parent, display and criteria.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Advancement parent;
    private final DisplayInfo display;
    /**
     * Criteria stay raw JSON here; the game keeps parsed Criterion objects holding trigger
     * instances.
     */
    private final Map<String, JsonElement> criteria;

    public Advancement(ResourceLocation id, Advancement parent, DisplayInfo display, Map<String, JsonElement> criteria) {
        this.id = id; this.parent = parent; this.display = display; this.criteria = criteria;
    }

    public ResourceLocation m_138327_() { return id; }
    public Advancement m_138319_() { return parent; }
    public DisplayInfo m_138320_() { return display; }
    public Map<String, JsonElement> m_138325_() { return criteria; }
    @Override public String toString() { return "Advancement{" + id + "}"; }
}
