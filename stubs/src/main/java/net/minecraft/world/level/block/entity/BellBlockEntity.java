// Stand-in for Minecraft's BellBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public boolean f_58814_;
    public Direction f_58815_;
    public int f_58813_;
    public BellBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BELL, pos, state); }
    /** The bell is struck from a side and starts shaking. */
    public void m_58834_(Direction side) {
        f_58815_ = side;
        if (f_58814_) f_58813_ = 0; else f_58814_ = true;
        if (f_58857_ != null) f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, side.ordinal());
    }
}
