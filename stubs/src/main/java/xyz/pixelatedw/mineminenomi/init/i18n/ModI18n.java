// Stand-in for mineminenomi's ModI18n: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init.i18n;

import net.minecraft.network.chat.Component;

/** The base mod's shared GUI texts. */
public final class ModI18n {
    public static final Component GUI_QUIT = Component.m_237115_("gui.mineminenomi.quit");
    public static final Component GUI_BUY = Component.m_237115_("gui.mineminenomi.buy");
    public static final Component GUI_SELL = Component.m_237115_("gui.mineminenomi.sell");

    private ModI18n() {
    }
}
