// Replacement for akumalib's ProfessionXpEvent, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Posted on the Forge bus before XP is paid; listeners rescale the amount. */
public class ProfessionXpEvent extends PlayerEvent {
    private final Profession profession;
    private long amount;

    public ProfessionXpEvent(Player player, Profession profession, long amount) {
        super(player);
        this.profession = profession;
        this.amount = amount;
    }

    public Profession getProfession() { return profession; }
    public long getAmount() { return amount; }
    public void setAmount(long amount) { this.amount = amount; }
}
