// Stand-in for Minecraft's GameTestHelper: only the members this mod calls; works on a ServerLevel relative to an origin.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final long timeout;
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<Runnable> conditions = new ArrayList<>();
    private final TreeMap<Long, List<Runnable>> delayed = new TreeMap<>();
    private long tick;
    private boolean succeeded;
    private Throwable failure;
    private Throwable lastWait;

    /** A test on the level, its structure's corner at origin, failing if not done within timeout ticks. */
    public GameTestHelper(ServerLevel level, BlockPos origin, long timeout) {
        this.level = level;
        this.origin = origin;
        this.timeout = timeout;
    }

    /** getLevel */
    public ServerLevel m_177100_() {
        return level;
    }

    /** absolutePos */
    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_121955_(relative);
    }

    /** absoluteVec */
    public Vec3 m_177227_(Vec3 relative) {
        return relative.m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
    }

    /** setBlock */
    public void m_177252_(BlockPos pos, BlockState state) {
        level.m_7731_(m_177449_(pos), state, 3);
    }

    /** setBlock */
    public void m_177245_(BlockPos pos, Block block) {
        m_177252_(pos, block.m_49966_());
    }

    /** setBlock */
    public void m_177107_(int x, int y, int z, Block block) {
        m_177245_(new BlockPos(x, y, z), block);
    }

    /** getBlockState */
    public BlockState m_177232_(BlockPos pos) {
        return level.m_8055_(m_177449_(pos));
    }

    /** getBlockEntity */
    public BlockEntity m_177347_(BlockPos pos) {
        return level.m_7702_(m_177449_(pos));
    }

    /** spawn: on the block's bottom centre, kept from despawning, added to the level. */
    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos pos) {
        return spawn(type, m_177227_(Vec3.m_82539_(pos)));
    }

    /** spawn */
    public <E extends Entity> E m_177168_(EntityType<E> type, int x, int y, int z) {
        return m_177176_(type, new BlockPos(x, y, z));
    }

    private <E extends Entity> E spawn(EntityType<E> type, Vec3 at) {
        E entity = type.m_20615_(level);
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        if (entity instanceof Mob mob) mob.m_21530_();
        level.m_7967_(entity);
        return entity;
    }

    /** makeMockPlayer: a player of this level, not added to it. */
    public Player m_177368_() {
        return new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /** assertFalse */
    public void m_277053_(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    /** fail */
    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    /** succeed */
    public void m_177412_() {
        if (failure == null) succeeded = true;
    }

    /** succeedWhen: the test passes on the first tick the check runs without throwing. */
    public void m_177361_(Runnable check) {
        conditions.add(check);
    }

    /** onEachTick */
    public void m_177423_(Runnable task) {
        eachTick.add(task);
    }

    /** runAfterDelay: runs after that many ticks of the test. */
    public void m_177306_(long delay, Runnable task) {
        delayed.computeIfAbsent(tick + Math.max(delay, 0L), t -> new ArrayList<>()).add(task);
    }

    /** getTick: ticks since the test began. */
    public long m_177436_() {
        return tick;
    }

    /** One tick of the test, run by whoever runs the tests after each server tick. */
    public void tick() {
        if (done()) return;
        tick++;
        try {
            for (Runnable task : List.copyOf(eachTick)) task.run();
            while (!done() && !delayed.isEmpty() && delayed.firstKey() <= tick) {
                Map.Entry<Long, List<Runnable>> due = delayed.pollFirstEntry();
                for (Runnable task : due.getValue()) task.run();
            }
            for (Runnable check : List.copyOf(conditions)) {
                if (done()) break;
                try {
                    check.run();
                    m_177412_();
                } catch (GameTestAssertException wait) {
                    lastWait = wait;
                }
            }
        } catch (Throwable t) {
            fail(t);
        }
        if (!done() && tick >= timeout) {
            fail(lastWait != null ? lastWait : new GameTestAssertException("Timed out after " + timeout + " ticks"));
        }
    }

    /** Marks the test failed (the runner calls it when the test method itself throws). */
    public void fail(Throwable cause) {
        if (!done()) failure = cause;
    }

    public boolean done() {
        return succeeded || failure != null;
    }

    public boolean succeeded() {
        return succeeded;
    }

    /** Why it failed, or null. */
    public Throwable failure() {
        return failure;
    }
}
