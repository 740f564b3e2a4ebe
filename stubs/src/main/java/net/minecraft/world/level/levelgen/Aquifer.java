// Stand-in for Minecraft's Aquifer: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    /** Which fluid fills an empty spot (plain: the sea below sea level). */
    interface FluidPicker { FluidStatus computeFluid(int x, int y, int z); }
    record FluidStatus(int fluidLevel, BlockState fluidType) {}
}
