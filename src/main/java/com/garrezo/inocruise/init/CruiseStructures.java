/*
 * Declares the deferred registers for the mod's structure types, structure piece types and
 * structure modifier codecs, all under the inocruise namespace, and the entries placed in them.
 * Each RegistryObject resolves only after its register has been attached to the mod event bus and
 * registration has run, so these fields must not be read earlier.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.village.CruiseVillageStructure;
import com.garrezo.inocruise.village.NoVanillaVillages;
import com.garrezo.inocruise.village.PirateGangwayPiece;
import com.garrezo.inocruise.village.PirateShipPiece;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLanePiece;
import com.garrezo.inocruise.village.VillageWallPiece;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.world.StructureModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the worldgen structure types, the structure piece types of the
 * village and the pirate ship, and the structure modifier codec that removes
 * vanilla villages.
 */
public final class CruiseStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "inocruise");

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.f_256786_, "inocruise");

    /**
     * The outer lambda is the registry supplier; the inner lambda is the StructureType itself,
     * whose single method returns the codec used to read and write inocruise:village structures.
     */
    public static final RegistryObject<StructureType<CruiseVillageStructure>> VILLAGE = STRUCTURE_TYPES.register("village",
            () -> () -> CruiseVillageStructure.CODEC);

    /**
     * The cast picks the loader shape: StructureTemplateType hands the constructor the structure
     * template manager along with the saved tag, which a template-based piece needs to reload.
     */
    public static final RegistryObject<StructurePieceType> VILLAGE_BUILDING = STRUCTURE_PIECES.register("village_building",
            () -> (StructurePieceType.StructureTemplateType) VillageBuildingPiece::new);
    /**
     * ContextlessType loaders get only the saved tag, so lanes, walls and the gangway must be
     * rebuilt from their own saved data alone.
     */
    public static final RegistryObject<StructurePieceType> VILLAGE_LANE = STRUCTURE_PIECES.register("village_lane",
            () -> (StructurePieceType.ContextlessType) VillageLanePiece::new);
    public static final RegistryObject<StructurePieceType> VILLAGE_WALL = STRUCTURE_PIECES.register("village_wall",
            () -> (StructurePieceType.ContextlessType) VillageWallPiece::new);
    /**
     * With no cast, the constructor reference implements StructurePieceType directly and receives
     * the full serialization context plus the tag.
     */
    public static final RegistryObject<StructurePieceType> PIRATE_SHIP = STRUCTURE_PIECES.register("pirate_ship",
            () -> PirateShipPiece::new);
    public static final RegistryObject<StructurePieceType> PIRATE_GANGWAY = STRUCTURE_PIECES.register("pirate_gangway",
            () -> (StructurePieceType.ContextlessType) PirateGangwayPiece::new);

    public static final DeferredRegister<Codec<? extends StructureModifier>> STRUCTURE_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.STRUCTURE_MODIFIER_SERIALIZERS, "inocruise");

    /**
     * Data-driven structure modifiers whose type is inocruise:no_vanilla_villages are decoded
     * through this codec.
     */
    public static final RegistryObject<Codec<NoVanillaVillages>> NO_VANILLA_VILLAGES = STRUCTURE_MODIFIERS.register(
            "no_vanilla_villages", () -> NoVanillaVillages.CODEC
    );

    private CruiseStructures() {
    }
}
