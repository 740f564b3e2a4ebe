package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;

/**
 * <p>Les <b>places nommées</b> d'un village, extraites d'un {@link VillagePlan} : où vont les habitants,
 * où ils travaillent. Dérivé de la géométrie des pièces et reporté en coordonnées monde.
 *
 * <p>Record <b>immuable</b>, sauvegardable en NBT.
 */
public record VillagePlaces(@Nullable BlockPos square,
                            @Nullable BlockPos tavern,
                            @Nullable BlockPos pier,
                            @Nullable BlockPos mill,
                            List<BlockPos> workshops,
                            @Nullable VillageSize size,
                            List<Gate> gates) {

    /** Une porte du village : son centre (au sol, dans la brèche), et le sens <b>vers l'extérieur</b>. */
    public record Gate(BlockPos at, Direction out) {}

    /** Sans taille ni portes. */
    public VillagePlaces(@Nullable BlockPos square, @Nullable BlockPos tavern, @Nullable BlockPos pier,
                         @Nullable BlockPos mill, List<BlockPos> workshops) {
        // No size is null and no gates is an empty list, never null.
        this(square, tavern, pier, mill, workshops, null, List.of());
    }

    /** Sans portes. */
    public VillagePlaces(@Nullable BlockPos square, @Nullable BlockPos tavern, @Nullable BlockPos pier,
                         @Nullable BlockPos mill, List<BlockPos> workshops, @Nullable VillageSize size) {
        this(square, tavern, pier, mill, workshops, size, List.of());
    }

    /** Aucun lieu commun (village sans places). */
    public static final VillagePlaces NONE = new VillagePlaces(null, null, null, null, List.of());

    // Point de l'étal sur le quai, relatif à l'origine de la pièce du port.
    public static final int PIER_X = 6;
    public static final int PIER_Z = 12;

    /** Construit les places d'un plan — en reportant l'offset de <i>chaque</i> pièce (les places vivent à des
     *  altitudes différentes selon le terrain). */
    public static VillagePlaces of(VillagePlan plan) {
        BlockPos square = null, tavern = null, pier = null, mill = null;
        List<BlockPos> workshops = new ArrayList<>();
        // If a plan holds the same single place twice, the last building wins. Every trade
        // building adds one more workshop.
        for (VillagePlan.Building b : plan.buildings) {
            VillagePiece piece = b.piece();
            // The square's X and Z come from the plan itself, not from the piece. Only its height
            // comes from the building, one above its level, like at().
            if (piece == VillagePiece.MARKET_SQUARE) square = new BlockPos(plan.squareX, b.level() + 1, plan.squareZ);
            else if (piece == VillagePiece.TAVERN) tavern = at(b, 7, 12);
            else if (piece == VillagePiece.PORT) pier = at(b, PIER_X, PIER_Z);
            else if (piece == VillagePiece.WINDMILL) mill = at(b, 12, 12);
            else if (VillagePiece.TRADES.contains(piece)) workshops.add(at(b, 6, 10));
        }
        List<Gate> gates = new ArrayList<>();
        for (VillageWall.Gate g : plan.gates) gates.add(new Gate(g.middle(), g.out()));
        // The list copies keep the record's lists unchangeable after it is built.
        return new VillagePlaces(square, tavern, pier, mill, List.copyOf(workshops), plan.frame.size(), List.copyOf(gates));
    }

    /** Le point (fx,fz) de la pièce {@code b}, en coordonnées monde, au niveau du sol. */
    private static BlockPos at(VillagePlan.Building b, int fx, int fz) {
        // p[0] and p[1] are the world X and Z of the piece point. Y is set one above the building
        // level, at ground height.
        int[] p = b.cell(fx, fz);
        return new BlockPos(p[0], b.level() + 1, p[1]);
    }

    /** <b>Où travailler</b> : le quai pour le pêcheur, le moulin pour le paysan — et pour l'artisan,
     *  l'échoppe-atelier où il <b>habite</b> s'il en a une, sinon une échoppe du village tirée selon
     *  {@code rng}. {@code null} sans lieu. */
    @Nullable
    public BlockPos workFor(CivilianEntity.Look look, BlockPos home, boolean livesInWorkshop, RandomSource rng) {
        return switch (look) {
            case FISHERMAN -> pier;
            case FARMER -> mill;
            // An artisan who lives in his workshop always gets his home, so rng is drawn from only
            // when he doesn't and the list is not empty.
            case CRAFTSMAN -> livesInWorkshop ? home
                    : workshops.isEmpty() ? null : workshops.get(rng.m_188503_(workshops.size()));
            default -> null;
        };
    }

    // --- Persistance -----------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        put(tag, "Square", square);
        put(tag, "Tavern", tavern);
        put(tag, "Pier", pier);
        put(tag, "Mill", mill);
        ListTag list = new ListTag();
        for (BlockPos w : workshops) list.add(NbtUtils.m_129224_(w));
        tag.m_128365_("Workshops", list);
        // Size and Gates are written only when present, and the place keys only when not null.
        // load rebuilds null or empty values from the missing keys.
        if (size != null) tag.m_128359_("Size", size.key);
        if (!gates.isEmpty()) tag.m_128365_("Gates", saveGates(gates));
        return tag;
    }

    public static VillagePlaces load(CompoundTag tag) {
        List<BlockPos> workshops = new ArrayList<>();
        // 10 is the NBT compound tag type, so only compound entries are read as workshop
        // positions.
        ListTag list = tag.m_128437_("Workshops", 10);
        for (int i = 0; i < list.size(); i++) workshops.add(NbtUtils.m_129239_(list.m_128728_(i)));
        return new VillagePlaces(get(tag, "Square"), get(tag, "Tavern"), get(tag, "Pier"), get(tag, "Mill"),
                List.copyOf(workshops), VillageSize.of(tag.m_128461_("Size")), loadGates(tag.m_128437_("Gates", 10)));
    }

    public static ListTag saveGates(List<Gate> gates) {
        ListTag list = new ListTag();
        for (Gate gate : gates) {
            CompoundTag one = NbtUtils.m_129224_(gate.at());
            // The direction is stored as a byte from its index. loadGates reads it back with
            // Direction.m_122407_, so both sides must change together.
            one.m_128344_("Out", (byte) gate.out().m_122416_());
            list.add(one);
        }
        return list;
    }

    public static List<Gate> loadGates(ListTag list) {
        List<Gate> gates = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            gates.add(new Gate(NbtUtils.m_129239_(one), Direction.m_122407_(one.m_128445_("Out"))));
        }
        return List.copyOf(gates);
    }

    private static void put(CompoundTag tag, String key, @Nullable BlockPos pos) {
        if (pos != null) tag.m_128365_(key, NbtUtils.m_129224_(pos));
    }
    @Nullable
    private static BlockPos get(CompoundTag tag, String key) {
        return tag.m_128441_(key) ? NbtUtils.m_129239_(tag.m_128469_(key)) : null;
    }
}
