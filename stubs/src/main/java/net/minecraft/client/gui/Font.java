// Stand-in for Minecraft's Font: only the members this mod calls; every character is 6 px wide, lines wrap at spaces; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        // § formatting codes count as characters here, while the game's width measure skips them.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.asText());
    }

    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), Math.max(1, width / CHAR_WIDTH))) {
            // Styles are dropped: each line is rebuilt as plain text, whereas the game keeps each
            // span's style.
            lines.add(Component.m_237113_(line).m_7532_());
        }
        return lines;
    }

    // Greedy wrap at spaces (and at newlines); a word longer than a line is cut.
    private static List<String> wrap(String text, int perLine) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.length() == 0) line.append(word);
                else if (line.length() + 1 + word.length() <= perLine) line.append(' ').append(word);
                else { lines.add(line.toString()); line.setLength(0); line.append(word); }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public void m_168645_(FormattedCharSequence text, float x, float y, int colour, int outline, Matrix4f pose, MultiBufferSource buffers, int light) {
    }
}
