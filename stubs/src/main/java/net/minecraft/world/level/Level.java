// Stand-in for Minecraft's Level: keeps blocks (in chunks), block entities, entities, time, weather, rules and saved data.
package net.minecraft.world.level;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.Direction;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    public final RandomSource f_46441_ = RandomSource.m_216335_(System.nanoTime());
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final PrimaryLevelData levelData = new PrimaryLevelData();
    private final LevelTickAccess blockTicks = new LevelTickAccess(this::m_46467_);
    private final WorldBorder border = new WorldBorder();
    private final Map<Long, ResourceKey<Biome>> biomes = new java.util.HashMap<>();
    private ResourceKey<Biome> defaultBiome = Biomes.f_48202_;
    private DimensionDataStorage dataStorage;
    private DamageSources damageSources;
    private File dataDirectory;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.f_46443_ = clientSide; }
    protected Level(ResourceKey<Level> dimension, boolean clientSide, File dataDirectory) { this(dimension, clientSide); this.dataDirectory = dataDirectory; }

    public boolean m_5776_() { return f_46443_; }
    public MinecraftServer m_7654_() { return null; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RandomSource m_213780_() { return f_46441_; }
    public RegistryAccess m_9598_() { MinecraftServer s = m_7654_(); return s == null ? null : s.m_206579_(); }
    public RecipeManager m_7465_() { MinecraftServer s = m_7654_(); return s == null ? null : s.m_129894_(); }
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(); return damageSources; }
    public WorldBorder m_6857_() { return border; }
    public DimensionType m_6042_() { return dimension == f_46429_ ? DimensionType.NETHER : dimension == f_46430_ ? new DimensionType(false, false) : DimensionType.OVERWORLD; }
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) { return m_9598_().m_255025_(registry); }
    public GameRules m_46469_() { return levelData.gameRules(); }
    public LevelData m_6106_() { return levelData; }
    public Difficulty m_46791_() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(difficulty); }
    /** The level's saved data, written under the data directory when the level has one. */
    public DimensionDataStorage m_8895_() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(dataDirectory);
        return dataStorage;
    }

    // ---- height and chunks ----
    public int m_141937_() { return -64; }
    /**
     * Floor and height are fixed for every dimension; the game takes them from the dimension type,
     * so the Nether and the End span 0 to 256.
     */
    public int m_141928_() { return 384; }
    @Override public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public boolean m_46749_(BlockPos pos) { return true; }
    /** hasChunk: whether anything has read or written the chunk yet (isLoaded above stays true: the test plots count as loaded). */
    @Override public boolean m_7232_(int chunkX, int chunkZ) { return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ)); }
    /** Chunks that hold anything. */
    public List<LevelChunk> chunks() { synchronized (chunks) { return new ArrayList<>(chunks.values()); } }
    /** The generated state at a spot before anything is set there, or null where nothing is generated (here: nothing). */
    public BlockState terrain(int x, int y, int z) { return null; }
    /** The y above the highest generated block of a column (here: the floor). */
    public int terrainTop(int x, int z) { return m_141937_(); }
    /** The chunk for a read: a level that generates its terrain loads it, as the game does; else only one already held. */
    protected LevelChunk read(int chunkX, int chunkZ) { return chunks.get(ChunkPos.m_45589_(chunkX, chunkZ)); }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) {
        // Outside the build height this gives plain air, where the game gives void air.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        LevelChunk chunk = read(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }
    @Override public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? null : chunk.m_7702_(pos);
    }
    /** Sets the block through its chunk; unless flag 16, the neighbours' shapes follow (one that can no longer stand breaks). */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        BlockState old = set(m_46745_(pos), pos, state, (flags & 64) != 0);
        // Only neighbour shape updates follow; the game's setBlock also notifies neighbours for
        // flag 1, syncs clients for flag 2 and stops recursion at 512.
        if (old != null && (flags & 16) == 0) {
            for (net.minecraft.core.Direction side : net.minecraft.core.Direction.values()) {
                BlockPos at = pos.m_121945_(side);
                BlockState was = m_8055_(at), now = was.m_60734_().m_7417_(was, side.m_122424_(), m_8055_(pos), this, at, pos);
                // A neighbour turned to air always breaks with drops here; the game drops nothing
                // under flag 32.
                if (now != was) { if (now.m_60795_()) m_46953_(at, true, null); else m_7731_(at, now, flags & ~32); }
            }
        }
        return old != null;
    }
    /** The chunk's write: its live setBlockState (a level that makes its chunks sends the writes of their making past it). */
    protected BlockState set(LevelChunk chunk, BlockPos pos, BlockState state, boolean moving) { return chunk.setBlockState(pos, state, moving); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0)); }
    @Override public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // The game's dropResources also runs after-break spawns such as experience and plays the
        // break effect; neither happens here.
        if (drop && !f_46443_ && this instanceof net.minecraft.server.level.ServerLevel server)
            for (net.minecraft.world.item.ItemStack drop1 : Block.m_49869_(state, server, pos, m_7702_(pos))) Block.m_49840_(this, pos, drop1);
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_6289_(BlockPos pos, Block block) {}
    /** A block event, handed straight to the block (both sides live in one process). */
    public void m_7696_(BlockPos pos, Block block, int id, int param) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) state.m_60677_(this, pos, id, param);
    }
    /** Puts a block entity in place (its chunk keeps it). */
    public void m_46747_(BlockPos pos) { m_46745_(pos).m_8114_(pos); }
    @Override public LevelTickAccess m_183326_() { return blockTicks; }
    /** Runs the block ticks that are due (called by the server level's tick). */
    public void runBlockTicks() {
        if (!(this instanceof net.minecraft.server.level.ServerLevel server)) return;
        for (LevelTickAccess.Scheduled s : blockTicks.takeDue()) {
            BlockState state = m_8055_(s.pos());
            if (state.m_60713_(s.block())) s.block().m_213897_(state, server, s.pos(), f_46441_);
        }
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = read(x >> 4, z >> 4);
        return chunk == null ? m_141937_() : chunk.height(type, x, z);
    }

    // ---- biomes (plain: one biome unless set, or the generator's where the level has one) ----
    @Override public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceKey<Biome> key = biomes.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        Holder<Biome> generated = key == null ? generatedBiome(pos) : null;
        return generated != null ? generated : m_9598_().m_175515_(Registries.f_256952_).m_246971_(key == null ? defaultBiome : key);
    }
    /** The biome the level's generator puts at a spot, or null where it has none. */
    protected Holder<Biome> generatedBiome(BlockPos pos) { return null; }
    public void setBiome(ChunkPos chunk, ResourceKey<Biome> biome) { biomes.put(chunk.m_45588_(), biome); }
    public void setDefaultBiome(ResourceKey<Biome> biome) { defaultBiome = biome; }

    // ---- time and weather ----
    public long m_46467_() { return levelData.gameTime; }
    public long m_46468_() { return levelData.dayTime; }
    public void m_8615_(long dayTime) { levelData.dayTime = dayTime; }
    /** Advances game time, and day time while the daylight cycle rule is on (called by the server level's tick). */
    public void tickTime() {
        levelData.gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) levelData.dayTime++;
    }
    /**
     * Day is read from day time alone (25000 gives 1000, so day); the game uses sky darkness,
     * which rain and fixed-time dimensions also change.
     */
    public boolean m_46461_() { long t = Math.floorMod(m_46468_(), 24000L); return t < 13000L || t >= 23000L; }
    /**
     * These jump between 0 and 1 with the weather flags; the game fades rain and thunder levels by
     * small steps each tick.
     */
    public float m_46722_(float partial) { return levelData.m_6533_() ? 1.0F : 0.0F; }
    public float m_46661_(float partial) { return levelData.m_6533_() && levelData.m_6534_() ? 1.0F : 0.0F; }
    public boolean m_46471_() { return m_46722_(1.0F) > 0.2F; }
    public boolean m_46470_() { return m_46661_(1.0F) > 0.9F; }
    /**
     * The game also needs the spot at or above the motion-blocking height and a biome that rains
     * there rather than snows or stays dry.
     */
    public boolean m_46758_(BlockPos pos) { return m_46471_() && m_45527_(pos); }
    /** isInWorldBounds: inside the build height and the 30 million block limit. */
    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }

    // ---- entities ----
    /** addFreshEntity: posts EntityJoinLevelEvent; a canceled join keeps the entity out. */
    @Override public boolean m_7967_(Entity entity) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        // A second entity with the same id number replaces the first; the game refuses one whose
        // UUID is already present.
        synchronized (entities) { entities.put(entity.m_19879_(), entity); }
        return true;
    }
    /** Live entities of the level, in the order they came. */
    public List<Entity> entities() {
        // Removed entities leave, and get EntityLeaveLevelEvent, only when something lists the
        // entities; the game posts that event as the entity's tracking ends.
        List<Entity> gone = new ArrayList<>(), live;
        synchronized (entities) {
            for (java.util.Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
                Entity e = it.next();
                if (e.m_213877_()) { it.remove(); gone.add(e); }
            }
            live = new ArrayList<>(entities.values());
        }
        for (Entity e : gone) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(e, this));
        return live;
    }
    public Entity m_6815_(int id) { Entity e; synchronized (entities) { e = entities.get(id); } return e == null || e.m_213877_() ? null : e; }
    public Entity m_8791_(UUID id) { for (Entity e : entities()) if (e.m_20148_().equals(id)) return e; return null; }
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) out.add(p);
        return out;
    }
    public Player m_46003_(UUID id) { for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p; return null; }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }
    public <T extends Entity> List<T> m_142425_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
        return out;
    }
    public Player m_5788_(double x, double y, double z, double range, Predicate<Entity> filter) {
        Player best = null; double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((range < 0 || d < range * range) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
    public Player m_45924_(double x, double y, double z, double range, boolean creativeToo) {
        // Here true lets creative players count, and spectators always count; in the game true
        // leaves creative players out, and spectators are always left out.
        return m_5788_(x, y, z, range, p -> creativeToo || !((Player) p).m_7500_());
    }
    public Player m_45930_(Entity near, double range) { return m_5788_(near.m_20185_(), near.m_20186_(), near.m_20189_(), range, p -> true); }
    /** No entity that blocks building stands where the block would go (shapes are taken as whole blocks). */
    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) {
        return state.m_60812_(this, pos).m_83281_() || m_6443_(Entity.class, new AABB(pos), e -> !e.m_213877_() && e.f_19850_).isEmpty();
    }
    /** The first block or fluid the ray stops at, walked block by block; shapes are taken as whole blocks. */
    public BlockHitResult m_45547_(ClipContext clip) {
        Vec3 from = clip.m_45702_(), to = clip.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Eight samples per block of length can miss a block the ray only grazes; the game's exact
        // traversal finds it and gives the face crossing as the hit location.
        int steps = Math.max(1, (int) Math.ceil(length * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            BlockPos pos = BlockPos.m_274446_(at);
            if (pos.equals(last)) continue;
            BlockState state = m_8055_(pos);
            if (clip.stopsAt(state) || clip.stopsAt(state.m_60819_())) {
                Direction face = last == null ? Direction.m_122378_((int) -Math.signum(dx), (int) -Math.signum(dy), (int) -Math.signum(dz)) : faceBetween(pos, last);
                return new BlockHitResult(at, face == null ? Direction.UP : face, pos, false);
            }
            last = pos;
        }
        Direction face = Direction.m_122378_((int) -Math.signum(dx), (int) -Math.signum(dy), (int) -Math.signum(dz));
        return BlockHitResult.m_82426_(to, face == null ? Direction.UP : face, BlockPos.m_274446_(to));
    }
    private static Direction faceBetween(BlockPos hit, BlockPos before) {
        return Direction.m_122378_(Integer.signum(before.m_123341_() - hit.m_123341_()), Integer.signum(before.m_123342_() - hit.m_123342_()), Integer.signum(before.m_123343_() - hit.m_123343_()));
    }
    public boolean m_45756_(Entity entity, AABB box) {
        // Blocks alone are checked; the game's noCollision also fails on entities with hard
        // collision, such as boats, and, for an entity, on the world border.
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_ - 1.0E-7), (int) Math.floor(box.f_82292_ - 1.0E-7), (int) Math.floor(box.f_82293_ - 1.0E-7)))
            if (m_8055_(p).m_280555_()) return false;
        return true;
    }
    /** No solid block in the box (collision is plain). */
    public boolean m_45772_(AABB box) { return m_45756_(null, box); }
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    // ---- sound, particles and explosions: plain ----
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_142346_(Entity cause, net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos) {}
    public void m_220400_(Entity cause, net.minecraft.world.level.gameevent.GameEvent event, Vec3 pos) {}
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    /** explode: the blocks in reach that are weaker than the blast go (plain: no rays, no entity damage). */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // All settings but NONE destroy; the game keeps blocks for MOB while mobGriefing is off
        // and chooses decay by game rules.
        Explosion.BlockInteraction blocks = interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY;
        // No ExplosionEvent.Start is posted, so a listener cannot cancel the blast as it can under
        // Forge.
        Explosion blast = new Explosion(this, source, x, y, z, radius, false, blocks);
        if (blocks != Explosion.BlockInteraction.KEEP) {
            int r = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.m_274561_(x, y, z);
            for (BlockPos p : BlockPos.m_121976_(centre.m_123341_() - r, centre.m_123342_() - r, centre.m_123343_() - r, centre.m_123341_() + r, centre.m_123342_() + r, centre.m_123343_() + r)) {
                BlockState state = m_8055_(p);
                if (state.m_60795_() || state.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock) continue;
                double d = Math.sqrt(p.m_123331_(centre));
                if (d <= radius && state.m_60734_().m_7325_() < (radius - d) * 5.0F) blast.m_46081_().add(p.m_7949_());
            }
        }
        List<Entity> hit = m_45933_(source, new AABB(x - radius * 2, y - radius * 2, z - radius * 2, x + radius * 2, y + radius * 2, z + radius * 2));
        net.minecraftforge.event.ForgeEventFactory.onExplosionDetonate(this, blast, hit, radius * 2.0);
        blast.m_46075_(true);
        return blast;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
}
