package com.garrezo.inocruise.village;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved record of each village's hall and who occupies it.
 */
public final class VillageHalls extends SavedData {

    /**
     * Key of the saved data; changing it leaves earlier records unread.
     */
    private static final String NAME = "inocruise_village_halls";

    /** Who occupies a village's hall. */
    public enum Presence {
        NOBODY,
        MARINE_POST,
        MARINE_BASE,
        PIRATE_DEN,
        PIRATE_SHIP,
        REV_CAMP;

        public boolean marines() {
            return this == MARINE_POST || this == MARINE_BASE;
        }

        public boolean pirates() {
            return this == PIRATE_DEN || this == PIRATE_SHIP;
        }

        public boolean occupied() {
            return this != NOBODY;
        }

        /** Whether a revolutionary camp occupies the hall. */
        public boolean revolutionaries() {
            return this == REV_CAMP;
        }

        /** The occupying side's name, or null when nobody occupies the hall. */
        @Nullable
        public String side() {
            return marines() ? "marine" : pirates() ? "pirate"
                    : revolutionaries() ? "revolutionary" : null;
        }

        /** The id naming the occupying side's fighters, or null when nobody occupies the hall. */
        @Nullable
        public String fighters() {
            // Null for NOBODY, like side(); callers must handle it.
            return marines() ? "mineminenomi:marine" : pirates() ? "mineminenomi:pirate"
                    : revolutionaries() ? "inocruise:revolutionary" : null;
        }

        /** The name of the side's friends, for marines and revolutionaries only. */
        @Nullable
        public String friends() {
            // Also null for pirate presences, not only for NOBODY.
            return marines() ? "marines" : revolutionaries() ? "revolutionaries" : null;
        }
    }

    /**
     * @param mast the hall's mast position
     * @param way  the direction from the mast to the first position
     */
    public record Hall(long village, BlockPos mast, Direction way, Presence presence,
                       @Nullable BlockPos denMast, @Nullable Direction denWay) {

        /** A hall with no den. */
        public Hall(long village, BlockPos mast, Direction way, Presence presence) {
            this(village, mast, way, presence, null, null);
        }

        public BlockPos first() {
            return mast.m_121945_(way);
        }
    }

    /**
     * Insertion order fixes the save order and all(); re-noting a village keeps its first place.
     */
    private final Map<Long, Hall> halls = new LinkedHashMap<>();

    public static VillageHalls of(ServerLevel level) {
        // Creates an empty record when none exists; peek never does.
        return level.m_8895_().m_164861_(VillageHalls::load, VillageHalls::new, NAME);
    }

    /** The saved halls, or null if none were saved in this world. */
    @Nullable
    public static VillageHalls peek(ServerLevel level) {
        return level.m_8895_().m_164858_(VillageHalls::load, NAME);
    }

    /** Records a village's hall; false if nothing changed. */
    public boolean note(long village, BlockPos mast, Direction way, Presence presence) {
        return note(village, mast, way, presence, null, null);
    }

    /** Records a village's hall with its den; false if nothing changed. */
    public boolean note(long village, BlockPos mast, Direction way, Presence presence,
                        @Nullable BlockPos denMast, @Nullable Direction denWay) {
        // A den is kept only when both denMast and denWay are given; if either is null, both are
        // stored as null.
        Hall hall = new Hall(village, mast.m_7949_(), way, presence,
                denMast != null && denWay != null ? denMast.m_7949_() : null,
                denMast == null ? null : denWay);
        // Record equality compares every field, so re-noting an identical hall returns false and
        // marks nothing dirty.
        if (hall.equals(halls.get(village))) return false;
        halls.put(village, hall);
        // Marks the data dirty so the change gets saved.
        m_77762_();
        return true;
    }

    /** The hall noted for a village, or null. */
    @Nullable
    public Hall get(long village) {
        return halls.get(village);
    }

    /**
     * Whether the overworld's record holds an occupied hall for the village,
     * without creating the record.
     */
    public static boolean occupied(ServerLevel level, long village) {
        // Always reads the overworld's record, whatever level is passed in.
        VillageHalls halls = peek(level.m_7654_().m_129783_());
        Hall hall = halls == null ? null : halls.get(village);
        return hall != null && hall.presence().occupied();
    }

