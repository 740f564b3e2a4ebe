// Stand-in for Minecraft's Direction: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/**
 * Six faces with unit offsets and horizontal indices (south 0, west 1, north 2, east 3, vertical
 * -1), plus axes and planes; lookups match the game's except for the index lookup.
 */
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1, "down"), UP(0, 1, 0, -1, "up"), NORTH(0, 0, -1, 2, "north"), SOUTH(0, 0, 1, 0, "south"),
    WEST(-1, 0, 0, 1, "west"), EAST(1, 0, 0, 3, "east");

    private final int dx, dy, dz, data2d;
    private final String name;

    Direction(int dx, int dy, int dz, int data2d, String name) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; this.name = name; }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public int m_122416_() { return data2d; }
    public String m_122433_() { return name; }
    @Override public String m_7912_() { return name; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public float m_122435_() { return (data2d & 3) * 90.0F; }

    public Direction m_122424_() {
        return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
    }
    public Direction m_122427_() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("no clockwise of " + this); };
    }
    public Direction m_122428_() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("no counter-clockwise of " + this); };
    }

    public static Direction m_122407_(int data2d) {
        // A negative index wraps by floor modulo, so -1 gives EAST; the game takes the absolute
        // remainder, giving WEST, and since every index 0 to 3 matches, the SOUTH fallback is
        // never reached.
        int i = Math.floorMod(data2d, 4);
        for (Direction d : values()) if (d.data2d == i) return d;
        return SOUTH;
    }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction m_122378_(int x, int y, int z) {
        for (Direction d : values()) if (d.dx == x && d.dy == y && d.dz == z) return d;
        return null;
    }
    public static Direction m_122402_(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        @Override public String m_7912_() { return name; }
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        public Stream<Direction> m_122557_() { return faces.stream(); }
        public Direction m_235690_(RandomSource random) { return faces.get(random.m_188503_(faces.size())); }
    }
}
