// Stand-in for Minecraft's AttributeInstance: a base value and its modifiers, kept for real.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }

    public double m_22115_() { return base; }
    public void m_22100_(double value) { base = value; }
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    /**
     * Every modifier added here is written by save below, whereas in the game a modifier added
     * this way is transient and never saved.
     */
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    public void m_22120_(UUID id) { modifiers.remove(id); }
    public double m_22135_() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double total = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) total += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) total *= 1.0 + m.m_22218_();
        return attribute.m_6740_(total);
    }

    net.minecraft.nbt.CompoundTag save(String name) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128347_("Base", base);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeModifier m : modifiers.values()) {
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.m_128362_("UUID", m.m_22209_());
            t.m_128359_("Name", m.m_22214_());
            t.m_128347_("Amount", m.m_22218_());
            t.m_128405_("Operation", m.m_22217_().ordinal());
            list.add(t);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    void load(net.minecraft.nbt.CompoundTag tag) {
        base = tag.m_128459_("Base");
        net.minecraft.nbt.ListTag list = tag.m_128437_("Modifiers", 10);
        for (int k = 0; k < list.size(); k++) {
            net.minecraft.nbt.CompoundTag t = list.m_128728_(k);
            // An operation number outside the enum throws here, whereas the game logs a warning
            // and skips that modifier.
            AttributeModifier m = new AttributeModifier(t.m_128342_("UUID"), t.m_128461_("Name"), t.m_128459_("Amount"), AttributeModifier.Operation.values()[t.m_128451_("Operation")]);
            modifiers.put(m.m_22209_(), m);
        }
    }
}
