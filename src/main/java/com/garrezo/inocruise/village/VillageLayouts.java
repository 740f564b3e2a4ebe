/*
 * Holds six hand-placed village plans as static Frame constants, built once at class load. Each is
 * made from a VillageSize, the frame's two leading numbers, three further integers, a list of
 * Fixed pieces, two Plot lists, Lane strips, a MarineBase with its access lane, a PirateShip or
 * null, Camps and a Wall. The lists come from List.of, so they cannot be modified and may not hold
 * null entries. Inland plans pass null for the PirateShip and -1 where coastal plans pass a
 * positive integer, so anything reading a Frame meets both forms.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.village.VillageLayout.Camp;
import com.garrezo.inocruise.village.VillageLayout.Corner;
import com.garrezo.inocruise.village.VillageLayout.Fixed;
import com.garrezo.inocruise.village.VillageLayout.Frame;
import com.garrezo.inocruise.village.VillageLayout.Lane;
import com.garrezo.inocruise.village.VillageLayout.MarineBase;
import com.garrezo.inocruise.village.VillageLayout.PirateShip;
import com.garrezo.inocruise.village.VillageLayout.Plot;
import com.garrezo.inocruise.village.VillageLayout.Wall;

import java.util.List;

/**
 * The hand-designed village and town plans, coastal and inland, each given as
 * a {@link VillageLayout.Frame}.
 */
public final class VillageLayouts {

    /**
     * LEAST_TRADES (4) and MOST_TRADES (6) are constant variables under Java's rules, so other
     * classes compile their values in directly; after changing either one, recompile every class
     * that reads it.
     */
    public static final int LEAST_TRADES = 4;
    public static final int MOST_TRADES = 6;

    /**
     * The private constructor, together with the final class, blocks instantiation and
     * subclassing. All use goes through the static fields, which the JVM initialises once, in
     * declaration order, when the class is first used.
     */
    private VillageLayouts() {}

