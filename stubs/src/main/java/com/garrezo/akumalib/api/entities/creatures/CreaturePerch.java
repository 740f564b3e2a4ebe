// Replacement for akumalib's CreaturePerch, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * Where a creature rests: on top of, or clinging to the side of, blocks of a tag. For a perch on top,
 * chance is how often a creature spawned naturally looks for one (spawned any other way, it always does).
 */
public final class CreaturePerch {
    private final TagKey<Block> blocks;
    private final boolean onTop;
    private final float chance;

    private CreaturePerch(TagKey<Block> blocks, boolean onTop, float chance) { this.blocks = blocks; this.onTop = onTop; this.chance = chance; }

    public static CreaturePerch onTop(TagKey<Block> blocks, float chance) { return new CreaturePerch(blocks, true, chance); }
    public static CreaturePerch onSide(TagKey<Block> blocks) { return new CreaturePerch(blocks, false, 1.0F); }

    public TagKey<Block> blocks() { return blocks; }
    public boolean isOnTop() { return onTop; }
    public float chance() { return chance; }

    /** Whether this block can hold a creature now. */
    public boolean fits(LevelReader level, BlockPos pos) {
        if (!level.m_8055_(pos).m_204336_(blocks)) return false;
        return onTop ? level.m_8055_(pos.m_7494_()).m_60795_() : side(level, pos) != null;
    }

    /** The open side a clinging creature sits on, or null. */
    @Nullable
    public Direction side(LevelReader level, BlockPos pos) {
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST})
            if (level.m_8055_(pos.m_121945_(d)).m_60795_()) return d;
        return null;
    }

    public boolean isNear(ServerLevelAccessor level, BlockPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (level.m_8055_(pos.m_7918_(dx, dy, dz)).m_204336_(blocks)) return true;
        return false;
    }
}
