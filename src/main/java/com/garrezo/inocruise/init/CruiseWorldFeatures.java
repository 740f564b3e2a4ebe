/*
 * Creates the deferred register for worldgen features under the inocruise namespace and one entry
 * for each feature, each built with the codec that reads its configuration from data files.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.farming.GiantTreeFeature;
import com.garrezo.inocruise.farming.PalmTreeFeature;
import com.garrezo.inocruise.farming.ShrubFeature;
import com.garrezo.inocruise.mining.BoulderFeature;
import com.garrezo.inocruise.village.VillageRoadClearingFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers ino-cruise's worldgen {@link Feature}s: boulders, shrubs, giant
 * and palm trees, and the village road clearing.
 */
public final class CruiseWorldFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.f_256833_, "inocruise");

    /**
     * Boulders take the stock block-state configuration, so a configured boulder supplies a single
     * block state in its data.
     */
    public static final RegistryObject<BoulderFeature> BOULDER = FEATURES.register("boulder",
            () -> new BoulderFeature(BlockStateConfiguration.f_67546_));

    /**
     * Shrubs and both tree kinds read their own Config records, whose codecs set which fields a
     * configured feature file must supply.
     */
    public static final RegistryObject<ShrubFeature> SHRUB = FEATURES.register("shrub",
            () -> new ShrubFeature(ShrubFeature.Config.CODEC));
    public static final RegistryObject<GiantTreeFeature> GIANT_TREE = FEATURES.register("giant_tree",
            () -> new GiantTreeFeature(GiantTreeFeature.Config.CODEC));
    public static final RegistryObject<PalmTreeFeature> PALM_TREE = FEATURES.register("palm_tree",
            () -> new PalmTreeFeature(PalmTreeFeature.Config.CODEC));

    /**
     * The road clearing takes no configuration; its configured form carries an empty config.
     */
    public static final RegistryObject<VillageRoadClearingFeature> VILLAGE_ROAD_CLEARING = FEATURES.register(
            "village_road_clearing",
            () -> new VillageRoadClearingFeature(NoneFeatureConfiguration.f_67815_)
    );

    private CruiseWorldFeatures() {
    }
}
