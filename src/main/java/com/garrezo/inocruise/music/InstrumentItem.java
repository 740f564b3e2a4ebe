/*
 * A held instrument whose stats are fixed when it is constructed and exposed through Instrument.
 * The interface's defaults build on these getters: betterThan compares radius, then minutes, and
 * modelIndex numbers the item by make and style.
 */
package com.garrezo.inocruise.music;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * An instrument held as an item.
 */
public class InstrumentItem extends Item implements Instrument {

    /** The kind of instrument. */
    public enum Style {
        /**
         * Order matters: modelIndex adds the style ordinal, so FLUTE is 0, VIOLIN 1 and GUITAR 2.
         * PIANO instead returns PIANO_MODEL.
         */
        FLUTE, VIOLIN, GUITAR, PIANO
    }

    /** How well an instrument is made. */
    public enum Make {
        /**
         * Order matters: modelIndex multiplies the make ordinal by 3. A FINE guitar gives
         * 1*3+2+1=6, and the highest, a MASTERS guitar, gives 9, just below PIANO_MODEL.
         */
        PLAIN, FINE, MASTERS
    }

    /**
     * betterThan compares this first; minutes only break a tie.
     */
    private final int radius;
    private final int minutes;
    private final NoteBlockInstrument voice;
    private final Style style;
    private final Make make;

    /** A {@link Make#PLAIN} instrument. */
    public InstrumentItem(Item.Properties properties, int radius, int minutes, NoteBlockInstrument voice, Style style) {
        this(properties, radius, minutes, voice, style, Make.PLAIN);
    }

    public InstrumentItem(Item.Properties properties, int radius, int minutes, NoteBlockInstrument voice, Style style, Make make) {
        super(properties);
        this.radius = radius;
        this.minutes = minutes;
        this.voice = voice;
        this.style = style;
        this.make = make;
    }

    @Override
    public Style style() {
        return this.style;
    }

    @Override
    public Make make() {
        return this.make;
    }

    @Override
    public int radius() {
        return this.radius;
    }

    @Override
    public int minutes() {
        return this.minutes;
    }

    @Override
    public NoteBlockInstrument voice() {
        return this.voice;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        Instrument.describe(this, tooltip, "tooltip.inocruise.instrument.use");
    }
}
