// Stand-in for mineminenomi's JollyRoger: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.crew;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.events.JollyRogerEvent;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/** A crew's flag: one base, and slots for backgrounds and details (empty slots are null). */
public class JollyRoger {
    public static final int SLOTS = 5;
    private JollyRogerElement base;
    private final JollyRogerElement[] backgrounds = new JollyRogerElement[SLOTS];
    private final JollyRogerElement[] details = new JollyRogerElement[SLOTS];
    private Crew crew;

    /** The crew that flies this flag. */
    JollyRoger of(Crew crew) {
        this.crew = crew;
        return this;
    }

    /** A change to the flag of a crew the world knows posts JollyRogerEvent.Update, as the flag's editing does. */
    private void changed() {
        FactionsWorldData data = this.crew == null ? null : FactionsWorldData.get();
        if (data != null && data.getCrewByName(this.crew.getName()) == this.crew) MinecraftForge.EVENT_BUS.post(new JollyRogerEvent.Update(this.crew));
    }

    public JollyRogerElement getBase() {
        return this.base;
    }

    public void setBase(JollyRogerElement base) {
        this.base = base;
        this.changed();
    }

    public void setBackground(int slot, JollyRogerElement element) {
        if (slot >= 0 && slot < SLOTS) this.backgrounds[slot] = element;
        this.changed();
    }

    public void setDetail(int slot, JollyRogerElement element) {
        if (slot >= 0 && slot < SLOTS) this.details[slot] = element;
        this.changed();
    }

    public JollyRogerElement[] getBackgrounds() {
        return this.backgrounds.clone();
    }

    public JollyRogerElement[] getDetails() {
        return this.details.clone();
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        if (this.base != null) tag.m_128365_("Base", this.base.write());
        for (int i = 0; i < SLOTS; i++) {
            if (this.backgrounds[i] != null) tag.m_128365_("Background" + i, this.backgrounds[i].write());
            if (this.details[i] != null) tag.m_128365_("Detail" + i, this.details[i].write());
        }
        return tag;
    }

    public static JollyRoger from(CompoundTag tag) {
        JollyRoger flag = new JollyRoger();
        flag.base = element(tag, "Base");
        for (int i = 0; i < SLOTS; i++) {
            flag.backgrounds[i] = element(tag, "Background" + i);
            flag.details[i] = element(tag, "Detail" + i);
        }
        return flag;
    }

    private static JollyRogerElement element(CompoundTag tag, String key) {
        if (!tag.m_128441_(key)) return null;
        CompoundTag one = tag.m_128469_(key);
        JollyRogerElement known = WyRegistry.JOLLY_ROGER_ELEMENTS.get().getValue(new ResourceLocation(one.m_128461_("Id")));
        if (known == null) return null;
        JollyRogerElement element = known.copy();
        element.setColor(one.m_128451_("Color"));
        element.setFlipHorizontally(one.m_128471_("Flip"));
        return element;
    }
}
