// Stand-in for Minecraft's MapColor: the map colours this mod names (each a distinct id; colours are plain).
package net.minecraft.world.level.material;

/**
 * Map colours as bare ids; the game's MapColor also holds an RGB value for each colour, which this
 * stub leaves out.
 */
public class MapColor {
    public static final MapColor f_283748_ = new MapColor(1);
    public static final MapColor f_283750_ = new MapColor(2);
    public static final MapColor f_283757_ = new MapColor(3);
    public static final MapColor f_283761_ = new MapColor(4);
    public static final MapColor f_283762_ = new MapColor(5);
    public static final MapColor f_283765_ = new MapColor(6);
    public static final MapColor f_283772_ = new MapColor(7);
    public static final MapColor f_283784_ = new MapColor(8);
    public static final MapColor f_283798_ = new MapColor(9);
    public static final MapColor f_283808_ = new MapColor(10);
    public static final MapColor f_283811_ = new MapColor(11);
    public static final MapColor f_283816_ = new MapColor(12);
    public static final MapColor f_283819_ = new MapColor(13);
    public static final MapColor f_283825_ = new MapColor(14);
    public static final MapColor f_283832_ = new MapColor(15);
    public static final MapColor f_283843_ = new MapColor(16);
    public static final MapColor f_283889_ = new MapColor(17);
    public static final MapColor f_283913_ = new MapColor(18);
    public static final MapColor f_283915_ = new MapColor(19);
    public static final MapColor f_283919_ = new MapColor(20);
    public static final MapColor f_283927_ = new MapColor(21);
    public static final MapColor f_283942_ = new MapColor(22);
    public static final MapColor f_283947_ = new MapColor(23);
    public final int f_283805_;
    private MapColor(int id) { this.f_283805_ = id; }
}
