/*
 * A block item that places the grand piano and also counts as an Instrument. Its radius, minutes
 * and make are read from the GrandPianoBlock it places, while voice and style are fixed. Because
 * style is PIANO, the inherited modelIndex returns PIANO_MODEL whatever the make.
 */
package com.garrezo.inocruise.music;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * The grand piano as an item. Its reach, duration and make come from the block.
 */
public class GrandPianoItem extends BlockItem implements Instrument {

    /**
     * The same block handed to the BlockItem constructor, kept with its piano type so that its
     * getters can be called.
     */
    private final GrandPianoBlock piano;

    public GrandPianoItem(GrandPianoBlock piano, Item.Properties properties) {
        super(piano, properties);
        this.piano = piano;
    }

    @Override
    public int radius() {
        return this.piano.radius();
    }

    @Override
    public int minutes() {
        return this.piano.minutes();
    }

    @Override
    public NoteBlockInstrument voice() {
        return NoteBlockInstrument.HARP;
    }

    @Override
    public InstrumentItem.Style style() {
        // PIANO makes modelIndex skip the make and style numbering.
        return InstrumentItem.Style.PIANO;
    }

    @Override
    public InstrumentItem.Make make() {
        return this.piano.make();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Uses the shared reach-and-lasts lines, with a piano-specific usage line.
        Instrument.describe(this, tooltip, "tooltip.inocruise.piano.use");
    }
}
