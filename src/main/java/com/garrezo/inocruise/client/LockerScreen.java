package com.garrezo.inocruise.client;

import com.garrezo.inocruise.blocks.LockerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** A grid of the locker's slots over the player's inventory, drawn in the frame the menu asked for. */
public class LockerScreen extends AbstractContainerScreen<LockerMenu> {

    // Colours of the container frame and its slots.
    private static final int EDGE = 0xFF_000000;
    private static final int LIGHT = 0xFF_FFFFFF;
    private static final int SHADE = 0xFF_555555;
    private static final int PANEL = 0xFF_C6C6C6;
    private static final int SLOT_DARK = 0xFF_373737;
    private static final int SLOT_FILL = 0xFF_8B8B8B;

    public LockerScreen(LockerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = menu.getPanelWidth();
        this.f_97727_ = menu.getPanelHeight();
        // The inventory label sits 94 above the bottom. For example, a panel height of 222 puts it
        // at 128.
        this.f_97731_ = this.f_97727_ - LockerMenu.BOTTOM + 3;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Lines the inventory label up with the centred player slots.
        this.f_97730_ = (this.f_97726_ - 162) / 2 + 1;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        panel(graphics, x, y, this.f_97726_, this.f_97727_);

        // The locker's own slots.
        for (int row = 0; row < this.f_97732_.getRows(); ++row) {
            for (int column = 0; column < this.f_97732_.getColumns(); ++column) {
                // Slots start clear of the title.
                slot(graphics, x + LockerMenu.MARGIN + column * LockerMenu.SLOT, y + LockerMenu.TOP + row * LockerMenu.SLOT);
            }
        }

        // The player's inventory, then the hotbar.
        int playerLeft = x + (this.f_97726_ - 162) / 2;
        // The player grid starts 13 below the locker's rows. For example, 3 rows give 17 + 54 + 13
        // = 84.
        int playerTop = y + LockerMenu.TOP + this.f_97732_.getRows() * LockerMenu.SLOT + 13;
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                slot(graphics, playerLeft + column * 18, playerTop + row * 18);
            }
        }
        for (int column = 0; column < 9; ++column) {
            // The hotbar sits 58 below: three rows take 54, plus a 4-pixel gap.
            slot(graphics, playerLeft + column * 18, playerTop + 58);
        }
    }

    /** A bevelled panel: black edge, light and shaded rims, grey body. */
    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, EDGE);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, LIGHT);
        // The shade starts at 3,3, leaving two light pixels on the top and left. The body inset
        // below leaves two shaded pixels on the right and bottom.
        graphics.m_280509_(x + 3, y + 3, x + width - 1, y + height - 1, SHADE);
        graphics.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
    }

    /** A sunken slot: dark top-left, light bottom-right, grey fill. */
    private static void slot(GuiGraphics graphics, int x, int y) {
        // Each fill overlaps the last. Dark shows one pixel on the top and left, light one pixel
        // on the bottom and right, and the whole slot spans 18 pixels.
        graphics.m_280509_(x, y, x + 17, y + 17, SLOT_DARK);
        graphics.m_280509_(x + 1, y + 1, x + 18, y + 18, LIGHT);
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, SLOT_FILL);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and tooltips last, so tooltips sit over the slots.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
