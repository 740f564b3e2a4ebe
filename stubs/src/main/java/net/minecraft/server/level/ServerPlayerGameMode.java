// Stand-in for Minecraft's ServerPlayerGameMode: only the members this mod calls; breaks and uses blocks by hand.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType gameType() {
        return gameType;
    }

    /** Sets the mode; false when it was already that. */
    public boolean setGameType(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        return true;
    }

    /** destroyBlock: Forge's break event first, then the block's own hooks; drops only outside creative and with the right tool. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        BlockEntity entity = level.m_7702_(pos);
        Block block = state.m_60734_();
        block.m_5707_(level, pos, state, player);
        if (!level.m_7471_(pos, false)) return false;
        if (gameType != GameType.CREATIVE) {
            ItemStack tool = player.m_21205_().m_41777_();
            if (player.m_36298_(state)) block.m_6240_(level, player, pos, state, entity, tool);
        }
        return true;
    }

    /** useItemOn: Forge's right-click event (canceled: its result), then the block's use (unless sneaking with an item), then the item's. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        BlockState state = level.m_8055_(pos);
        if (!player.m_6144_() || stack.m_41619_()) {
            InteractionResult used = state.m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
    }

    /** useItem: in the air; Forge's right-click event first (canceled: its result), then the item's use, whose stack is held after. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> used = stack.m_41682_(level, player, hand);
        if (used.object != stack || used.object.m_41619_()) player.m_21008_(hand, used.object.m_41619_() ? ItemStack.f_41583_ : used.object);
        return used.result;
    }
}
