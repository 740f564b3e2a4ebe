package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/**
 * A harvest grown from a sown crop block, gathered by Farmers.
 *
 * @param produce  the item it yields
 * @param crop     the crop block
 * @param minLevel the Farmer level it needs
 */
public record SownHarvest(
        Supplier<? extends Item> produce,
        RegistryObject<CruiseCropBlock> crop,
        int minLevel) {

    public static final int GOLDEN_MATSUTAKE_LEVEL = 35;

    public static final int CACTUS_FLOWER_LEVEL = 45;

    /** Growth slowness given to every sown crop. */
    public static final int SLOWNESS = 2;

    /** Register the crop block for one. */
    public static SownHarvest register(String name, Soil soil, MapColor colour, Supplier<? extends Item> produce,
                                       int minLevel) {
        // No item is registered here; the crop drops the given produce. The same minLevel sets
        // both the Farmer level needed and the experience per harvest.
        RegistryObject<CruiseCropBlock> crop = CruiseRegistry.registerBlockOnly(name + " Crop",
                () -> new CruiseCropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)
                        .m_284180_(colour), soil, produce, CruiseProfessions.FARMER,
                        Crop.xpPerHarvest(minLevel), null, 0.0F, minLevel, SLOWNESS));
        return new SownHarvest(produce, crop, minLevel);
    }
}
