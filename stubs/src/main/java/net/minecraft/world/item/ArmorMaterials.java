// Stand-in for Minecraft's ArmorMaterials: the vanilla materials the vanilla armour in Items uses.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER(5, new int[]{1, 3, 2, 1}); // by ArmorItem.Type: helmet, chestplate, leggings, boots

    private final int durabilityMultiplier;
    private final int[] defense;

    ArmorMaterials(int durabilityMultiplier, int[] defense) { this.durabilityMultiplier = durabilityMultiplier; this.defense = defense; }

    private static final int[] BASE = {11, 16, 15, 13}; // by ArmorItem.Type, as defense
    @Override public int m_266425_(ArmorItem.Type type) { return BASE[type.ordinal()] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[type.ordinal()]; }
}
