// Replacement for akumalib's CreatureCaptureEvent, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted on the Forge bus when a creature is caught; listeners change the loot, or cancel to refuse the catch. */
@Cancelable
public class CreatureCaptureEvent extends PlayerEvent {
    private final CatchableCreature creature;
    private final ItemStack tool;
    private final List<ItemStack> loot;

    public CreatureCaptureEvent(Player player, CatchableCreature creature, ItemStack tool, List<ItemStack> loot) {
        super(player);
        this.creature = creature;
        this.tool = tool;
        this.loot = loot;
    }

    public CatchableCreature getCreature() { return creature; }
    public List<ItemStack> getLoot() { return loot; }
    public ItemStack getTool() { return tool; }
}
