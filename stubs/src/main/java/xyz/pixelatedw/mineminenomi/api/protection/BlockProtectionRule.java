// Stand-in for mineminenomi's BlockProtectionRule: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.protection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Says whether an ability may replace the block at a place. */
@FunctionalInterface
public interface BlockProtectionRule {
    boolean check(Level level, BlockPos pos, BlockState state);
}
