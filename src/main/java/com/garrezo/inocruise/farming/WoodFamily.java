/*
 * Builds and holds one tree species' thirteen registered blocks together with its BlockSetType and
 * WoodType. register turns the display name into an id and names the set and wood type after it.
 * It then registers each block through CruiseRegistry with a lazy constructor, sharing the set
 * among door, trapdoor, button and plate and the wood type with the gate. Two helpers give pillars
 * an axis-dependent map colour and everything else one colour. Afterwards, strippedOf serves
 * WoodEvents and all lists the blocks.
 */
package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/**
 * One species: every block the tree draws on, already registered.
 */
public record WoodFamily(
        String name,
        BlockSetType set,
        WoodType wood,
        RegistryObject<WoodBlocks.Pillar> log,
        RegistryObject<WoodBlocks.Pillar> strippedLog,
        RegistryObject<WoodBlocks.Pillar> woodBlock,
        RegistryObject<WoodBlocks.Pillar> strippedWood,
        RegistryObject<Block> planks,
        RegistryObject<SlabBlock> slab,
        RegistryObject<StairBlock> stairs,
        RegistryObject<FenceBlock> fence,
        RegistryObject<FenceGateBlock> gate,
        RegistryObject<DoorBlock> door,
        RegistryObject<TrapDoorBlock> trapdoor,
        RegistryObject<ButtonBlock> button,
        RegistryObject<PressurePlateBlock> plate
) {
    /** How long a wooden button stays pressed, in ticks. */
    private static final int BUTTON_TICKS = 30;

    /**
     * Registers the whole set as flammable timber.
     *
     * @param name  the species' display name, {@code Teak}
     * @param bark  the map colour of the bark
     * @param heart the map colour of the cut wood
     */
    public static WoodFamily register(final String name, final MapColor bark, final MapColor heart) {
        // Shortcut for the usual case: it passes true, so all six WoodBlocks kinds report burning.
        return register(name, bark, heart, true);
    }

    /**
     * As {@link #register(String, MapColor, MapColor)}, with the flammability chosen.
     *
     * @param flammable false makes the logs, planks, slabs, stairs, fences and gates neither catch
     *                  fire nor spread it
     */
    public static WoodFamily register(
            final String name,
            final MapColor bark,
            final MapColor heart,
            final boolean flammable
    ) {
        // Lower-cases, turns spaces into underscores and drops apostrophes, so "King's Pine"
        // becomes "kings_pine". Block names below still come from the display name.
        final String id = name.toLowerCase(Locale.ROOT).replace(' ', '_').replace("'", "");

        // Set and wood type share the name inocruise/<id>, e.g. inocruise/teak; the wood type is
        // built from this set, so the set must exist first.
        final BlockSetType set = BlockSetType.m_272115_(new BlockSetType("inocruise/" + id));
        final WoodType wood = WoodType.m_61844_(new WoodType("inocruise/" + id, set));

        // Each registration takes a supplier, so the block is made only when it runs; the same
        // flammable flag feeds both the properties and the block's burns field.
        final RegistryObject<WoodBlocks.Pillar> log = CruiseRegistry.registerBlock(name + " Log", () ->
                new WoodBlocks.Pillar(pillar(bark, heart, flammable), flammable));
        // Stripped log and stripped wood get heart on side and end, so their map colour is the
        // same upright or lying.
        final RegistryObject<WoodBlocks.Pillar> strippedLog = CruiseRegistry.registerBlock("Stripped " + name + " Log", () ->
                new WoodBlocks.Pillar(pillar(heart, heart, flammable), flammable));
        // Wood block: bark on side and end, so it shows the bark colour whatever its axis.
        final RegistryObject<WoodBlocks.Pillar> woodBlock = CruiseRegistry.registerBlock(name + " Wood", () ->
                new WoodBlocks.Pillar(pillar(bark, bark, flammable), flammable));
        final RegistryObject<WoodBlocks.Pillar> strippedWood = CruiseRegistry.registerBlock("Stripped " + name + " Wood", () ->
                new WoodBlocks.Pillar(pillar(heart, heart, flammable), flammable));

        final RegistryObject<Block> planks = CruiseRegistry.registerBlock(name + " Planks", () ->
                new WoodBlocks.Planks(plain(heart, flammable), flammable));
        final RegistryObject<SlabBlock> slab = CruiseRegistry.registerBlock(name + " Slab", () ->
                new WoodBlocks.Slab(plain(heart, flammable), flammable));
        // The nested supplier delays planks.get() until StairBlock calls it rather than running it
        // while this lambda builds the block; planks is declared above, so the captured variable
        // is already assigned.
        final RegistryObject<StairBlock> stairs = CruiseRegistry.registerBlock(name + " Stairs", () ->
                new WoodBlocks.Stairs(() -> planks.get().m_49966_(), plain(heart, flammable), flammable));
        final RegistryObject<FenceBlock> fence = CruiseRegistry.registerBlock(name + " Fence", () ->
                new WoodBlocks.Fence(plain(heart, flammable), flammable));
        final RegistryObject<FenceGateBlock> gate = CruiseRegistry.registerBlock(name + " Fence Gate", () ->
                new WoodBlocks.Gate(plain(heart, flammable), wood, flammable));

        // Door, trapdoor and plate are vanilla classes, not WoodBlocks ones, so flammable reaches
        // them only through the properties from plain.
        final RegistryObject<DoorBlock> door = CruiseRegistry.registerBlock(name + " Door", () ->
                new DoorBlock(plain(heart, flammable).m_60955_().m_60978_(3.0F), set));
        // No mob may spawn on a trapdoor.
        final RegistryObject<TrapDoorBlock> trapdoor = CruiseRegistry.registerBlock(name + " Trapdoor", () ->
                new TrapDoorBlock(plain(heart, flammable).m_60955_().m_60978_(3.0F)
                        .m_60922_((state, level, pos, entity) -> false), set));

        // The button builds its own properties and takes neither the heart colour nor the
        // flammable flag; BUTTON_TICKS goes to ButtonBlock with the shared set.
        final RegistryObject<ButtonBlock> button = CruiseRegistry.registerBlock(name + " Button", () ->
                new ButtonBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_)
                        .m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_), set, BUTTON_TICKS, true));
        final RegistryObject<PressurePlateBlock> plate = CruiseRegistry.registerBlock(name + " Pressure Plate", () ->
                new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING,
                        plain(heart, flammable).m_60910_().m_60978_(0.5F), set));

        // The record gets id, not the display name, so name() returns e.g. "kings_pine".
        return new WoodFamily(id, set, wood, log, strippedLog, woodBlock,
                strippedWood, planks, slab, stairs, fence, gate, door, trapdoor, button, plate);
    }

    /** A pillar's properties: the end colour when standing upright, the side colour otherwise. */
    private static BlockBehaviour.Properties pillar(
            final MapColor side,
            final MapColor end,
            final boolean flammable
    ) {
        // Map colour is chosen per state: axis Y gives end and X or Z gives side, so a log (side
        // bark, end heart) shows heart upright and bark lying down.
        final BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_()
                .m_284495_(state -> state.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y
                        ? end : side)
                .m_280658_(NoteBlockInstrument.BASS)
                .m_60978_(2.0F)
                .m_60918_(SoundType.f_56736_);
        // Both helpers apply m_278183_ only when flammable, so one flag decides the properties and
        // the WoodBlocks burns field alike.
        return flammable ? properties.m_278183_() : properties;
    }

    /** The properties of everything that is one colour throughout: planks, slabs, stairs, fences. */
    private static BlockBehaviour.Properties plain(final MapColor colour, final boolean flammable) {
        final BlockBehaviour.Properties properties = BlockBehaviour.Properties.m_284310_()
                .m_284180_(colour)
                .m_280658_(NoteBlockInstrument.BASS)
                .m_60913_(2.0F, 3.0F)
                .m_60918_(SoundType.f_56736_);
        return flammable ? properties.m_278183_() : properties;
    }

    /** Everything that was registered under this family. */
    public List<RegistryObject<? extends Block>> all() {
        // The thirteen blocks in registration order; set and wood are left out as they are not
        // blocks, and List.of rejects null entries.
        return List.of(log, strippedLog, woodBlock, strippedWood, planks, slab, stairs, fence, gate,
                door, trapdoor, button, plate);
    }

    /** The stripped twin of {@code block}, null when {@code block} isn't this family's log or wood. */
    public RegistryObject<WoodBlocks.Pillar> strippedOf(final Block block) {
        // Identity comparison against this family's registered instances; a stripped log or any
        // other block falls through to null.
        if (block == log.get()) {
            return strippedLog;
        }
        if (block == woodBlock.get()) {
            return strippedWood;
        }
        // null tells WoodEvents to try the next family.
        return null;
    }
}
