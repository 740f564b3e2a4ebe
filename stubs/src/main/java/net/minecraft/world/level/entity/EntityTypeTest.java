// Stand-in for Minecraft's EntityTypeTest: a test that casts an entity to a type when it is of that kind.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T m_141992_(B entity);
}
