// Stand-in for Minecraft's SignText: a sign side's four lines; its codec keeps the lines as component JSON.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class SignText {
    public static final Codec<SignText> f_276558_ = Codec.STRING.listOf().xmap(SignText::fromJson, SignText::toJson);
    /**
     * Minecraft's version also keeps filtered lines, colour and glow.
     */
    private final Component[] messages;

    public SignText() { this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()}); }
    private SignText(Component[] messages) { this.messages = messages; }

    /**
     * Ignores filtered; Minecraft returns the filtered line when it is true.
     */
    public Component m_277138_(int line, boolean filtered) { return messages[line]; }
    public SignText m_276913_(int line, Component text) {
        Component[] next = messages.clone();
        next[line] = text;
        return new SignText(next);
    }
    private static SignText fromJson(List<String> lines) {
        Component[] m = new SignText().messages.clone();
        for (int i = 0; i < Math.min(4, lines.size()); i++) m[i] = Component.Serializer.m_130701_(lines.get(i));
        return new SignText(m);
    }
    private List<String> toJson() {
        List<String> out = new ArrayList<>();
        for (Component c : messages) out.add(Component.Serializer.m_130703_(c));
        return out;
    }
}
