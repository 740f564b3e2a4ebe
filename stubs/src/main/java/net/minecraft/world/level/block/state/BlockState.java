// Stand-in for Minecraft's BlockState: a block with its property values; asks its block for behaviour.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import com.mojang.serialization.Codec;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block paired with its fixed property values. Changed values are looked up through the block's
 * state definition, so equal values give the same object. Behaviour calls are forwarded to the
 * block, though several of them are settled here from the Properties flags alone.
 */
public class BlockState {
    public static final Codec<BlockState> f_61039_ = BlockStateCodec.CODEC;

    private final Block block;
    private final ImmutableMap<Property<?>, Comparable<?>> values;

    public BlockState(Block block, ImmutableMap<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_204336_(TagKey<Block> tag) {
        for (Holder<Block> h : BuiltInRegistries.f_256975_.m_206058_(tag)) if (h.m_203334_() == block) return true;
        return false;
    }
    public boolean m_60795_() { return block.isAirBlock(); }

    // ---- properties ----
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public ImmutableMap<Property<?>, Comparable<?>> m_61148_() { return values; }
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return block.m_49965_().state(next);
    }
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        List<T> all = property.m_6908_();
        return m_61124_(property, all.get((all.indexOf(m_61143_(property)) + 1) % all.size()));
    }

    // ---- behaviour, asked of the block ----
    public FluidState m_60819_() { return block.m_5888_(this); }
    public boolean m_155947_() { return block instanceof EntityBlock; }
    public boolean m_247087_() { return block.properties().replaceable; }
    public boolean m_60629_(BlockPlaceContext context) { return block.m_6864_(this, context); }
    /** Solid: has collision, is no liquid and no replaceable plant. */
    public boolean m_280555_() { return block.properties().forceSolid || block.properties().hasCollision && !m_247087_() && !(block instanceof LiquidBlock); }
    public boolean m_280296_() { return m_280555_(); }
    /**
     * Minecraft returns the canOcclude flag alone; here a state that is not solid never occludes.
     */
    public boolean m_60815_() { return block.properties().canOcclude && m_280555_(); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return m_60815_(); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_(); }
    /**
     * The face is ignored here, while Minecraft tests the shape of that face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_280555_(); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return block.m_7898_(this, level, pos); }
    public void m_222972_(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) { block.m_213898_(this, level, pos, random); }
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return block.isFlammable(this, level, pos, face); }
    /**
     * Reads the flag directly, so an override of the block's m_6724_ is not consulted, unlike
     * Minecraft.
     */
    public boolean m_60823_() { return block.properties().randomTicks; }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return block.m_5939_(this, level, pos, context); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return block.m_5880_(this, player, level, pos); }
    public PushReaction m_60811_() { return block.properties().pushReaction; }
    public int m_60791_() { return block.properties().lightEmission.applyAsInt(this); }
    public boolean m_60834_() { return block.properties().requiresCorrectTool; }
    /** Forge: what a tool makes of this state; the tool-modification event first, then the block's own answer (null: nothing). */
    public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context, net.minecraftforge.common.ToolAction action, boolean simulate) {
        var event = new net.minecraftforge.event.level.BlockEvent.BlockToolModificationEvent(this, context, action, simulate);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return null;
        return event.getFinalState() != this ? event.getFinalState() : block.getToolModifiedState(this, context, action, simulate);
    }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    public void m_60753_(Level level, BlockPos pos, BlockState now, boolean moving) { block.m_6810_(this, level, pos, now, moving); }
    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { block.m_6807_(this, level, pos, old, moving); }
    public boolean m_60677_(Level level, BlockPos pos, int id, int param) { return block.m_8133_(this, level, pos, id, param); }
    public BlockState m_60717_(Rotation rotation) { return block.m_6843_(this, rotation); }
    public BlockState m_60715_(Mirror mirror) { return block.m_6943_(this, mirror); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(block));
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
}
