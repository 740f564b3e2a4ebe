// Replacement for akumalib's TalentWeb, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** One profession's talent graph: nodes with undirected links, start nodes, and legacy nodes owed by level. */
public class TalentWeb {
    private final Map<String, TalentNode> nodes;
    private final Set<String> starts;
    private final TreeMap<Integer, Set<String>> legacy;

    public TalentWeb(Map<String, TalentNode> nodes, Set<String> starts, TreeMap<Integer, Set<String>> legacy) {
        this.nodes = Map.copyOf(nodes);
        this.starts = Set.copyOf(starts);
        this.legacy = legacy;
    }

    public Map<String, TalentNode> nodes() { return nodes; }
    public Set<String> starts() { return starts; }

    public boolean linked(String a, String b) {
        TalentNode na = nodes.get(a), nb = nodes.get(b);
        return na != null && nb != null && (na.links().contains(b) || nb.links().contains(a));
    }

    /** The taken nodes that still connect to a start through taken nodes. */
    public Set<String> standing(Set<String> taken) {
        Set<String> seen = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        for (String s : starts) if (taken.contains(s) && seen.add(s)) todo.add(s);
        while (!todo.isEmpty()) {
            String at = todo.poll();
            for (String other : taken) if (!seen.contains(other) && linked(at, other)) { seen.add(other); todo.add(other); }
        }
        return seen;
    }

    /** Nodes owed to a player who had this level before the web existed. */
    public Set<String> legacyFor(int level) {
        Set<String> out = new HashSet<>();
        legacy.headMap(level, true).values().forEach(out::addAll);
        return out;
    }
}