    /** Whether any noted hall is occupied. */
    public boolean anyOccupied() {
        for (Hall hall : halls.values()) {
            if (hall.presence().occupied()) return true;
        }
        return false;
    }

    public Collection<Hall> all() {
        // Callers get a snapshot, so later note or forget calls do not change it.
        return List.copyOf(halls.values());
    }

    public boolean forget(long village) {
        if (halls.remove(village) == null) return false;
        m_77762_();
        return true;
    }

    /** Who occupies a village: any pool-built piece decides at once, else the last special building found. */
    public static Presence presence(StructureStart start) {
        Presence found = Presence.NOBODY;
        // The first pool-built piece returns at once: PirateShipPiece gives PIRATE_SHIP, any other
        // gives MARINE_BASE, overriding buildings seen before it.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof PoolElementStructurePiece) {
                return piece instanceof PirateShipPiece ? Presence.PIRATE_SHIP : Presence.MARINE_BASE;
            }
            // Pieces other than VillageBuildingPiece give null and match no case, leaving found as
            // it is.
            VillagePiece building = piece instanceof VillageBuildingPiece one ? VillagePiece.of(one.templateId()) : null;
            if (building == VillagePiece.MARINE_POST) {
                found = Presence.MARINE_POST;
            } else if (building == VillagePiece.PIRATE_DEN) {
                found = Presence.PIRATE_DEN;
            } else if (building == VillagePiece.REV_CAMP) {
                found = Presence.REV_CAMP;
            }
        }
        return found;
    }

    /** The pirate den in this start, if one exists. */
    @Nullable
    public static VillageBuildingPiece den(StructureStart start) {
        return building(start, VillagePiece.PIRATE_DEN);
    }

    /** The revolutionary camp in this start, if one exists. */
    @Nullable
    public static VillageBuildingPiece camp(StructureStart start) {
        return building(start, VillagePiece.REV_CAMP);
    }

    /** A building of this kind in the start, if one exists. */
    @Nullable
    private static VillageBuildingPiece building(StructureStart start, VillagePiece wanted) {
        for (StructurePiece piece : start.m_73602_()) {
            // Returns the first match in piece order.
            if (piece instanceof VillageBuildingPiece building && VillagePiece.of(building.templateId()) == wanted) {
                return building;
            }
        }
        return null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Hall hall : halls.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Village", hall.village());
            entry.m_128365_("Mast", NbtUtils.m_129224_(hall.mast()));
            entry.m_128359_("Way", hall.way().m_122433_());
            entry.m_128359_("Presence", hall.presence().name());
            // Den keys are written only as a pair; load relies on DenMast being present to read
            // DenWay.
            if (hall.denMast() != null && hall.denWay() != null) {
                entry.m_128365_("DenMast", NbtUtils.m_129224_(hall.denMast()));
                entry.m_128359_("DenWay", hall.denWay().m_122433_());
            }
            list.add(entry);
        }
        tag.m_128365_("Halls", list);
        return tag;
    }

    public static VillageHalls load(CompoundTag tag) {
        VillageHalls halls = new VillageHalls();
        // 10 is the NBT compound type, so entries of any other type are left out.
        ListTag list = tag.m_128437_("Halls", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Direction way = Direction.m_122402_(entry.m_128461_("Way"));
            Presence presence;
            // An unknown presence name loads as NOBODY instead of failing the whole record.
            try {
                presence = Presence.valueOf(entry.m_128461_("Presence"));
            } catch (IllegalArgumentException unknown) {
                presence = Presence.NOBODY;
            }
            // Entries whose way is missing or fails the axis check are dropped entirely, whatever
            // their presence.
            if (way == null || !way.m_122434_().m_122479_()) continue;
            long village = entry.m_128454_("Village");
            // a den is kept only when it has a horizontal way
            Direction denWay = entry.m_128441_("DenMast") ? Direction.m_122402_(entry.m_128461_("DenWay")) : null;
            boolean den = denWay != null && denWay.m_122434_().m_122479_();
            // A village listed twice keeps its last entry.
            halls.halls.put(village, new Hall(village, NbtUtils.m_129239_(entry.m_128469_("Mast")), way, presence,
                    den ? NbtUtils.m_129239_(entry.m_128469_("DenMast")) : null,
                    den ? denWay : null));
        }
        return halls;
    }
}
