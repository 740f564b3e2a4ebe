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
