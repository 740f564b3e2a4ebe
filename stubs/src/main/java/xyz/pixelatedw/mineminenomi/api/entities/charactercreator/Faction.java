// Stand-in for mineminenomi's Faction: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.entities.charactercreator;

import java.awt.Color;
import net.minecraft.resources.ResourceLocation;

/** A side one may belong to; those in the character book come in their book order. */
public class Faction {
    private final ResourceLocation id;
    private final boolean inBook;
    private final int bookOrder;
    private final Color flagBackgroundColor;

    public Faction(ResourceLocation id, boolean inBook, int bookOrder, int flagBackgroundArgb) {
        this.id = id;
        this.inBook = inBook;
        this.bookOrder = bookOrder;
        this.flagBackgroundColor = new Color(flagBackgroundArgb, true);
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public boolean isInBook() {
        return this.inBook;
    }

    public int getBookOrder() {
        return this.bookOrder;
    }

    public Color getFlagBackgroundColor() {
        return this.flagBackgroundColor;
    }

    @Override
    public String toString() {
        return String.valueOf(this.id);
    }
}
