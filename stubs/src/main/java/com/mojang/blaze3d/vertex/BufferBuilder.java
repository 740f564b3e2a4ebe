// Stand-in for Minecraft's BufferBuilder: only the members this mod calls; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { }

    public RenderedBuffer m_231175_() {
        return new RenderedBuffer();
    }

    public static final class RenderedBuffer {
    }
}
