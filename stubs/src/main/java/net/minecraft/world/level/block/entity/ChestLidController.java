// Stand-in for Minecraft's ChestLidController: the lid's openness, moved a step each tick towards open or shut.
package net.minecraft.world.level.block.entity;

public class ChestLidController {
    private boolean shouldBeOpen;
    private float openness, oOpenness;

    public void m_155377_(boolean open) { shouldBeOpen = open; }
    public void m_155374_() {
        oOpenness = openness;
        openness = shouldBeOpen ? Math.min(1.0F, openness + 0.1F) : Math.max(0.0F, openness - 0.1F);
    }
    public float m_155375_(float partialTick) { return oOpenness + (openness - oOpenness) * partialTick; }
}
