/*
 * Holds one given-name pool per village look and gender and draws names from it, preferring names
 * not yet taken. It also gathers the grown, named townspeople of a known village from the
 * known-village record. Both the signer and the keepers line are built from that same UUID-sorted
 * list. Because that order is stable, the same village, day and index keep giving the same signer
 * while the residents stay the same.
 */
package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * Given names for villagers, one pool per village look and gender, and helpers that name the townspeople of a
 * known village.
 */
public final class PeopleNames {

    /**
     * No instances; every member is static.
     */
    private PeopleNames() {}

    /**
     * How far around a villager his neighbours' given names are avoided.
     */
    public static final double ABOUT = 160;

    /**
     * Rows are picked by VillageLook ordinal, so their order must follow the order of
     * VillageLook's constants, and a look past the last row would index out of bounds.
     */
    private static final String[][] MEN = {
            {"Marlo", "Bertin", "Colm", "Dorian", "Edric", "Fabel", "Garrin", "Hobb", "Ivo", "Jorren", "Kester", "Lunde",
             "Merrick", "Nolan", "Osric", "Perrin", "Quill", "Rudd", "Soren", "Tobin", "Ulric", "Wendel", "Yorick",
             "Anselm", "Aldous", "Barnaby", "Cedric", "Dunstan", "Emmet", "Fergus", "Godwin", "Hamlin", "Jasper", "Lorcan",
             "Milo", "Piers"},
            {"Tesem", "Rashid", "Hakim", "Jabari", "Kamal", "Nadir", "Omar", "Qasim", "Samir", "Tariq", "Zahir", "Idris",
             "Faris", "Basim", "Anwar", "Djehan", "Halim", "Karim", "Munir", "Nabil", "Rafiq", "Sabir", "Wasim", "Yusuf",
             "Amin", "Bilal", "Dawud", "Ehsan", "Fadil", "Ghazi", "Hamid", "Jalal", "Khalil", "Latif", "Mahir", "Nasir"},
            {"Aksel", "Bjarni", "Dag", "Eino", "Fredrik", "Gustav", "Henrik", "Ilmar", "Jorgen", "Kalle", "Lars", "Mikkel",
             "Nils", "Olav", "Pekka", "Rasmus", "Sven", "Toivo", "Ulf", "Viggo", "Anders", "Birger", "Emil", "Halvar",
             "Arne", "Bo", "Eskil", "Folke", "Gorm", "Holger", "Jens", "Knut", "Ludvig", "Magnus", "Oskar", "Stig"},
            {"Abayo", "Bakari", "Chidi", "Dume", "Ekon", "Faraji", "Gathii", "Haji", "Imari", "Jelani", "Kofi", "Lekan",
             "Mosi", "Nuru", "Obi", "Paki", "Rudo", "Sefu", "Tau", "Udo", "Wekesa", "Zuberi", "Kwame", "Tendai", "Ade",
             "Baako", "Chike", "Dakarai", "Enzi", "Femi", "Gyasi", "Hamisi", "Idowu", "Jabali", "Kato", "Lwazi"},
            {"Arvid", "Bodvar", "Einar", "Finn", "Grim", "Hakon", "Ivar", "Ketil", "Leif", "Njal", "Orm", "Ragnar", "Sigurd",
             "Thorkel", "Ulfar", "Vidar", "Yngvar", "Asmund", "Bjorn", "Eirik", "Gunnar", "Hrolf", "Skuli", "Torsten",
             "Agnar", "Bersi", "Egil", "Floki", "Geir", "Halfdan", "Ingvar", "Jokul", "Kari", "Ljot", "Odd", "Runolf"}
    };

    /**
     * Same row order as MEN, read by the same ordinal.
     */
    private static final String[][] WOMEN = {
            {"Sena", "Adela", "Brisa", "Corinne", "Delphi", "Elsie", "Fenna", "Greta", "Hilde", "Isolde", "Jessa", "Katrin",
             "Liese", "Mirabel", "Nella", "Odette", "Petra", "Rosalind", "Sabine", "Tilda", "Una", "Vesna", "Wilma", "Ysolde",
             "Agnes", "Blythe", "Clara", "Dorothea", "Edith", "Flora", "Gwen", "Hazel", "Ivy", "Lottie", "Maeve", "Nell"},
            {"Amira", "Basma", "Dalila", "Farah", "Ghada", "Hana", "Inaya", "Jamila", "Karima", "Layla", "Malika", "Nadia",
             "Rania", "Safiya", "Tahira", "Yasmin", "Zahra", "Samira", "Nour", "Lina", "Dunya", "Aziza", "Salma", "Mariam",
             "Ayla", "Bushra", "Dina", "Fatin", "Habiba", "Iman", "Jana", "Kamila", "Lubna", "Maha", "Najla", "Rima"},
            {"Aino", "Birgit", "Dagny", "Elin", "Frida", "Gunhild", "Hanne", "Ingrid", "Johanna", "Kaisa", "Liv", "Maren",
             "Nora", "Olga", "Pernille", "Ragna", "Signe", "Tove", "Ulla", "Vilja", "Astrid", "Britta", "Eira", "Solveig",
             "Agda", "Bodil", "Ebba", "Gro", "Hedda", "Inga", "Karin", "Linnea", "Malin", "Runa", "Svea", "Thyra"},
            {"Abeni", "Binta", "Chiku", "Dalia", "Eshe", "Folami", "Gimbya", "Hasina", "Imani", "Jendayi", "Kesi", "Lindiwe",
             "Makena", "Nia", "Oni", "Penda", "Rehema", "Sanaa", "Thandi", "Uzuri", "Wanjiru", "Zola", "Amara", "Kioni",
             "Adia", "Bahati", "Chipo", "Dayo", "Efia", "Fayola", "Hadiya", "Ife", "Jamala", "Kamaria", "Lerato", "Marjani"},
            {"Alfhild", "Bera", "Dalla", "Edda", "Freydis", "Gudrun", "Helga", "Ingunn", "Jorunn", "Kolfinna", "Lofn",
             "Magnhild", "Oddny", "Ragnhild", "Sigrid", "Thora", "Unn", "Vigdis", "Yrsa", "Asa", "Brynja", "Eydis", "Hervor",
             "Svanhild", "Aslaug", "Borghild", "Disa", "Eir", "Gyda", "Halla", "Idunn", "Jofrid", "Katla", "Ljufa", "Nanna",
             "Signy"}
    };

