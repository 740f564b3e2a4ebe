// Replacement for akumalib's ProfessionData, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

/** One player's trades: XP and level per profession, learned recipes, chosen trade (crew mode), taken talents. */
public class ProfessionData {
    final Map<ResourceLocation, Long> xp = new HashMap<>();
    final Map<ResourceLocation, Integer> levels = new HashMap<>();
    final Set<ResourceLocation> learned = new HashSet<>();
    final Map<ResourceLocation, Set<String>> talents = new HashMap<>();
    final Set<ResourceLocation> settled = new HashSet<>();
    @Nullable ResourceLocation chosen;
    ProfessionMode mode = ProfessionMode.SOLO;

    public ProfessionData() {}

    public long getXp(ResourceLocation id) { return xp.getOrDefault(id, 0L); }
    public int getLevel(ResourceLocation id) { return levels.getOrDefault(id, 1); }
    public void set(ResourceLocation id, int level, long total) { levels.put(id, level); xp.put(id, total); }
    public void wipe(ResourceLocation id) { levels.remove(id); xp.remove(id); }
    public boolean hasLearned(ResourceLocation recipeId) { return learned.contains(recipeId); }
    public boolean learn(ResourceLocation recipeId) { return learned.add(recipeId); }
    @Nullable public ResourceLocation getChosen() { return chosen; }
    public void setChosen(@Nullable ResourceLocation id) { chosen = id; }
    public ProfessionMode getMode() { return mode; }
    public void setMode(ProfessionMode mode) { this.mode = mode; }
    public Set<String> getTalents(ResourceLocation id) { return talents.computeIfAbsent(id, k -> new LinkedHashSet<>()); }
    public boolean isSettled(ResourceLocation id) { return settled.contains(id); }
    public void setSettled(ResourceLocation id) { settled.add(id); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag x = new CompoundTag();
        xp.forEach((k, v) -> x.m_128356_(k.toString(), v));
        tag.m_128365_("Xp", x);
        CompoundTag l = new CompoundTag();
        levels.forEach((k, v) -> l.m_128405_(k.toString(), v));
        tag.m_128365_("Levels", l);
        tag.m_128365_("Learned", strings(learned));
        CompoundTag t = new CompoundTag();
        talents.forEach((k, v) -> t.m_128365_(k.toString(), strings(v)));
        tag.m_128365_("Talents", t);
        tag.m_128365_("Settled", strings(settled));
        if (chosen != null) tag.m_128359_("Chosen", chosen.toString());
        tag.m_128359_("Mode", mode.name());
        return tag;
    }

    public void load(CompoundTag tag) {
        xp.clear(); levels.clear(); learned.clear(); talents.clear(); settled.clear(); chosen = null;
        CompoundTag x = tag.m_128469_("Xp");
        for (String k : x.m_128431_()) xp.put(new ResourceLocation(k), x.m_128454_(k));
        CompoundTag l = tag.m_128469_("Levels");
        for (String k : l.m_128431_()) levels.put(new ResourceLocation(k), l.m_128451_(k));
        read(tag.m_128437_("Learned", 8), learned);
        CompoundTag t = tag.m_128469_("Talents");
        for (String k : t.m_128431_()) {
            Set<String> set = new LinkedHashSet<>();
            ListTag list = t.m_128437_(k, 8);
            for (int i = 0; i < list.size(); i++) set.add(list.m_128778_(i));
            talents.put(new ResourceLocation(k), set);
        }
        read(tag.m_128437_("Settled", 8), settled);
        if (tag.m_128441_("Chosen")) chosen = new ResourceLocation(tag.m_128461_("Chosen"));
        try { mode = ProfessionMode.valueOf(tag.m_128461_("Mode")); } catch (IllegalArgumentException e) { mode = ProfessionMode.SOLO; }
    }

    private static ListTag strings(Set<?> values) {
        ListTag list = new ListTag();
        for (Object v : values) list.add(StringTag.m_129297_(v.toString()));
        return list;
    }

    private static void read(ListTag list, Set<ResourceLocation> into) {
        for (int i = 0; i < list.size(); i++) into.add(new ResourceLocation(list.m_128778_(i)));
    }
}
