// Stand-in for Minecraft's EditBox: only the members this mod calls; keeps its text, filter and responder for real.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public boolean m_94204_() {
        return f_93624_ && m_93696_() && f_93623_;
    }

    /** Types text at the end, as the keyboard would; refused if the filter rejects the result. */
    public void insertText(String typed) {
        String next = value + typed;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        change(next);
    }

    private void change(String next) {
        if (!filter.test(next)) return;
        value = next;
        if (responder != null) responder.accept(next);
    }

    /** Backspace (259) and Delete (261) remove the last character. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_94204_()) return false;
        // In Minecraft these keys delete at the cursor, and Delete removes the character after it
        // rather than the last one.
        if ((key == 259 || key == 261) && !value.isEmpty()) {
            change(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Minecraft places the cursor at the click here and leaves focus to the screen.
        m_93692_(true);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
