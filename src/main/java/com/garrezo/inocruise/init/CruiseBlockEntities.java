/*
 * Holds the block entity types, each registered through CruiseRegistry.registerBlockEntity with a
 * factory and the blocks it serves. Blocks are fetched inside suppliers, so CruiseBlocks entries
 * are read only when the supplier runs. Calling init() loads the class, which runs these static
 * registrations.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.blocks.ChimneyCapEntity;
import com.garrezo.inocruise.blocks.LockerEntity;
import com.garrezo.inocruise.hunting.SpecimenCaseEntity;
import com.garrezo.inocruise.tournament.FishTrophyEntity;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.RegistryObject;

public class CruiseBlockEntities {

    /**
     * Private so that the class only ever serves as a holder of static fields.
     */
    private CruiseBlockEntities() {}

    public static final RegistryObject<BlockEntityType<SpecimenCaseEntity>> SPECIMEN_CASE =
            CruiseRegistry.registerBlockEntity("specimen_case",
                    () -> BlockEntityType.Builder.m_155273_(SpecimenCaseEntity::new,
                            new Block[]{CruiseBlocks.SPECIMEN_CASE.get()}).m_58966_(null));

    /**
     * Four different blocks share this one type, so each of them gets a LockerEntity.
     */
    public static final RegistryObject<BlockEntityType<LockerEntity>> LOCKER =
            CruiseRegistry.registerBlockEntity("locker",
                    () -> BlockEntityType.Builder.m_155273_(LockerEntity::new,
                            new Block[]{CruiseBlocks.SHIPS_LOCKER.get(), CruiseBlocks.REINFORCED_LOCKER.get(),
                            CruiseBlocks.KUUIGOSU_LOCKER.get(), CruiseBlocks.ADAM_STRONGBOX.get()}).m_58966_(null));

    /**
     * All four chimney cap blocks share one ChimneyCapEntity type.
     */
    public static final RegistryObject<BlockEntityType<ChimneyCapEntity>> CHIMNEY_CAP =
            CruiseRegistry.registerBlockEntity("chimney_cap",
                    () -> BlockEntityType.Builder.m_155273_(ChimneyCapEntity::new,
                            new Block[]{CruiseBlocks.CHIMNEY_CAP.get(), CruiseBlocks.SANDSTONE_CHIMNEY_CAP.get(),
                            CruiseBlocks.STONE_CHIMNEY_CAP.get(), CruiseBlocks.TERRACOTTA_CHIMNEY_CAP.get()}).m_58966_(null));

    /**
     * The registry id "fishing_trophy" does not match the field name, so anything that looks this
     * type up by id must use that string.
     */
    public static final RegistryObject<BlockEntityType<FishTrophyEntity>> FISH_TROPHY =
            CruiseRegistry.registerBlockEntity("fishing_trophy",
                    () -> BlockEntityType.Builder.m_155273_(FishTrophyEntity::new,
                            new Block[]{CruiseBlocks.FISH_TROPHY.get()}).m_58966_(null));

    /**
     * Empty on purpose: calling it forces the static fields above to initialize.
     */
    public static void init() {}
}
