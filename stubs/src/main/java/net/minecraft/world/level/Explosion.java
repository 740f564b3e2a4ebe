// Stand-in for Minecraft's Explosion: keeps the blocks it is to break; the blast itself is plain.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction interaction;
    private final ObjectArrayList<BlockPos> toBlow = new ObjectArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) { this(level, source, x, y, z, radius, false, BlockInteraction.DESTROY); }
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, java.util.List<BlockPos> toBlow) {
        this(level, source, x, y, z, radius);
        this.toBlow.addAll(toBlow);
    }
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.interaction = interaction;
    }

    public ObjectArrayList<BlockPos> m_46081_() { return toBlow; }
    /** Breaks the blocks listed (drops are plain). */
    public void m_46075_(boolean particles) {
        if (interaction == BlockInteraction.KEEP) return;
        // The game's finalizeExplosion also drops items, places fire when asked, and plays
        // particles and sound; here the fire flag is ignored.
        for (BlockPos p : toBlow) level.m_7731_(p, level.m_6425_(p).m_76188_(), 3);
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