    /** Coastal village: market square, tavern, port, shipyard, stilt house
     *  and town hall. */
    public static final Frame COASTAL = new Frame(
        VillageSize.VILLAGE, 106, 84,
        60, 53, 42,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 38, 22),
            new Fixed(VillagePiece.TAVERN,        0, 40,  5),
            new Fixed(VillagePiece.PORT,          0, 34, 52),
            new Fixed(VillagePiece.SHIPYARD,      0,  2, 46),
            new Fixed(VillagePiece.STILT_HOUSE,   0, 66, 55),
            new Fixed(VillagePiece.TOWN_HALL,     1, 60, 22)),
        List.of(
            new Plot(1, 64, 40), new Plot(3, 21, 24),
            new Plot(0, 92,  6), new Plot(3, 21, 38),
            new Plot(0, 60,  6), new Plot(0, 22,  4)),
        List.of(
            new Plot(0, 4, 4), new Plot(0, 75, 6),
            new Plot(1, 86, 24), new Plot(1, 86, 42),
            new Plot(3, 4, 22)),
        List.of(
            new Lane(36,20,58,21), new Lane(36,41,58,42), new Lane(36,20,37,42),
            new Lane(57,20,58,42), new Lane(46,43,48,51),
            new Lane(59,20,103,21), new Lane(8,20,35,21), new Lane(83,22,84,54),
            new Lane(71,53,82,54), new Lane(18,22,19,45), new Lane(9,44,17,45),
            new Lane(57,43,58,46), new Lane(36,43,37,46)),
        new MarineBase(18, -46, new Lane(36, -7, 38, 19)),
        new PirateShip(19, 81),
        List.of(new Camp(3, -47, 12), new Camp(1, 136, 12), new Camp(0, 42, -48)),
        Wall.NONE);

    /** Inland hamlet: square, tavern, windmill and town hall. */
    public static final Frame INLAND = new Frame(
        VillageSize.VILLAGE, 100, 86, -1,
        50, 43,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 40, 32),
            new Fixed(VillagePiece.TAVERN,        0, 42, 15),
            new Fixed(VillagePiece.WINDMILL,      0, 70,  4),
            new Fixed(VillagePiece.TOWN_HALL,     2, 40, 54)),
        List.of(
            new Plot(3, 25, 32), new Plot(3, 25, 47),
            new Plot(1, 63, 32), new Plot(1, 63, 47),
            new Plot(0, 24, 12), new Plot(1, 84, 67)),
        List.of(
            new Plot(0, 6, 8), new Plot(2, 22, 64), new Plot(2, 62, 64),
            new Plot(1, 83, 30), new Plot(3, 5, 30),
            new Plot(1, 83, 50), new Plot(3, 5, 50)),
        List.of(
            new Lane(38,30,60,31), new Lane(38,51,60,52), new Lane(38,30,39,52),
            new Lane(59,30,60,52), new Lane(10,27,39,28), new Lane(38,29,39,29),
            new Lane(59,27,82,28), new Lane(59,29,60,29), new Lane(20,29,21,62),
            new Lane(81,21,82,79), new Lane(38,53,39,62), new Lane(59,53,60,62),
            new Lane(22,61,37,62), new Lane(61,61,80,62)),
        new MarineBase(20, -46, new Lane(38, -7, 40, 29)),
        null,                                                // dry land
        List.of(
            new Camp(3, -47, 32), new Camp(1, 128, 32),
            new Camp(0, 40, -48), new Camp(2, 40, 111)),
        Wall.NONE);

    /** Inland town: the hamlet's core grown with barracks, warehouse, inn and
     *  market hall, inside a closed wall. */
    public static final Frame INLAND_TOWN = new Frame(
        VillageSize.TOWN, 172, 112,
        -1, 86, 49,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 76, 38),
            new Fixed(VillagePiece.TAVERN,        0, 78, 21),
            new Fixed(VillagePiece.WINDMILL,      0,106, 10),
            new Fixed(VillagePiece.TOWN_HALL,     2, 76, 60),
            new Fixed(VillagePiece.BARRACKS,      0, 24, 16),
            new Fixed(VillagePiece.WAREHOUSE,     3,135, 54),
            new Fixed(VillagePiece.INN,           2, 58, 90),
            new Fixed(VillagePiece.MARKET_HALL,   2, 80, 90)),
        List.of(
            new Plot(3, 61, 38), new Plot(3, 61, 53),
            new Plot(1, 99, 38), new Plot(1, 99, 53), new Plot(0, 60, 18),
            new Plot(1,120, 73), new Plot(3,135, 38)),
        List.of(
            new Plot(0, 42, 14), new Plot(2, 58, 70), new Plot(2, 98, 70),
            new Plot(1,119, 36), new Plot(3, 41, 36), new Plot(1,119, 56),
            new Plot(3, 41, 56),
            new Plot(3, 6, 16), new Plot(3, 6, 38), new Plot(3, 6, 56),
            new Plot(3, 6, 74), new Plot(1, 24, 38), new Plot(1, 24, 56),
            new Plot(3,136, 70),
            new Plot(1,155, 38), new Plot(1,155, 56), new Plot(1,155, 74),
            new Plot(2, 38, 90), new Plot(2,104, 90), new Plot(2,124, 90)),
        List.of(
            new Lane(74,36, 96,37), new Lane(74,57, 96,58),
            new Lane(74,36, 75,58), new Lane(95,36, 96,58),
            new Lane(46,33, 75,34), new Lane(74,35, 75,35),
            new Lane(95,33, 118,34), new Lane(95,35, 96,35),
            new Lane(56,35, 57,68),
            new Lane(117,27, 118,85),
            new Lane(74,59, 75,68), new Lane(95,59, 96,68),
            new Lane(58,67, 73,68), new Lane(97,67, 116,68),
            new Lane(74, 6, 76,35),                          // north gate
            new Lane( 2,33, 45,34),                          // west gate
            new Lane(20,20, 21,87),
            new Lane(119,33, 171,34),
            new Lane(151,33,152,87),
            new Lane(20,86, 152,87),
            new Lane(56,69, 57,85),
            new Lane(117,86, 118,87),
            new Lane(76,88, 77,109),
            new Lane(74,88, 79,89)),
        new MarineBase(56, -46, new Lane(74, -7, 76, 5)),
        null,                                                // dry land
        List.of(new Camp(3,-45,40), new Camp(1,197,44),
                new Camp(0,22,-37), new Camp(2,70,135)),
        new Wall(List.of(new Corner(2,6), new Corner(97,6),
                         new Corner(97,29), new Corner(170,29),
                         new Corner(170,108), new Corner(2,108)),
                 true, List.of(new Lane(74, 6, 76, 7), new Lane(2,33,3,34),
                               new Lane(170,33,171,34), new Lane(117,29,118,30),
                               new Lane(76,108,77,109))));

    /** Coastal town: the coastal village plan grown with barracks, inn,
     *  market hall and warehouse. Two wells. */
    public static final Frame COASTAL_TOWN = new Frame(
        VillageSize.TOWN, 178, 116,
        92, 89, 74,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 74, 54),
            new Fixed(VillagePiece.TAVERN,        0, 76, 37),
            new Fixed(VillagePiece.PORT,          0, 70, 84),
            new Fixed(VillagePiece.SHIPYARD,      0, 38, 78),
            new Fixed(VillagePiece.STILT_HOUSE,   0,102, 87),
            new Fixed(VillagePiece.TOWN_HALL,     1, 96, 54),
            new Fixed(VillagePiece.BARRACKS,      0, 18, 13),
            new Fixed(VillagePiece.INN,           0, 56, 13),
            new Fixed(VillagePiece.MARKET_HALL,   0, 80, 11),
            new Fixed(VillagePiece.WAREHOUSE,     3,136, 72)),
        List.of(
            new Plot(1,100, 72), new Plot(3, 57, 56),
            new Plot(0,128, 38), new Plot(3, 57, 70),
            new Plot(0, 96, 38), new Plot(0, 58, 36), new Plot(3,136, 56)),
        List.of(
            new Plot(0, 40, 36), new Plot(0,111, 38),
            new Plot(1,122, 56), new Plot(1,122, 74),
            new Plot(3, 40, 54),
            new Plot(0, 36, 14), new Plot(0,104, 14),
            new Plot(0,124, 14), new Plot(0,144, 14),
            new Plot(3, 18, 34), new Plot(3, 18, 56),
            new Plot(1,154, 34), new Plot(1,154, 56),
            new Plot(1,154, 74)),
        List.of(
            new Lane(72, 52, 94, 53),
            new Lane(72, 73, 94, 74),
            new Lane(72, 52, 73, 74),
            new Lane(93, 52, 94, 74),
            new Lane(82, 75, 84, 83),   // dock spur
            new Lane(95, 52, 139, 53),
            new Lane(44, 52, 71, 53),
            new Lane(119, 54, 120, 86),
            new Lane(107, 85, 118, 86),
            new Lane(54,54, 55, 77),    // shipyard spur
            new Lane(45, 76, 53, 77),   // shipyard street
            new Lane(93, 75, 94, 78),
            new Lane(72, 75, 73, 78),
            new Lane(72,  6, 74, 51),
            new Lane(18, 28, 160, 29),
            new Lane(32, 30, 33, 72),
            new Lane(12, 52, 43, 53),
            new Lane(140, 52, 173, 53),
            new Lane(150, 30, 151, 84),
            new Lane(76, 26, 79, 27)),
        new MarineBase(54, -46, new Lane(72, -7, 74, 5)),
        new PirateShip(55, 113),
        List.of(new Camp(3,-33,44), new Camp(1,196,44), new Camp(0,110,-40)),
        // An open wall: three sides only.
        new Wall(List.of(new Corner(12,90), new Corner(12,6),
                         new Corner(172,6), new Corner(172,90)),
                 false,
                 List.of(new Lane(72, 6, 74, 7), new Lane(12,52,13,53),
                         new Lane(172,52,173,53))));

    /** {@link #INLAND_TOWN} with a noble garden and manor taking the place of
     *  its westmost plots. */
    public static final Frame INLAND_NOBLE_TOWN = new Frame(
        VillageSize.TOWN, 172, 112,
        -1, 86, 49,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 76, 38),
            new Fixed(VillagePiece.TAVERN,        0, 78, 21),
            new Fixed(VillagePiece.WINDMILL,      0,106, 10),
            new Fixed(VillagePiece.TOWN_HALL,     2, 76, 60),
            new Fixed(VillagePiece.BARRACKS,      0, 24, 16),
            new Fixed(VillagePiece.WAREHOUSE,     3,135, 54),
            new Fixed(VillagePiece.INN,           2, 58, 90),
            new Fixed(VillagePiece.MARKET_HALL,   2, 80, 90),
            new Fixed(VillagePiece.NOBLE_GARDEN,  2, 11, 36),
            new Fixed(VillagePiece.MANOR,         0, 6, 61)),
        List.of(
            new Plot(3, 61, 38), new Plot(3, 61, 53),
            new Plot(1, 99, 38), new Plot(1, 99, 53), new Plot(0, 60, 18),
            new Plot(1,120, 73), new Plot(3,135, 38)),
        List.of(
            new Plot(0, 42, 14), new Plot(2, 58, 70), new Plot(2, 98, 70),
            new Plot(1,119, 36), new Plot(3, 41, 36), new Plot(1,119, 56),
            new Plot(3, 41, 56),
            new Plot(3, 6, 16), new Plot(3,136, 70),
            new Plot(1,155, 38), new Plot(1,155, 56), new Plot(1,155, 74),
            new Plot(2, 38, 90), new Plot(2,104, 90), new Plot(2,124, 90)),
        List.of(
            new Lane(74,36, 96,37), new Lane(74,57, 96,58),
            new Lane(74,36, 75,58), new Lane(95,36, 96,58),
            new Lane(46,33, 75,34), new Lane(74,35, 75,35),
            new Lane(95,33, 118,34), new Lane(95,35, 96,35),
            new Lane(56,35, 57,68),
            new Lane(117,27, 118,85),
            new Lane(74,59, 75,68), new Lane(95,59, 96,68),
            new Lane(58,67, 73,68), new Lane(97,67, 116,68),
            new Lane(74, 6, 76,35),                          // north gate
            new Lane( 2,33, 45,34),                          // west gate
            new Lane(119,33, 171,34),
            new Lane(151,33,152,87),
            new Lane(20,86, 152,87),
            new Lane(56,69, 57,85),
            new Lane(117,86, 118,87),
            new Lane(76,88, 77,109),
            new Lane(74,88, 79,89),
            new Lane(20,20, 21,32)),
        new MarineBase(56, -46, new Lane(74, -7, 76, 5)),
        null,                                                // dry land
        List.of(new Camp(3,-45,40), new Camp(1,197,44),
                new Camp(0,22,-37), new Camp(2,70,135)),
        new Wall(List.of(new Corner(2,6), new Corner(97,6),
                         new Corner(97,29), new Corner(170,29),
                         new Corner(170,108), new Corner(2,108)),
                 true, List.of(new Lane(74, 6, 76, 7), new Lane(2,33,3,34),
                               new Lane(170,33,171,34), new Lane(117,29,118,30),
                               new Lane(76,108,77,109))));

    /** {@link #COASTAL_TOWN} with a manor and noble garden in place of its
     *  northern plots. */
    public static final Frame COASTAL_NOBLE_TOWN = new Frame(
        VillageSize.TOWN, 178, 116,
        92, 89, 74,
        List.of(
            new Fixed(VillagePiece.MARKET_SQUARE, 0, 74, 54),
            new Fixed(VillagePiece.TAVERN,        0, 76, 37),
            new Fixed(VillagePiece.PORT,          0, 70, 84),
            new Fixed(VillagePiece.SHIPYARD,      0, 38, 78),
            new Fixed(VillagePiece.STILT_HOUSE,   0,102, 87),
            new Fixed(VillagePiece.TOWN_HALL,     1, 96, 54),
            new Fixed(VillagePiece.BARRACKS,      0, 18, 13),
            new Fixed(VillagePiece.INN,           0, 56, 13),
            new Fixed(VillagePiece.MARKET_HALL,   0, 80, 11),
            new Fixed(VillagePiece.WAREHOUSE,     3,136, 72),
            new Fixed(VillagePiece.MANOR,         0,104,  4),
            new Fixed(VillagePiece.NOBLE_GARDEN,  0,140,  8)),
        List.of(
            new Plot(1,100, 72), new Plot(3, 57, 56),
            new Plot(0,128, 38), new Plot(3, 57, 70),
            new Plot(0, 96, 38), new Plot(0, 58, 36), new Plot(3,136, 56)),
        List.of(
            new Plot(0, 40, 36), new Plot(0,111, 38),
            new Plot(1,122, 56), new Plot(1,122, 74),
            new Plot(3, 40, 54),
            new Plot(0, 36, 14),
            new Plot(3, 18, 34), new Plot(3, 18, 56),
            new Plot(1,154, 34), new Plot(1,154, 56),
            new Plot(1,154, 74)),
        List.of(
            new Lane(72, 52, 94, 53),
            new Lane(72, 73, 94, 74),
            new Lane(72, 52, 73, 74),
            new Lane(93, 52, 94, 74),
            new Lane(82, 75, 84, 83),
            new Lane(95, 52, 139, 53),
            new Lane(44, 52, 71, 53),
            new Lane(119, 54, 120, 86),
            new Lane(107, 85, 118, 86),
            new Lane(54,54, 55, 77),
            new Lane(45, 76, 53, 77),
            new Lane(93, 75, 94, 78),
            new Lane(72, 75, 73, 78),
            new Lane(72,  6, 74, 51),
            new Lane(18, 28, 160, 29),
            new Lane(32, 30, 33, 72),
            new Lane(12, 52, 43, 53),
            new Lane(140, 52, 173, 53),
            new Lane(150, 30, 151, 84),
            new Lane(76, 26, 79, 27)),
        new MarineBase(54, -46, new Lane(72, -7, 74, 5)),
        new PirateShip(55, 113),
        List.of(new Camp(3,-33,44), new Camp(1,196,44), new Camp(0,110,-48)),
        // The wall steps out to z = -2 around the estate.
        new Wall(List.of(new Corner(12,90), new Corner(12,6),
                         new Corner(100,6), new Corner(100,-2),
                         new Corner(172,-2), new Corner(172,90)),
                 false,
                 List.of(new Lane(72, 6, 74, 7), new Lane(12,52,13,53),
                         new Lane(172,52,173,53))));
}
