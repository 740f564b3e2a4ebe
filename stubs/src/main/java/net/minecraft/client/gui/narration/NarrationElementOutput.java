// Stand-in for Minecraft's NarrationElementOutput: the mod only passes it on; nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
