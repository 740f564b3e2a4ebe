// Stand-in for Minecraft's GuiGraphics: only the members this mod calls; drawing does nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int colour) { }

    /**
     * This and the two methods below return the end x ignoring shadow; the game adds 1 when a
     * shadow is drawn.
     */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return x + font.m_92852_(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return x + font.m_92895_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return x + font.m_92724_(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int colour) { }

    public void m_280480_(ItemStack stack, int x, int y) { }

    public void m_280370_(Font font, ItemStack stack, int x, int y) { }

    /** An item's tooltip: its lines are asked of the stack (as the local player sees it), then drawn (plain: not). */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, stack.m_41651_(Minecraft.m_91087_().f_91074_, new TooltipFlag() { }), x, y);
    }

    public void m_280557_(Font font, Component text, int x, int y) { }

    public void m_280666_(Font font, List<Component> lines, int x, int y) { }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) { }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) { }
}
