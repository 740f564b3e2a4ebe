// Stand-in for Minecraft's DimensionType: only the members this mod reads (the overworld's values by default).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_223549_, boolean f_63856_) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
    public static final DimensionType NETHER = new DimensionType(false, true);
}
