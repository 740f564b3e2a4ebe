// Stand-in for Minecraft's NoteBlockInstrument: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
    /**
     * Only the sixteen tunable instruments; the game's enum also has the mob-head instruments,
     * which are not tunable.
     */
    HARP("harp", true), BASEDRUM("basedrum", true), SNARE("snare", true), HAT("hat", true), BASS("bass", true),
    FLUTE("flute", true), BELL("bell", true), GUITAR("guitar", true), CHIME("chime", true), XYLOPHONE("xylophone", true),
    IRON_XYLOPHONE("iron_xylophone", true), COW_BELL("cow_bell", true), DIDGERIDOO("didgeridoo", true), BIT("bit", true),
    BANJO("banjo", true), PLING("pling", true);

    private final String name;
    private final boolean tunable;
    private Holder<SoundEvent> sound;

    NoteBlockInstrument(String name, boolean tunable) { this.name = name; this.tunable = tunable; }

    @Override public String m_7912_() { return name; }
    /** Whether the pitch follows the note. */
    public boolean m_262503_() { return tunable; }
    /** The note block sound of this instrument. */
    public Holder<SoundEvent> m_263188_() {
        if (sound == null) sound = Holder.m_205709_(SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.note_block." + name)));
        return sound;
    }
}
