// Stand-in for Minecraft's AdvancementProgress: only the members this mod calls; which criteria are done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    public boolean m_8196_(String criterion) { return advancement.m_138325_().containsKey(criterion) && done.add(criterion); }
    /**
     * Needs every criterion; the game checks requirement groups, where one criterion per group
     * suffices.
     */
    public boolean m_8193_() { return !advancement.m_138325_().isEmpty() && done.containsAll(advancement.m_138325_().keySet()); }
    public Iterable<String> m_8219_() {
        List<String> left = new ArrayList<>();
        for (String c : advancement.m_138325_().keySet()) if (!done.contains(c)) left.add(c);
        return left;
    }
}
