// Stand-in for Minecraft's ComponentUtils: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Collection;

public final class ComponentUtils {
    private ComponentUtils() {}

    /**
     * Literal brackets here; the game uses the chat.square_brackets translation.
     */
    public static MutableComponent m_130748_(Component c) { return Component.m_237113_("[").m_7220_(c).m_130946_("]"); }
    public static MutableComponent m_178433_(Collection<? extends Component> parts, Component separator) {
        MutableComponent all = Component.m_237119_();
        boolean first = true;
        for (Component c : parts) { if (!first) all.m_7220_(separator); all.m_7220_(c); first = false; }
        return all;
    }
}
