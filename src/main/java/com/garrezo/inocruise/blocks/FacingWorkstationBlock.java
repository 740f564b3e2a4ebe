/*
 * A workstation from the profession library that also faces a horizontal direction, set on
 * placement so that its front points back at the placer. The constructor and state definition
 * build on the parent's. Placement, though, does not call the parent's placement logic and starts
 * from the default state.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraftforge.registries.RegistryObject;

/**
 * A trade's workstation that turns its front toward the player who places it.
 */
public class FacingWorkstationBlock extends WorkstationBlock {

    /**
     * Reuses the standard horizontal facing property rather than defining a new one.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public FacingWorkstationBlock(BlockBehaviour.Properties properties, RegistryObject<Profession> profession,
                                  RegistryObject<RecipeType<ProfessionRecipe>> recipeType) {
        super(properties, profession, recipeType);
        // North is the facing of any state made without a placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the parent's own properties in the state definition; dropping
        // it would remove them.
        super.m_7926_(builder);
        builder.m_61104_(FACING);
    }

    /**
     * Only facing is chosen here; every other property keeps its default. A player looking east
     * places a block facing west.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }
}
