/*
 * A Hercules beetle variant that perches on the side of blocks in the
 * inocruise:lightning_beetle_perches tag, reports a rare variant chance of zero and is caught as
 * its own item. Its spawn rule requires both solid footing from SkySpawns and a nearby perch
 * block, found through the same perch used for perching. On the client it adds occasional rising
 * particles around its body.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * Lightning Beetle — a Hercules beetle variant that perches on the side of blocks in the
 * lightning_beetle_perches tag, spawns only near them, and gives off sparks on the client.
 */
public class LightningBeetleEntity extends HerculesBeetleEntity {

    public static final TagKey<Block> PERCHES = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("inocruise", "lightning_beetle_perches"));
    public static final CreaturePerch LIGHTNING_PERCH = CreaturePerch.onSide(PERCHES);

    /**
     * The radius given to the perch's isNear check when spawning.
     */
    private static final int TRUNK_RADIUS = 4;

    public LightningBeetleEntity(EntityType<? extends LightningBeetleEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The footing test runs first and && short-circuits, so the nearby-perch scan runs only where
     * the footing check passes.
     */
    public static boolean checkLightningSpawnRules(EntityType<? extends Mob> type,
                                                   ServerLevelAccessor level, MobSpawnType reason,
                                                   BlockPos pos, RandomSource random) {
        // Needs solid footing and a perch block nearby.
        return SkySpawns.onSolidGround(level, reason, pos)
                && LIGHTNING_PERCH.isNear(level, pos, TRUNK_RADIUS);
    }

    @Override
    public CreaturePerch getPerch() {
        return LIGHTNING_PERCH;
    }

    @Override
    protected float getRareVariantChance() {
        return 0.0F;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // On about one client tick in twelve. x and z get (r - 0.5) * 0.4 added, a range of -0.2
        // to 0.2; for example, r = 0.9 gives 0.16. y lands 0.2 to 0.4 above the feet, and the
        // particle rises at 0.05 per tick.
        if (this.m_9236_().m_5776_() && this.f_19796_.m_188503_(12) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                    this.m_20186_() + 0.2 + this.f_19796_.m_188500_() * 0.2,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                    0.0, 0.05, 0.0);
        }
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.LIGHTNING_BEETLE.get());
    }
}
