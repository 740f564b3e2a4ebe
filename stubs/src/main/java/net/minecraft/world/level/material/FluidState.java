// Stand-in for Minecraft's FluidState: a fluid with its amount.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    FluidState(Fluid fluid, int amount, boolean source) { this.fluid = fluid; this.amount = amount; this.source = source; }

    public Fluid m_76152_() { return fluid; }
    int amount() { return amount; }
    public boolean m_192917_(Fluid other) { return fluid == other; }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public boolean m_76170_() { return source && !m_76178_(); }
    public BlockState m_76188_() { return fluid.m_5804_(this); }
    /** The vanilla fluid tags: minecraft:water holds water, minecraft:lava holds lava. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        String name = tag.f_203868_().toString();
        // Other tags always give false in this stub; Minecraft checks the fluid's actual tag
        // membership.
        return name.equals("minecraft:water") && fluid == Fluids.f_76193_ || name.equals("minecraft:lava") && fluid == Fluids.f_76195_;
    }
}
