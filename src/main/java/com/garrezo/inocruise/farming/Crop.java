package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.RegistryObject;

/**
 * One crop: the produce item that also plants it, the crop block, and the wild plant,
 * together with the Farmer level it needs and its optional rare drop.
 */
public record Crop(RegistryObject<ProfessionSeedsItem> produce, RegistryObject<CruiseCropBlock> crop,
                   RegistryObject<WildPlantBlock> wild, int minLevel,
                   @Nullable Supplier<? extends Item> rare, float rareChance)
{
    /** Base rarity of a wild plant, before the crop's level is added. */
    public static final int WILD_RARITY_BASE = 6;

    /** Rarity of a wild plant: rarer the higher the crop's level. */
    public static int wildRarity(int minLevel)
    {
        // A crop of level 4 has a rarity of 10.
        return WILD_RARITY_BASE + minLevel;
    }

    /** Farmer xp for one harvest. */
    public static long xpPerHarvest(int minLevel)
    {
        // A crop of level 4 gives 9 xp per harvest.
        return 5 + minLevel;
    }

    /**
     * Every soil other than SAND gives the wild plant DIRT.
     */
    public static Crop register(String name, Soil soil, MapColor colour, int minLevel,
                                @Nullable Supplier<? extends Item> rare, float rareChance)
    {
        // The one-slot array lets the item's supplier point at the crop block registered after it.
        // The slot is read only when that supplier runs, after it is filled.
        @SuppressWarnings({"unchecked", "rawtypes"})
        RegistryObject<CruiseCropBlock>[] crop = new RegistryObject[1];
        RegistryObject<ProfessionSeedsItem> produce = CruiseRegistry.registerItem(name,
                () -> new ProfessionSeedsItem(crop[0].get(), new Item.Properties(), CruiseProfessions.FARMER, minLevel));
        // The block is registered under the name plus " Crop", so it does not clash with the item
        // registered under the bare name.
        crop[0] = CruiseRegistry.registerBlockOnly(name + " Crop",
                () -> new CruiseCropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_).m_284180_(colour), soil, produce,
                        CruiseProfessions.FARMER, xpPerHarvest(minLevel), rare, rareChance, minLevel));
        // Breaks instantly, has no collision and is destroyed when pushed.
        RegistryObject<WildPlantBlock> wild = CruiseRegistry.registerBlock("Wild " + name,
                () -> new WildPlantBlock(BlockBehaviour.Properties.m_284310_().m_284180_(colour).m_60910_().m_60966_()
                        .m_60918_(SoundType.f_56740_)
                        .m_222979_(BlockBehaviour.OffsetType.XZ)
                        .m_278166_(PushReaction.DESTROY),
                        soil == Soil.SAND ? Soil.SAND : Soil.DIRT));
        return new Crop(produce, crop[0], wild, minLevel, rare, rareChance);
    }
}
