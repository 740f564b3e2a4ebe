package com.garrezo.inocruise.music;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Something that can be played: a held {@link InstrumentItem} or a {@link GrandPianoItem}.
 */
public interface Instrument {

    /** The model index every piano uses. */
    int PIANO_MODEL = 10;

    /** How far it reaches. */
    int radius();

    /** How long it lasts, in minutes. */
    int minutes();

    /** The note block instrument it sounds as. */
    NoteBlockInstrument voice();

    /** Flute, violin, guitar or piano. */
    InstrumentItem.Style style();

    /** How well it is made. */
    InstrumentItem.Make make();

    /**
     * Whether this is a better instrument than {@code other}: a wider radius first, then more
     * minutes.
     */
    default boolean betterThan(Instrument other) {
        // Radius decides first, and minutes only break a tie. Equal on both counts gives false
        // either way round.
        return this.radius() != other.radius() ? this.radius() > other.radius() : this.minutes() > other.minutes();
    }

    /**
     * The model index this instrument draws with: pianos use {@link #PIANO_MODEL}, the rest are
     * numbered by make, then style, starting at 1.
     */
    default int modelIndex() {
        if (this.style() == InstrumentItem.Style.PIANO) {
            return PIANO_MODEL;
        }
        // The factor 3 is the number of non-piano styles. For example, FINE (1) GUITAR (2) gives
        // 1·3 + 2 + 1 = 6. Indexes run 1..9, so PIANO_MODEL 10 does not collide.
        return this.make().ordinal() * 3 + this.style().ordinal() + 1;
    }

    /**
     * The tooltip every instrument shares: its reach, how long it lasts, and how to use it.
     */
    static void describe(Instrument instrument, List<Component> tooltip, String use) {
        tooltip.add(Component.m_237110_("tooltip.inocruise.instrument.reach", instrument.radius())
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237110_("tooltip.inocruise.instrument.lasts", instrument.minutes())
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237115_(use).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
