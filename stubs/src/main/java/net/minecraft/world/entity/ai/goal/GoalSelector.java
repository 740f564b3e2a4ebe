// Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick stops goals that may not go on and starts those that may.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public Set<WrappedGoal> m_148105_() { return goals; }
    public void m_262460_(Predicate<Goal> which) {
        for (WrappedGoal w : List.copyOf(goals)) if (which.test(w.m_26015_())) { w.m_8041_(); goals.remove(w); }
    }
    public void m_25363_(Goal goal) { m_262460_(g -> g == goal); }

    /** one tick: running goals that may not go on stop, free goals that may start do, then running goals tick */
    public void m_25373_() {
        for (WrappedGoal w : List.copyOf(goals)) if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        List<WrappedGoal> byPriority = goals.stream().sorted((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_())).toList();
        for (WrappedGoal w : byPriority) {
            if (w.m_7620_() || !goals.contains(w)) continue;
            EnumSet<Goal.Flag> flags = w.m_7684_();
            boolean blocked = false;
            for (WrappedGoal o : byPriority)
                if (o.m_7620_() && o != w && !java.util.Collections.disjoint(o.m_7684_(), flags) && (o.m_26012_() <= w.m_26012_() || !o.m_26015_().m_6767_())) { blocked = true; break; }
            if (blocked || !w.m_8036_()) continue;
            for (WrappedGoal o : byPriority) if (o.m_7620_() && !java.util.Collections.disjoint(o.m_7684_(), flags)) o.m_8041_();
            w.m_8056_();
        }
        for (WrappedGoal w : List.copyOf(goals)) if (w.m_7620_()) w.m_8037_();
    }
}
