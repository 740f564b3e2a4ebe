// Replacement for akumalib's TalentEvent, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import com.garrezo.akumalib.api.professions.Profession;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Posted on the Forge bus when talents change. */
public class TalentEvent extends PlayerEvent {
    private final Profession profession;

    public TalentEvent(Player player, Profession profession) { super(player); this.profession = profession; }

    public Profession getProfession() { return profession; }

    public static class Taken extends TalentEvent {
        private final String node;
        public Taken(Player player, Profession profession, String node) { super(player, profession); this.node = node; }
        public String getNode() { return node; }
    }

    public static class Reset extends TalentEvent {
        public Reset(Player player, Profession profession) { super(player, profession); }
    }
}
