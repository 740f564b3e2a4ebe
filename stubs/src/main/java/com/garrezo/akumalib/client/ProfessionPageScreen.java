// Replacement for akumalib's ProfessionPageScreen, written from this mod's calls.
package com.garrezo.akumalib.client;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** One trade's page: its icon, name, level and XP. */
public class ProfessionPageScreen extends Screen {
    public static final int WIDTH = 290;
    public static final int HEIGHT = 182;
    private final Profession profession;

    public ProfessionPageScreen(Profession profession) {
        super(profession.getDisplayName());
        this.profession = profession;
    }

    public static void open(Profession profession) { Minecraft.m_91087_().m_91152_(new ProfessionPageScreen(profession)); }

    public Profession getProfession() { return profession; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = (this.f_96543_ - WIDTH) / 2, top = (this.f_96544_ - HEIGHT) / 2;
        g.m_280218_(BookScreen.BOOK, left, top, 0, 0, WIDTH, HEIGHT);
        ProfessionIcons.render(g, profession, left + 22, top + 14);
        g.m_280614_(this.f_96547_, this.m_96636_(), left + 42, top + 18, NoteScreen.INK, false);
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            ProfessionProgress p = AkumaProfessions.getProgress(this.f_96541_.f_91074_, profession);
            g.m_280614_(this.f_96547_, Component.m_237110_("akumalib.profession.level", p.level(), p.maxLevel()), left + 22, top + 40, NoteScreen.INK, false);
            g.m_280614_(this.f_96547_, Component.m_237110_("akumalib.profession.xp", p.xpIntoLevel(), p.xpForNextLevel()), left + 22, top + 52, NoteScreen.INK, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
