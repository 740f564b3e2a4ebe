// Stand-in for Minecraft's DisplayInfo: only the members this mod calls; an advancement's title, frame and tab background.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DisplayInfo {
    private final Component title;
    private final FrameType frame;
    private final ResourceLocation background;

    public DisplayInfo(Component title, FrameType frame, ResourceLocation background) { this.title = title; this.frame = frame; this.background = background; }
    public Component m_14977_() { return title; }
    public FrameType m_14992_() { return frame; }
    public ResourceLocation m_14991_() { return background; }
}
