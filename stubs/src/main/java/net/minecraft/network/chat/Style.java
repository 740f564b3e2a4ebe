// Stand-in for Minecraft's Style: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null);
    /**
     * Holds the ChatFormatting itself, unlike Minecraft, whose Style keeps a TextColor made from
     * the colour format.
     */
    final ChatFormatting color;
    final Boolean bold, italic, underlined, strikethrough, obfuscated;
    final ClickEvent click;
    final HoverEvent hover;

    Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, ClickEvent click, HoverEvent hover) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined; this.strikethrough = strikethrough;
        this.obfuscated = obfuscated; this.click = click; this.hover = hover;
    }


    public Style m_131155_(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, click, hover); }
    public Style m_131136_(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, click, hover); }
    public Style m_131142_(ClickEvent v) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, v, hover); }
    public Style m_131144_(HoverEvent v) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, click, v); }
    public Style m_131140_(ChatFormatting f) {
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, click, hover);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, click, hover);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, click, hover);
            case RESET -> f_131099_;
            default -> new Style(f, bold, italic, underlined, strikethrough, obfuscated, click, hover);
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
            && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated) && Objects.equals(s.click, click) && Objects.equals(s.hover, hover);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, click, hover); }
}
