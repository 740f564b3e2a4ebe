// Replacement for akumalib's Profession, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Profession {
    public static final int MAX_LEVEL = 100;
    private final ProfessionKind kind;
    private ResourceLocation icon;
    private final List<LevelTitle> titles = new ArrayList<>();
    private final List<Perk> perks = new ArrayList<>();
    ResourceLocation id;
    String name;

    public Profession(ProfessionKind kind) { this.kind = kind; }

    public Profession withIconTexture(ResourceLocation texture) { this.icon = texture; return this; }

    public Profession withTitle(int level, String translationKey) {
        titles.add(new LevelTitle(level, translationKey));
        titles.sort(Comparator.comparingInt(LevelTitle::level));
        return this;
    }

    public Profession withPerk(int level, IntFunction<Component> text) { perks.add(new Perk(level, text)); return this; }

    /** Set by AkumaRegistry when the entry is built. */
    public void setRegistryName(ResourceLocation id, String name) { this.id = id; this.name = name; }

    public ResourceLocation getId() { return id; }
    public ResourceLocation getIconTexture() { return icon; }
    public Component getDisplayName() { return name != null ? Component.m_237113_(name) : Component.m_237115_("profession." + id.m_135827_() + "." + id.m_135815_()); }
    public int getMaxLevel() { return MAX_LEVEL; }
    public ProfessionKind getKind() { return kind; }
    public List<LevelTitle> getTitles() { return List.copyOf(titles); }

    /** The title given at exactly this level, else the highest below it, else null. */
    public LevelTitle getTitle(int level) {
        LevelTitle best = null;
        for (LevelTitle t : titles) if (t.level() <= level) best = t;
        return best;
    }

    public Collection<Perk> getPerks() { return List.copyOf(perks); }

    @Override public String toString() { return String.valueOf(id); }

    public record LevelTitle(int level, String translationKey) {}
    public record Perk(int level, IntFunction<Component> text) {}
}
