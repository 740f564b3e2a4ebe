// Stand-in for Minecraft's Block: only the members this mod calls (and the overridable behaviour it overrides).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS_OF = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public boolean isAirBlock() { return f_60439_.isAir; }

    /** The block item made for this block, or air. */
    @Override public Item m_5456_() { return Item.m_41439_(this); }
    public ResourceLocation m_60589_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }
    public String m_7705_() { ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this); return "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return net.minecraft.network.chat.Component.m_237115_(m_7705_()); }

    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /** Forge: what a tool makes of the state, when no event listener said: an axe strips a log as the game's axe does; other blocks are left as they are. */
    public BlockState getToolModifiedState(BlockState state, net.minecraft.world.item.context.UseOnContext context, net.minecraftforge.common.ToolAction action, boolean simulate) {
        // Only stripping is handled here; Forge's default also covers scraping, waxing off, shovel
        // flattening and hoe tilling, after checking that the held item can do the action.
        return action == net.minecraftforge.common.ToolActions.AXE_STRIP ? net.minecraft.world.item.AxeItem.getAxeStrippingState(state) : null;
    }

    // Forge's fire hooks: plain, nothing burns unless a block says so
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }
    /**
     * Both are always 0 here, while Forge's defaults read the fire block's odds, which give
     * planks, logs, leaves, wool and others nonzero values.
     */
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return getFlammability(state, level, pos, face) > 0; }

    /** A box in sixteenths of a block. */
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.m_83064_(new AABB(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0));
    }

    /** A stable number for a block state (ids are given out as states are first numbered). */
    public static synchronized int m_49956_(BlockState state) {
        if (state == null) return 0;
        Integer id = IDS_OF.get(state);
        if (id == null) { id = STATE_IDS.size(); STATE_IDS.add(state); IDS_OF.put(state, id); }
        return id;
    }
    public static synchronized BlockState m_49803_(int id) {
        if (STATE_IDS.isEmpty()) m_49956_(Blocks.f_50016_.m_49966_());
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_();
    }

    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return m_49874_(state, level, pos, blockEntity, null, ItemStack.f_41583_);
    }
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287289_(LootContextParams.f_81455_, breaker)
                .m_287289_(LootContextParams.f_81462_, blockEntity);
        params.m_287286_(LootContextParams.f_81461_, state);
        return state.m_60734_().m_49635_(state, params);
    }
    /** playerDestroy: drops what the block gives for the tool. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Only the drops happen here; the game's playerDestroy also counts the mined-block
        // statistic and adds food exhaustion.
        if (level instanceof ServerLevel server) for (ItemStack drop : m_49874_(state, server, pos, blockEntity, player, tool)) m_49840_(level, pos, drop);
    }
    /** dropResources: drops what the block gives without a tool. */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) for (ItemStack drop : m_49869_(state, server, pos, null)) m_49840_(level, pos, drop);
    }
    /** getCloneItemStack */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }
    /** Drops a stack as an item entity at the block. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game's popResource, this ignores the block-drops game rule and spawns at the
        // exact centre with no random offset or motion.
        if (level.m_5776_() || stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(item);
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
