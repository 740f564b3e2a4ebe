// Replacement for akumalib's AkumaTitles, written from this mod's calls.
package com.garrezo.akumalib.api.titles;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The title registry and each player's titles (kept in the player's persistent data). */
public class AkumaTitles {
    public static final ResourceLocation PROFESSIONS = new ResourceLocation("akumalib", "professions");
    public static final String KEY = "akumalib:titles";
    private static final Map<ResourceLocation, Title> TITLES = new LinkedHashMap<>();
    private static final Map<Player, TitleData> DATA = new WeakHashMap<>();

    private AkumaTitles() {}

    public static synchronized void register(Title title) { TITLES.put(title.getId(), title); }

    public static ResourceLocation professionTitleId(Profession profession, int level) {
        return new ResourceLocation(profession.getId().m_135827_(), "profession/" + profession.getId().m_135815_() + "/" + level);
    }

    /** Registers one title per profession level title (once the professions exist). */
    private static synchronized void professionTitles() {
        for (Profession p : AkumaProfessionRegistry.all()) {
            for (Profession.LevelTitle t : p.getTitles()) {
                ResourceLocation id = professionTitleId(p, t.level());
                if (TITLES.containsKey(id)) continue;
                int level = t.level();
                TITLES.put(id, Title.builder(id, Component.m_237115_(t.translationKey())).category(PROFESSIONS)
                        .condition(player -> AkumaProfessions.getLevel(player, p) >= level).build());
            }
        }
    }

    public static synchronized Collection<Title> all() { professionTitles(); return List.copyOf(TITLES.values()); }

    @Nullable
    public static synchronized Title get(ResourceLocation id) { professionTitles(); return TITLES.get(id); }

    private static synchronized TitleData data(Player player) {
        return DATA.computeIfAbsent(player, p -> {
            TitleData d = new TitleData();
            if (p.getPersistentData().m_128441_(KEY)) d.load(p.getPersistentData().m_128469_(KEY));
            return d;
        });
    }

    private static void save(Player player) { player.getPersistentData().m_128365_(KEY, data(player).save()); }

    public static Optional<TitleData> getData(Player player) { return Optional.of(data(player)); }

    public static boolean holds(Player player, Title title) {
        if (title == null) return false;
        if (data(player).getGranted().contains(title.getId())) return true;
        return player instanceof ServerPlayer sp && title.getCondition().test(sp);
    }

    public static Collection<ResourceLocation> held(Player player) {
        List<ResourceLocation> out = new ArrayList<>();
        for (Title t : all()) if (holds(player, t)) out.add(t.getId());
        return out;
    }

    public static boolean grant(Player player, ResourceLocation id) {
        if (get(id) == null || !data(player).getGranted().add(id)) return false;
        save(player);
        return true;
    }

    public static boolean revoke(Player player, ResourceLocation id) {
        if (!data(player).getGranted().remove(id)) return false;
        save(player);
        return true;
    }

    /** Wears a held title; null takes it off. */
    public static boolean wear(Player player, @Nullable ResourceLocation id) {
        if (id != null && !holds(player, get(id))) return false;
        data(player).setWorn(id);
        save(player);
        return true;
    }

    /** The chosen title while it is held. */
    public static Optional<Title> getWorn(Player player) {
        ResourceLocation id = data(player).getWorn();
        Title t = id == null ? null : get(id);
        return t != null && holds(player, t) ? Optional.of(t) : Optional.empty();
    }

    /** Called when a trade level moves; the worn title follows by itself, so only the saved copy is refreshed. */
    public static void levelChanged(Player player) { save(player); }

    /** Adds the worn title after the player's name in the tab list. */
    public static void tabName(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();
        Optional<Title> worn = getWorn(player);
        if (worn.isEmpty()) return;
        Component base = event.getDisplayName() != null ? event.getDisplayName() : player.m_5446_();
        MutableComponent shown = Component.m_237119_().m_7220_(base).m_130946_(" ").m_7220_(worn.get().getName());
        event.setDisplayName(shown);
    }
}
