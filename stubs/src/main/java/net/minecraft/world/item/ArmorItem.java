// Stand-in for Minecraft's ArmorItem: only the members this mod calls; worn in its slot, it adds its armour.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final Type type;
    private final int defense;

    public ArmorItem(ArmorMaterial material, Type type, Properties p) {
        super(p.m_41499_(material.m_266425_(type)));
        this.type = type;
        this.defense = material.m_7366_(type);
    }

    public EquipmentSlot m_40402_() { return type.slot; }

    /**
     * Only armour is given here, under an id made from the slot name; Minecraft also adds the
     * material's toughness and knockback resistance, under fixed per-piece ids.
     */
    @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        if (slot != type.slot) return super.getAttributeModifiers(slot, stack);
        UUID id = UUID.nameUUIDFromBytes(("armor." + slot).getBytes(StandardCharsets.UTF_8));
        return ImmutableMultimap.of(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }
    }
}
