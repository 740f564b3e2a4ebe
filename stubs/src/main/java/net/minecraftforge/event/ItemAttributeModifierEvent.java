// Stand-in for Forge's ItemAttributeModifierEvent: the attribute modifiers a stack gives in a slot, which listeners change.
package net.minecraftforge.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    /**
     * No getter returns this map here; Forge also offers getOriginalModifiers, plus
     * removeAttribute and clearModifiers for changes.
     */
    private final Multimap<Attribute, AttributeModifier> originalModifiers;
    private Multimap<Attribute, AttributeModifier> changed;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack; this.slotType = slotType; this.originalModifiers = modifiers;
    }

    /** The modifiers as they stand now (read only). */
    public Multimap<Attribute, AttributeModifier> getModifiers() { return Multimaps.unmodifiableMultimap(changed == null ? originalModifiers : changed); }

    private Multimap<Attribute, AttributeModifier> mutable() {
        if (changed == null) changed = HashMultimap.create(originalModifiers);
        return changed;
    }

    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return mutable().put(attribute, modifier); }

    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) { return mutable().remove(attribute, modifier); }

    public ItemStack getItemStack() { return stack; }

    public EquipmentSlot getSlotType() { return slotType; }
}
