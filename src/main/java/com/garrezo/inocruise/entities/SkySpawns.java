package com.garrezo.inocruise.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

/** Shared spawn conditions. */
public final class SkySpawns {

    private SkySpawns() {
    }

    /** Requires a sturdy block below, except for spawners and spawn eggs. */
    public static boolean onSolidGround(ServerLevelAccessor level, MobSpawnType reason, BlockPos pos) {
        // Spawners and spawn eggs skip the ground test entirely.
        if (reason == MobSpawnType.SPAWNER || reason == MobSpawnType.SPAWN_EGG) {
            return true;
        }
        BlockPos below = pos.m_7495_();
        // Requires the block directly below to be sturdy on its top face.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

}
