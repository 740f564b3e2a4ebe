package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/** Perch tag and spawn rule for swamp creatures. */
public final class SwampPerches {

    public static final TagKey<Block> PERCHES = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("inocruise", "swamp_perches"));
    /**
     * One shared instance for every swamp creature; the rock lizard passes 1.0F for the same onTop
     * argument.
     */
    public static final CreaturePerch PERCH = CreaturePerch.onTop(PERCHES, 0.5f);

    /** Search radius for a perch block around the spawn position. */
    private static final int RADIUS = 4;

    private SwampPerches() {
    }

    /** The vanilla mob rules, plus a perch nearby. */
    public static boolean checkSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The vanilla rules must pass first; only then is a perch searched for within 4 blocks of
        // pos.
        return Mob.m_217057_(type, level, reason, pos, random) && PERCH.isNear(level, pos, RADIUS);
    }

}
