// Stand-in for Minecraft's RenderSystem: only the members this mod calls; no GL state, nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) { }
    public static void depthMask(boolean mask) { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void setShaderColor(float red, float green, float blue, float alpha) { }
    public static void setShader(Supplier<ShaderInstance> shader) { }
}
