// Stand-in for Minecraft's VertexConsumer: only the members this mod calls; vertices go nowhere.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Every method here is an empty default, so no vertex data is kept, unlike Minecraft's buffers,
 * which record each vertex.
 */
public interface VertexConsumer {
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) { return this; }
    default VertexConsumer m_7421_(float u, float v) { return this; }
    default VertexConsumer m_86008_(int overlay) { return this; }
    default VertexConsumer m_85969_(int light) { return this; }
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
    default void m_5752_() { }
}
