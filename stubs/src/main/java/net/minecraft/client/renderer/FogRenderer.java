// Stand-in for Minecraft's FogRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}
