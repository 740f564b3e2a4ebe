// Stand-in for Minecraft's ShaderInstance: a handle with nothing behind it (no GL here).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
