package com.garrezo.inocruise.util;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Marks a piece of armor as a master craft and shows the tailor's credit on it.
 * A master craft is a touch tougher (flat +armor and +toughness, applied by the modifier
 * below) and is credited by name; the tailor sits on the itemstack and is read back by the tooltip hook.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Masterwork {

    public static final String TAG = "CruiseMasterwork";

    /** The grade ({@code 1} = normal master, {@code 2} = royal) scales the tailored bonus. */
    public static final String GRADE_TAG = "CruiseMasterGrade";

    /** Flat armor on a master piece. */
    public static final double ARMOR = 1.0;
    /** Flat armor toughness on a master piece. */
    public static final double TOUGHNESS = 0.5;

    // One fixed UUID per armor slot.
    private static final UUID[] ARMOR_IDS = {
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0a01"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0a02"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0a03"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0a04")};
    /**
     * Both arrays are indexed by the slot index read in attributes(), so each needs one id per
     * armor slot. These ids are used only when the piece has no flat modifier of its own.
     */
    private static final UUID[] TOUGHNESS_IDS = {
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0b01"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0b02"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0b03"),
            UUID.fromString("5b0d7c2a-3c1e-4f1e-9a51-6a2f0c1d0b04")};

    private Masterwork() {
    }

    /**
     * Stamps a piece of armor as a master craft credited to the tailor. Non-armor is ignored.
     */
    public static boolean mark(ItemStack garment, String tailor) {
        // Grade 1 writes no grade tag.
        return mark(garment, tailor, 1);
    }

    /** Stamps a piece of armor with {@code grade} = scale of the tailored bonus — {@code 1} = master, {@code 2} = royal. */
    public static boolean mark(ItemStack garment, String tailor, int grade) {
        if (!(garment.m_41720_() instanceof ArmorItem)) return false;
        garment.m_41784_().m_128359_(TAG, tailor);
        // A grade of 1 or below writes nothing. A grade stored by an earlier mark stays, so
        // re-marking a royal piece at grade 1 leaves it royal.
        if (grade > 1) garment.m_41784_().m_128405_(GRADE_TAG, grade);
        return true;
    }

    /** The scale of the tailored bonus on a piece: {@code 0} = plain, {@code 1} = master, {@code 2} = royal. */
    public static int grade(ItemStack stack) {
        // A master piece with no stored grade, or one below 1, counts as 1. The grade has no cap.
        return !isMaster(stack) ? 0 : Math.max(1, stack.m_41783_().m_128451_(GRADE_TAG));
    }

    /** Whether this gear is a master craft. */
    public static boolean isMaster(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(TAG);
    }

    @Nullable
    public static String tailor(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG) ? tag.m_128461_(TAG) : null;
    }

    /**
     * A master piece is a little tougher: armor and toughness each gain a flat bonus, scaled by grade,
     * on the piece's own armor slot ({@link EquipmentSlot.Type#ARMOR}).
     */
    @SubscribeEvent
    public static void attributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // Only the piece's own armor slot.
        if (!isMaster(stack) || !(stack.m_41720_() instanceof ArmorItem armor)) return;
        // The bonus applies only when the event's slot is both an armor slot and the piece's own
        // slot.
        if (event.getSlotType() != armor.m_40402_() || event.getSlotType().m_20743_() != EquipmentSlot.Type.ARMOR) return;

        int index = event.getSlotType().m_20749_();
        // A royal piece (grade 2) gets +2.0 armor and +1.0 toughness.
        add(event, Attributes.f_22284_, ARMOR_IDS[index], ARMOR * grade(stack));
        add(event, Attributes.f_22285_, TOUGHNESS_IDS[index], TOUGHNESS * grade(stack));
    }

    /** Adds the bonus onto the first existing flat modifier of the attribute, or as a new modifier if there is none. */
    private static void add(ItemAttributeModifierEvent event, Attribute attribute, UUID ownId, double bonus) {
        // only an ADDITION modifier is extended — multiplying modifiers are left untouched.
        AttributeModifier own = event.getModifiers().get(attribute).stream()
                .filter(modifier -> modifier.m_22217_() == AttributeModifier.Operation.ADDITION)
                .findFirst().orElse(null);
        // The piece has no flat modifier for this attribute, so the bonus goes in under this
        // slot's own id.
        if (own == null) {
            event.addModifier(attribute, new AttributeModifier(ownId, "Master's work", bonus, AttributeModifier.Operation.ADDITION));
            return;
        }
        // The existing modifier is swapped for one with the same id and name and the bonus summed
        // in, so an item's +3 armor becomes +4 on a master piece.
        event.removeModifier(attribute, own);
        event.addModifier(attribute, new AttributeModifier(own.m_22209_(), own.m_22214_(), own.m_22218_() + bonus, AttributeModifier.Operation.ADDITION));
    }

    /** Shows the tailor's credit on a master piece, as a tooltip line under the item name. */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        String tailor = tailor(event.getItemStack());
        if (tailor == null) return;
        // Math.min keeps the index valid on an empty tooltip, where the line goes first.
        int at = Math.min(1, event.getToolTip().size()); // right under the name
        // a royal craft gets its own line.
        event.getToolTip().add(at, Component.m_237115_(grade(event.getItemStack()) > 1 ? "tooltip.inocruise.masterwork.royal" : "tooltip.inocruise.masterwork").m_130940_(ChatFormatting.GREEN));
        // An empty tailor name still shows the master line, but no credit line.
        if (!tailor.isEmpty()) {
            event.getToolTip().add(at + 1, Component.m_237110_("tooltip.inocruise.masterwork.tailor", tailor).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
