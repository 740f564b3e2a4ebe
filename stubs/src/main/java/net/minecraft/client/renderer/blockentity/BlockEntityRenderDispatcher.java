// Stand-in for Minecraft's BlockEntityRenderDispatcher: the mod only passes it on.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
