package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.ProfessionBlockItem;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/**
 * A tree registered as a leaves block and a sapling.
 *
 * @param tint a fixed leaf tint, or -1 for none
 */
public record PlainTree(
        RegistryObject<FruitLeavesBlock> leaves,
        RegistryObject<FruitSaplingBlock> sapling,
        int tint) {

    /** Register one, with a hurried sapling. */
    public static PlainTree register(String treeName, MapColor leafColour, int tint, int light, int minLevel) {
        // This overload always passes true for hurried.
        return register(treeName, leafColour, tint, light, minLevel, true);
    }

    /**
     * Register one: its leaves, and a sapling whose item takes a Lumberjack of at least
     * {@code minLevel}.
     *
     * @param hurried passed on to the sapling block
     */
    public static PlainTree register(String treeName, MapColor leafColour, int tint, int light, int minLevel,
                                     boolean hurried) {
        // For example, "Star Fruit" becomes "star_fruit", the name the grower is given.
        String tree = treeName.toLowerCase(Locale.ROOT).replace(' ', '_');
        RegistryObject<FruitLeavesBlock> leaves = CruiseRegistry.registerBlock(treeName + " Leaves",
                () -> new FruitLeavesBlock(leafProperties(leafColour, light)));

        RegistryObject<FruitSaplingBlock> sapling = CruiseRegistry.registerBlock(treeName + " Sapling",
                () -> new FruitSaplingBlock(new FruitTreeGrower(tree),
                        BlockBehaviour.Properties.m_60926_(Blocks.f_50746_), null, hurried),
                block -> new ProfessionBlockItem(block, new Item.Properties(), CruiseProfessions.LUMBERJACK, minLevel));

        return new PlainTree(leaves, sapling, tint);
    }

    /** Leaf properties in this map colour, glowing at {@code light} if it is above zero. */
    private static BlockBehaviour.Properties leafProperties(MapColor colour, int light) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                .m_284180_(colour);
        // The glow is the same in every state. A light of zero or less leaves the copied
        // properties as they are.
        return light > 0 ? properties.m_60953_(s -> light) : properties;
    }

    /** The fixed leaf tint, or null if there is none. */
    @Nullable
    public Integer fixedTint() {
        // -1 marks no tint, so the colour 0xFFFFFFFF can't be used as a fixed tint.
        return tint == -1 ? null : tint;
    }
}
