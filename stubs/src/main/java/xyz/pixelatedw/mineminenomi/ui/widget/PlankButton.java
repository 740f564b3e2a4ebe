// Stand-in for mineminenomi's PlankButton: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.ui.widget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A wooden-plank button (drawn plainly). */
public class PlankButton extends Button {
    public PlankButton(int x, int y, int width, int height, Component label, Button.OnPress onPress) {
        super(x, y, width, height, label, onPress, Button.f_252438_);
    }
}
