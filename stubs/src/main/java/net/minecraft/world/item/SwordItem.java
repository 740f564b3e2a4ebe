// Stand-in for Minecraft's SwordItem: the vanilla swords in Items.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, int damage, float speed, Properties p) { super(tier, p); }
}
