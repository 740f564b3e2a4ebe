/*
 * Draws a container screen from flat colour fills instead of a texture: a raised grey panel, a
 * sunken frame behind every slot of the menu, and a right-pointing arrow. It also draws centred
 * preview lines taken from the menu. The constructor fixes the panel size that both the background
 * and the label code read from.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.fishing.UpgradeBenchMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** 176x166 grey panel, bevelled slots, and a hand-drawn arrow. */
public class UpgradeBenchScreen extends AbstractContainerScreen<UpgradeBenchMenu> {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int PANEL_LIGHT = 0xFFFFFFFF;
    private static final int PANEL_DARK = 0xFF555555;
    private static final int SLOT = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int ARROW = 0xFF8B8B8B;

    public UpgradeBenchScreen(UpgradeBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 176;
        f_97727_ = 166;
        f_97729_ = 5;
        // Derived from the height, so 166 - 94 = 72, and it moves whenever the height changes.
        f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, PANEL);
        // After the base fill, one-pixel strips go light on the top and left edges and dark on the
        // bottom and right, so the panel looks raised.
        graphics.m_280509_(x, y, x + f_97726_, y + 1, PANEL_LIGHT);
        graphics.m_280509_(x, y, x + 1, y + f_97727_, PANEL_LIGHT);
        graphics.m_280509_(x, y + f_97727_ - 1, x + f_97726_, y + f_97727_, PANEL_DARK);
        graphics.m_280509_(x + f_97726_ - 1, y, x + f_97726_, y + f_97727_, PANEL_DARK);
        for (Slot slot : f_97732_.f_38839_) {
            int sx = x + slot.f_40220_;
            int sy = y + slot.f_40221_;
            // Each frame is 18x18 and starts one pixel before the slot's 16x16 area. Dark top and
            // left with light bottom and right make it look sunken, and frames follow each slot's
            // own offsets.
            graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, SLOT);
            graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy, SLOT_DARK);
            graphics.m_280509_(sx - 1, sy - 1, sx, sy + 17, SLOT_DARK);
            graphics.m_280509_(sx - 1, sy + 16, sx + 17, sy + 17, PANEL_LIGHT);
            graphics.m_280509_(sx + 16, sy - 1, sx + 17, sy + 17, PANEL_LIGHT);
        }
        graphics.m_280509_(x + 103, y + 53, x + 118, y + 57, ARROW);
        // The shaft covers x 103 to 118. The head is five one-pixel columns whose spans shrink
        // from y 50..60 to 54..56, with heights 10, 8, 6, 4 and 2, forming a right-pointing
        // triangle.
        for (int i = 0; i < 5; i++) {
            graphics.m_280509_(x + 118 + i, y + 50 + i, x + 119 + i, y + 60 - i, ARROW);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        List<Component> preview = f_97732_.preview();
        int y = 22;
        for (Component line : preview) {
            // Centred across the 176-pixel panel, so a 60-pixel line starts at (176 - 60) / 2 =
            // 58. Lines step down 11 pixels from y 22, and an empty preview shows the grey hint at
            // y 22 instead.
            graphics.m_280614_(f_96547_, line, (f_97726_ - f_96547_.m_92852_(line)) / 2, y, 0xFFFFFF, false);
            y += 11;
        }
        if (preview.isEmpty()) {
            Component hint = Component.m_237115_("inocruise.upgrade_bench.hint");
            graphics.m_280614_(f_96547_, hint, (f_97726_ - f_96547_.m_92852_(hint)) / 2, 22, 0xFF7F7F7F, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Later calls paint over earlier ones, so m_280273_ goes first and m_280072_ last, above
        // the panel and slots.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
