/*
 * Passes every candidate position while the mod named by its "mod" field is not loaded, and none
 * once it is; the position, random source and context play no part in the test. The codec reads
 * that single string field, and mod() exposes it.
 */
package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruisePlacements;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraftforge.fml.ModList;

/**
 * Keeps a feature only while the named mod is absent.
 */
public class ModAbsentFilter extends PlacementFilter {

    public static final Codec<ModAbsentFilter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("mod").forGetter(filter -> filter.mod)
    ).apply(instance, ModAbsentFilter::new));

    private final String mod;

    /**
     * @param mod the mod id whose presence forbids the feature
     */
    public ModAbsentFilter(String mod) {
        this.mod = mod;
    }

    public String mod() {
        return mod;
    }

    public boolean isAbsent() {
        // The mod list is asked afresh on each placement call, with nothing stored, so the result
        // follows whatever that list reports at the time.
        return !ModList.get().isLoaded(mod);
    }

    @Override
    protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        return isAbsent();
    }

    @Override
    public PlacementModifierType<?> m_183327_() {
        return CruisePlacements.MOD_ABSENT.get();
    }
}
