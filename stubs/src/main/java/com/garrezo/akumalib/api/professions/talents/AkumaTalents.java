// Replacement for akumalib's AkumaTalents, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionData;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/** Talent points (one per five levels) and the nodes taken, per player and profession. */
public class AkumaTalents {
    private AkumaTalents() {}

    private static Set<String> takenSet(Player player, Profession profession) {
        return AkumaProfessions.data(player).getTalents(profession.getId());
    }

    public static double total(Player player, Profession profession, String bonus) {
        TalentWeb web = TalentWebs.get(profession.getId());
        if (web == null) return 0;
        double sum = 0;
        for (String id : takenSet(player, profession)) {
            TalentNode node = web.nodes().get(id);
            if (node != null && node.bonus().equals(bonus)) sum += node.value();
        }
        return sum;
    }

    public static boolean has(Player player, Profession profession, String bonus) {
        TalentWeb web = TalentWebs.get(profession.getId());
        if (web == null) return false;
        for (String id : takenSet(player, profession)) {
            TalentNode node = web.nodes().get(id);
            if (node != null && node.bonus().equals(bonus)) return true;
        }
        return false;
    }

    public static int pointsLeft(Player player, Profession profession) {
        return Math.max(0, AkumaProfessions.getLevel(player, profession) / 5 - takenSet(player, profession).size());
    }

    public static Collection<String> taken(Player player, Profession profession) { return List.copyOf(takenSet(player, profession)); }

    public static boolean take(Player player, Profession profession, String nodeId) {
        TalentWeb web = TalentWebs.get(profession.getId());
        if (web == null || !web.nodes().containsKey(nodeId)) return false;
        Set<String> taken = takenSet(player, profession);
        if (taken.contains(nodeId) || pointsLeft(player, profession) <= 0) return false;
        boolean reachable = web.starts().contains(nodeId) || taken.stream().anyMatch(t -> web.linked(t, nodeId));
        if (!reachable) return false;
        taken.add(nodeId);
        AkumaProfessions.changed(player);
        MinecraftForge.EVENT_BUS.post(new TalentEvent.Taken(player, profession, nodeId));
        return true;
    }

    /** Grants the legacy nodes owed at each trade's level, once, to a player who met the web with levels. */
    public static void settle(Player player) {
        ProfessionData data = AkumaProfessions.data(player);
        boolean any = false;
        for (Profession profession : AkumaProfessionRegistry.all()) {
            TalentWeb web = TalentWebs.get(profession.getId());
            if (web == null || data.isSettled(profession.getId())) continue;
            Set<String> owed = web.legacyFor(AkumaProfessions.getLevel(player, profession));
            if (owed.isEmpty()) continue;
            data.getTalents(profession.getId()).addAll(owed);
            data.setSettled(profession.getId());
            any = true;
        }
        if (any) {
            AkumaProfessions.changed(player);
            for (Profession profession : AkumaProfessionRegistry.all())
                if (data.isSettled(profession.getId())) MinecraftForge.EVENT_BUS.post(new TalentEvent.Taken(player, profession, ""));
        }
    }

    public static boolean reset(Player player, Profession profession) {
        Set<String> taken = takenSet(player, profession);
        if (taken.isEmpty()) return false;
        taken.clear();
        AkumaProfessions.changed(player);
        MinecraftForge.EVENT_BUS.post(new TalentEvent.Reset(player, profession));
        return true;
    }
}
