// Replacement for akumalib's workstation screen, written from what the mod's stations need: one button a recipe.
package com.garrezo.akumalib.client;

import com.garrezo.akumalib.api.workstations.WorkstationMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/** A station's recipes as buttons in two columns, each naming its result; a press asks the server to craft it. */
public class WorkstationScreen extends AbstractContainerScreen<WorkstationMenu> {
    private static final int WIDTH = 90, ROW = 22;

    public WorkstationScreen(WorkstationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 2 * WIDTH + 24;
        this.f_97727_ = 24 + (menu.getResults().size() + 1) / 2 * ROW;
    }

    /** Client setup: this screen shows the workstation menu. */
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(WorkstationMenu.TYPE.get(), WorkstationScreen::new));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int i = 0; i < f_97732_.getResults().size(); i++) {
            int id = i;
            m_142416_(new PlankButton(f_97735_ + 8 + i % 2 * (WIDTH + 8), f_97736_ + 18 + i / 2 * ROW, WIDTH, 20,
                    f_97732_.getResults().get(i).m_41786_(), button -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id)));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ParchmentNote.sheet(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + 8, f_97736_ + 6, NoteScreen.INK, false);
    }
}
