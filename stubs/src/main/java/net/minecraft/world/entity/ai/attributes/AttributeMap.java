// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable public AttributeInstance m_22146_(Attribute a) {
        AttributeInstance i = instances.get(a);
        if (i == null && supplier.has(a)) instances.put(a, i = new AttributeInstance(a, supplier.values.get(a)));
        return i;
    }

    /** The instances' base values and modifiers, as the entity saves them under "Attributes" (by the attribute's description id). */
    public net.minecraft.nbt.ListTag save() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        instances.forEach((a, i) -> list.add(i.save(a.toString())));
        return list;
    }

    public void load(net.minecraft.nbt.ListTag list) {
        for (int k = 0; k < list.size(); k++) {
            net.minecraft.nbt.CompoundTag tag = list.m_128728_(k);
            for (Attribute a : supplier.values.keySet()) if (a.toString().equals(tag.m_128461_("Name"))) m_22146_(a).load(tag);
        }
    }
}
