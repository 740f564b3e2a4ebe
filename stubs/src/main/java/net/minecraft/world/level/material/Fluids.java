// Stand-in for Minecraft's Fluids: the vanilla fluids this mod names.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid() {};
    public static final FlowingFluid f_76193_ = new FlowingFluid(() -> Blocks.f_49990_);
    public static final FlowingFluid f_76195_ = new FlowingFluid(() -> Blocks.f_49991_);
}
