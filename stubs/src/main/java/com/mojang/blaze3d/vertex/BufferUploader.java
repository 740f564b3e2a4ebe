// Stand-in for Minecraft's BufferUploader: only the members this mod calls; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { }
}
