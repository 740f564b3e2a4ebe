package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * The names a keeper may carry, one pool per faction present in the village.
 */
public final class KeeperNames {

    private static final String[] MARINES = {
        "Dorn", "Halsey", "Brannock", "Weller", "Tolliver", "Quade", "Rooke", "Stroud",
        "Varley", "Ansel", "Corwin", "Draper", "Elgin", "Fenwick", "Garrow", "Holt",
        "Jarvis", "Kessler", "Lind", "Mercer", "Norwood", "Oakes", "Prew", "Radley",
        "Sheridan", "Thorne", "Upton", "Voss", "Wardell", "Yates"
    };

    private static final String[] PIRATES = {
        "Barlo", "Crane", "Dredge", "Flint", "Gorse", "Hask", "Jory", "Kelp",
        "Lasher", "Marrow", "Nix", "Orlo", "Pike", "Quint", "Reeve", "Scully",
        "Tarn", "Ulmo", "Vance", "Wren", "Yarrow", "Zeb", "Bosco", "Calder",
        "Dax", "Fisk", "Grubb", "Hawke", "Ingo", "Jax"
    };

    private static final String[] REVOLUTIONARIES = {
        "Alder", "Bruno", "Cato", "Dario", "Elio", "Fabian", "Gaspar", "Hugo",
        "Ilya", "Jonas", "Kasimir", "Leon", "Matteo", "Nico", "Oriel", "Pavel",
        "Quentin", "Rafael", "Silas", "Teodor", "Urban", "Valen", "Willem", "Xander",
        "Yann", "Zeno", "Anya", "Bianca", "Celia", "Darya"
    };

    private KeeperNames() {
    }

    public static List<String> of(VillageHalls.Presence presence) {
        // Revolutionaries take precedence over pirates. Marines are the pool only when neither is
        // present.
        return List.of(presence.revolutionaries() ? REVOLUTIONARIES
                : presence.pirates() ? PIRATES
                : MARINES);
    }

    /**
     * A random name not yet in {@code taken}, if one is left; otherwise any name from the pool.
     */
    public static String draw(VillageHalls.Presence presence, RandomSource random, Set<String> taken) {
        List<String> all = of(presence);
        // List.of gives a list that cannot be changed, so the names are copied before the used
        // ones are taken out.
        List<String> free = new ArrayList<>(all);

        // Taken names from other pools have no effect here.
        free.removeAll(taken);

        // Once every name is taken, names are reused
        List<String> from = free.isEmpty() ? all : free;

        return from.get(random.m_188503_(from.size()));
    }
}
