// Stand-in for Minecraft's StructureTemplatePool: weighted template elements a jigsaw draws from.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public class StructureTemplatePool {
    private final List<StructurePoolElement> templates;

    /**
     * This takes elements already repeated once per unit of weight and has no fallback pool,
     * unlike Minecraft's pool, which takes element and weight pairs.
     */
    public StructureTemplatePool(List<StructurePoolElement> weightedTemplates) { this.templates = new ArrayList<>(weightedTemplates); }
    /** Forge-side addition (for akumalib): the element, weight times over. */
    public synchronized void addTemplate(StructurePoolElement element, int weight) { for (int i = 0; i < weight; i++) templates.add(element); }

    /** The elements (weight repeats) in a shuffled order. */
    public List<StructurePoolElement> m_227362_(RandomSource random) {
        List<StructurePoolElement> out;
        synchronized (this) { out = new ArrayList<>(templates); }
        for (int i = out.size() - 1; i > 0; i--) java.util.Collections.swap(out, i, random.m_188503_(i + 1));
        return out;
    }
    public StructurePoolElement randomTemplate(RandomSource random) { return templates.get(random.m_188503_(templates.size())); }
    public int size() { return templates.size(); }

    public enum Projection implements StringRepresentable {
        TERRAIN_MATCHING("terrain_matching"), RIGID("rigid");
        private final String name;
        Projection(String name) { this.name = name; }
        @Override public String m_7912_() { return name; }
        /**
         * An unknown name gives RIGID here, whereas Minecraft's lookup gives null.
         */
        static Projection byName(String name) { return "terrain_matching".equals(name) ? TERRAIN_MATCHING : RIGID; }
    }
}
