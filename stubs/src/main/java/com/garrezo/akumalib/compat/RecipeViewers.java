// Replacement for akumalib's RecipeViewers, written from this mod's calls.
package com.garrezo.akumalib.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Information pages for recipe viewers: kept here for whichever viewer asks (none is present). */
public class RecipeViewers {
    public record Note(Supplier<List<ItemStack>> items, Component title, List<Component> lines) {}
    private static final List<Note> NOTES = new CopyOnWriteArrayList<>();

    private RecipeViewers() {}

    public static void note(Supplier<List<ItemStack>> items, Component title, Component... lines) {
        NOTES.add(new Note(items, title, List.of(lines)));
    }

    public static List<Note> notes() { return List.copyOf(NOTES); }
}
