// Stand-in for Minecraft's BlockItem: only the members this mod calls or overrides; places its block for real.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    /** block to its item, for Block.asItem */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; BY_BLOCK.put(block, this); }

    public Block m_40614_() { return block; }

    @Override public InteractionResult m_6225_(UseOnContext ctx) { return m_40576_(new BlockPlaceContext(ctx)); }
    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        if (!ctx.m_7059_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(ctx);
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // Only survival is checked here; Minecraft also refuses a state whose shape would overlap
        // an entity.
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL; // a block that can't survive there is not placed
        net.minecraftforge.common.util.BlockSnapshot snapshot = net.minecraftforge.common.util.BlockSnapshot.create(level.m_46472_(), level, pos);
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = ctx.m_43723_();
        // Forge's place event: a canceled placing puts back what stood there
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                snapshot, level.m_8055_(pos.m_121945_(ctx.m_43719_().m_122424_())), player))) {
            level.m_7731_(pos, snapshot.getReplacedBlock(), 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = ctx.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(block)) {
            m_40582_(level, player, pos, stack);
            block.m_6402_(level, pos, placed, player, stack);
        }
        // No place sound or game event comes from this stub, unlike Minecraft.
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Nullable public static CompoundTag m_186336_(ItemStack stack) { return stack.m_41737_("BlockEntityTag"); }
    public static void m_186338_(ItemStack stack, net.minecraft.world.level.block.entity.BlockEntityType<?> type, CompoundTag data) {
        if (data.m_128456_()) { stack.m_41749_("BlockEntityTag"); return; }
        CompoundTag t = data.m_6426_();
        var key = net.minecraft.core.registries.BuiltInRegistries.f_257049_.m_7981_(type);
        if (key != null) t.m_128359_("id", key.toString());
        stack.m_41784_().m_128365_("BlockEntityTag", t);
    }
    /** loads the stack's block-entity data into the block entity just placed */
    public static boolean m_40582_(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        CompoundTag data = m_186336_(stack);
        if (data == null || level.m_7654_() == null) return false;
        var be = level.m_7702_(pos);
        if (be == null) return false;
        // The stack's data is loaded alone and always counts as a change here; Minecraft merges it
        // over the saved data, skips unchanged data and refuses op-only block entities to
        // non-operators.
        be.m_142466_(data.m_6426_());
        be.m_6596_();
        return true;
    }
}
