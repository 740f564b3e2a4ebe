// Stand-in for Minecraft's DensityFunctions: only the members this mod calls.
package net.minecraft.world.level.levelgen;

public class DensityFunctions {
    /** A beardifier (terrain fitted around structures) or its marker. */
    public interface BeardifierOrMarker extends DensityFunction {}
}
