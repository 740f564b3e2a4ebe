// Stand-in for Minecraft's ArmorMaterials: the vanilla materials the vanilla armour in Items uses.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER(5, new int[]{1, 2, 3, 1});

    private final int durabilityMultiplier;
    private final int[] defense;

    ArmorMaterials(int durabilityMultiplier, int[] defense) { this.durabilityMultiplier = durabilityMultiplier; this.defense = defense; }

    private static final int[] BASE = {13, 15, 16, 11};
    @Override public int m_266425_(ArmorItem.Type type) { return BASE[type.ordinal()] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[type.ordinal()]; }
}
