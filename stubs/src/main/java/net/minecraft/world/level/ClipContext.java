// Stand-in for Minecraft's ClipContext: a ray from one point to another, and what it stops at.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    /** Whether the ray stops at this block (shapes are taken as whole blocks). */
    boolean stopsAt(BlockState state) {
        if (block == Block.OUTLINE || block == Block.VISUAL) return !state.m_60795_() && !(state.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock);
        return state.m_280555_();
    }
    boolean stopsAt(FluidState state) {
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.m_76170_();
            case ANY -> !state.m_76178_();
            case WATER -> state.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
