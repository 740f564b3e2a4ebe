package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.gathering.ProfessionBlockItem;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.RegistryObject;

/**
 * A fruit tree's registered parts: the leaves, the sapling, the hanging
 * fruit block and the fruit item.
 *
 * {@link #register} creates all of them with names derived from the tree
 * and fruit names, so every tree is set up the same way.
 */
public record FruitTree(
        RegistryObject<FruitLeavesBlock> leaves,
        RegistryObject<FruitSaplingBlock> sapling,
        RegistryObject<HangingFruitBlock> fruit,
        Supplier<? extends Item> fruitItem,
        /** The canopy's foliage tint, as {@code 0xRRGGBB}, or {@link #BIOME_TINT} for the biome's own. */
        int tint,
        /** The profession level needed for the sapling; also raises the fruit's XP. */
        int minLevel) {

    /** Tint value for a canopy that keeps the biome's foliage colour. */
    public static final int BIOME_TINT = -1;

    /** Experience for picking one fruit: four plus the tree's level. */
    public static long xpPerFruit(int minLevel) {
        // For example, a tree of level 10 pays 14 XP per fruit.
        return 4L + minLevel;
    }

    /** Growth chance handed to each hanging fruit block. */
    public static final float GROW_CHANCE = 0.35F;

    /**
     * Register a complete fruit tree.
     *
     * @param treeName the tree's name; leaves, sapling and tree feature are named after it.
     * @param fruitName the fruit's name; the hanging fruit block is named after it.
     * @param soil an extra tag the sapling may stand on, or {@code null} for the vanilla rule alone.
     */
    public static FruitTree register(
            String treeName, String fruitName, Supplier<? extends Item> fruitItem,
            MapColor leafColour, @Nullable TagKey<Block> soil, int minLevel) {
        // The canopy keeps the biome's foliage colour.
        return register(treeName, fruitName, fruitItem, leafColour, soil, minLevel, BIOME_TINT);
    }

    /**
     * Register a complete fruit tree of its own colour.
     *
     * @param tint the canopy's flat foliage tint as {@code 0xRRGGBB}, or {@link #BIOME_TINT} to keep the biome's.
     */
    public static FruitTree register(
            String treeName, String fruitName, Supplier<? extends Item> fruitItem,
            MapColor leafColour, @Nullable TagKey<Block> soil, int minLevel, int tint) {
        // The leaves are a plain FruitLeavesBlock.
        return register(treeName, fruitName, fruitItem, leafColour, soil, minLevel, tint, FruitLeavesBlock::new);
    }

    /**
     * Register a fruit tree with its own kind of leaves block.
     *
     * @param breaks builds the leaves block from its properties.
     */
    public static FruitTree register(
            String treeName,
            String fruitName,
            Supplier<? extends Item> fruitItem,
            MapColor leafColour,
            @Nullable TagKey<Block> soil,
            int minLevel,
            int tint,
            Function<BlockBehaviour.Properties, ? extends FruitLeavesBlock> breaks) {
        // The tree feature's key is derived from this name.
        String tree = treeName.toLowerCase(Locale.ROOT).replace(' ', '_');
        // Every registry name comes from treeName or fruitName. Only spaces become underscores in
        // the feature name, so "Golden Pear" gives the feature inocruise:golden_pear_tree.
        RegistryObject<FruitLeavesBlock> leaves = CruiseRegistry.registerBlock(treeName + " Leaves",
                () -> breaks.apply(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_).m_284180_(leafColour)));
        // The sapling item asks for the Farmer or the Lumberjack level.
        RegistryObject<FruitSaplingBlock> sapling = CruiseRegistry.registerBlock(treeName + " Sapling",
                () -> new FruitSaplingBlock(new FruitTreeGrower(tree), BlockBehaviour.Properties.m_60926_(Blocks.f_50746_), soil),
                block -> new ProfessionBlockItem(block, new Item.Properties(), CruiseProfessions.FARMER, minLevel)
                        .or(CruiseProfessions.LUMBERJACK, minLevel));
        // The hanging fruit has no item of its own; picking it pays Farmer XP.
        RegistryObject<HangingFruitBlock> fruit = CruiseRegistry.registerBlockOnly("Hanging " + fruitName,
                () -> new CruiseFruitBlock(BlockBehaviour.Properties.m_284310_().m_284180_(leafColour).m_60910_()
                        .m_60977_().m_60966_().m_60918_(SoundType.f_56758_).m_278166_(PushReaction.DESTROY),
                        fruitItem, CruiseProfessions.FARMER, xpPerFruit(minLevel), GROW_CHANCE, minLevel));
        // The fruit item is only passed through and is not registered here.
        return new FruitTree(leaves, sapling, fruit, fruitItem, tint, minLevel);
    }
}
