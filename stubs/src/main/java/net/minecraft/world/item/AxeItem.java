// Stand-in for Minecraft's AxeItem: only the members this mod calls; strips a block as Forge's tool-modification hook says.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Properties p) { super(damage, speed, tier, blockTag("mineable/axe"), p); }

    /** The game's stripped logs, of the logs here that have theirs. */
    private static final java.util.Map<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.Block> STRIPPED = java.util.Map.of(
            net.minecraft.world.level.block.Blocks.f_50000_, net.minecraft.world.level.block.Blocks.f_50005_, net.minecraft.world.level.block.Blocks.f_50003_, net.minecraft.world.level.block.Blocks.f_50008_);

    /** getAxeStrippingState (Forge): a log's stripped log along the same axis, else null. */
    public static BlockState getAxeStrippingState(BlockState state) {
        net.minecraft.world.level.block.Block stripped = STRIPPED.get(state.m_60734_());
        return stripped == null ? null : stripped.m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, state.m_61143_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_));
    }

    /** useOn: the block becomes its stripped state, if it has one, and the axe wears by one. */
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState stripped = level.m_8055_(pos).getToolModifiedState(ctx, ToolActions.AXE_STRIP, false);
        if (stripped == null) return InteractionResult.PASS;
        level.m_7731_(pos, stripped, 11);
        Player player = ctx.m_43723_();
        if (player != null) ctx.m_43722_().m_41622_(1, player, p -> {});
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
