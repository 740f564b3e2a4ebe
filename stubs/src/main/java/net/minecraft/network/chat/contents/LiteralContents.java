// Stand-in for Minecraft's LiteralContents: a component's literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String f_237368_) implements ComponentContents {
    @Override public String asText() { return f_237368_; }
}