    public static List<String> of(VillageLook land, boolean women) {
        // The pool comes back as an unmodifiable list, so adding or removing through it throws.
        return List.of((women ? WOMEN : MEN)[land.ordinal()]);
    }

    public static String draw(VillageLook land, boolean woman, RandomSource random, Set<String> taken) {
        List<String> all = of(land, woman);
        // Taken names are removed from a copy, so the pool itself is never changed.
        List<String> free = new ArrayList<>(all);
        free.removeAll(taken);
        // If every name in the row is already taken, the whole pool is used again, so a name is
        // always returned even though it may repeat.
        List<String> from = free.isEmpty() ? all : free;
        // Picks a uniform index in 0..size-1 from the given random source.
        return from.get(random.m_188503_(from.size()));
    }

    /**
     * The grown, named townspeople in and just around a known village, sorted by UUID so the order is stable.
     */
    static List<CivilianEntity> people(ServerLevel level, long village) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        BoundingBox box = there == null ? null : there.box();
        // Each missing link gives an empty list rather than null: no known-villages data for this
        // level, no record for the id, or no box.
        if (box == null) return List.of();

        // The village box is widened by 4 blocks on each horizontal side and 12 vertically to
        // catch people standing just outside it. Children and anyone whose given name is empty are
        // dropped.
        List<CivilianEntity> people = new ArrayList<>(level.m_6443_(CivilianEntity.class,
                AABB.m_82321_(box).m_82377_(4.0, 12.0, 4.0), one -> !one.m_6162_() && !one.given().isEmpty()));
        // UUID order makes the list the same on each call for the same residents, and both
        // signer's index and the keepers order depend on this.
        people.sort(Comparator.comparing(Entity::m_20148_));
        return people;
    }

    // A townsperson picked by hashing the day and index, so the same pair always gives the same name. Guards are
    // left out.
    public static Component signer(ServerLevel level, long village, long day, int index) {
        // Guards are removed after sorting, so the index still counts over a stable order.
        List<CivilianEntity> people = people(level, village).stream().filter(one -> !one.isGuard()).toList();
        // With no eligible townsperson the result is an empty component, not null.
        if (people.isEmpty()) return Component.m_237119_();

        // The day is scaled by 31 and the index is added. The long is then folded to an int and
        // multiplied by a fixed constant. The product may wrap negative, but floorMod still lands
        // in 0..size-1, so with five people any value gives 0 to 4. A change in the number of
        // non-guards can change who is picked.
        return people.get(Math.floorMod(Long.hashCode(day * 31 + index) * 0x9E3779B9, people.size())).m_7755_();
    }

    /** Names up to three keepers of the village together with the building each one keeps. */
    public static Component keepers(ServerLevel level, KnownVillages.Village village, VillageLook land) {
        // Holds pairs in order: a keeper's given name, then the value land gives for the building
        // he keeps.
        List<Object> said = new ArrayList<>();
        for (CivilianEntity one : people(level, village.id())) {
            // A townsperson with more than one role counts once, checked as innkeeper first, then
            // storekeeper, then clerk.
            VillagePiece keeps = one.isInnkeeper() ? VillagePiece.INN
                    : one.isStorekeeper() ? VillagePiece.WAREHOUSE
                    : one.isClerk() ? VillagePiece.MARKET_HALL : null;
            // Six entries mean three keepers, so any later keepers in UUID order are skipped.
            if (keeps == null || said.size() >= 6) continue;

            said.add(one.given());
            said.add(land.own(keeps));
        }
        // The key ends in the number of keepers, so one innkeeper and one clerk give four
        // arguments and the key ending in .2. With no keepers the result is an empty component.
        return said.isEmpty() ? Component.m_237119_()
                : Component.m_237110_("inocruise.town_hall.village.keepers." + (said.size() / 2), said.toArray());
    }
}
