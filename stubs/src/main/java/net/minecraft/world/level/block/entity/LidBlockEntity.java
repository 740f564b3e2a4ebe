// Stand-in for Minecraft's LidBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

public interface LidBlockEntity {
    float m_6683_(float partialTick);
}
