// Stand-in for Minecraft's BlockBehaviour: the overridable block behaviour and the block Properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Default block behaviour driven by the Properties flags: most hooks return a fixed answer, while
 * collision, replacement and destroy progress are worked out from the flags.
 */
public abstract class BlockBehaviour {
    private static final VoxelShape EMPTY = Shapes.m_83064_(new net.minecraft.world.phys.AABB(0, 0, 0, 0, 0, 0));
    private static final VoxelShape CUBE = Shapes.m_83064_(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public Properties properties() { return f_60439_; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return CUBE; } // a whole block
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : EMPTY;
    }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public boolean m_6724_(BlockState state) { return f_60439_.randomTicks; }
    /** The block's drops from its loot table. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        return params.m_287258_().m_7654_().m_278653_().m_278676_(((net.minecraft.world.level.block.Block) this).m_60589_())
                .m_287195_(params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81421_));
    }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    /** Takes the block entity away when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(now.m_60734_())) level.m_46747_(pos);
    }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /**
     * Unlike Minecraft, which also lets an empty held stack replace a replaceable block, this only
     * checks that the held item is not this block's item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) { return f_60439_.replaceable && !context.m_43722_().m_150930_(((net.minecraft.world.level.block.Block) this).m_5456_()); }
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    /**
     * Unlike Minecraft, the player and tool are ignored. Destroy time t gives 1/t/30, as for the
     * right tool at speed 1, so t = 1.5 gives about 0.022. Any negative time gives 0 and a time of
     * zero gives 1.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float time = f_60439_.destroyTime;
        return time < 0 ? 0.0F : time == 0 ? 1.0F : 1.0F / time / 30.0F;
    }
    public float m_7325_() { return f_60439_.explosionResistance; }
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> { boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A value); }

    public enum OffsetType { NONE, XZ, XYZ }

    public static class Properties {
        public Function<BlockState, MapColor> mapColor = s -> MapColor.f_283808_;
        public boolean hasCollision = true, canOcclude = true, randomTicks, requiresCorrectTool, replaceable, forceSolid, isAir, ignitedByLava, noLootTable;
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.f_56742_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        public OffsetType offsetType = OffsetType.NONE;
        /**
         * Minecraft's default asks for a sturdy upper face and light emission below 14. This
         * default only asks the state's m_280555_.
         */
        public StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> validSpawn = (s, l, p, t) -> s.m_280555_();

        private Properties() {}
        public static Properties m_284310_() { return new Properties(); }
        public static Properties m_60926_(BlockBehaviour other) {
            Properties o = other.f_60439_, p = new Properties();
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude; p.randomTicks = o.randomTicks;
            p.requiresCorrectTool = o.requiresCorrectTool; p.replaceable = o.replaceable; p.forceSolid = o.forceSolid; p.isAir = o.isAir;
            p.ignitedByLava = o.ignitedByLava; p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance;
            p.soundType = o.soundType; p.pushReaction = o.pushReaction; p.lightEmission = o.lightEmission; p.instrument = o.instrument;
            p.offsetType = o.offsetType; p.validSpawn = o.validSpawn;
            return p;
        }
        public Properties m_284180_(MapColor color) { mapColor = s -> color; return this; }
        public Properties m_284495_(Function<BlockState, MapColor> color) { mapColor = color; return this; }
        public Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_60999_() { requiresCorrectTool = true; return this; }
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties m_278183_() { ignitedByLava = true; return this; }
        public Properties m_280658_(NoteBlockInstrument instrument) { this.instrument = instrument; return this; }
        public Properties m_222979_(OffsetType type) { offsetType = type; return this; }
        public Properties m_60922_(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> validSpawn) { this.validSpawn = validSpawn; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        /** Marks an air block (the stand-in's own switch). */
        public Properties air() { isAir = true; hasCollision = false; canOcclude = false; replaceable = true; return this; }
    }
}
