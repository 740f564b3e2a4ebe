// Stand-in for Minecraft's AxeItem: only the members this mod calls.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Properties p) { super(damage, speed, tier, blockTag("mineable/axe"), p); }
}
