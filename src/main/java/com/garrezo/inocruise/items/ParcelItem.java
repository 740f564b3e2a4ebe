package com.garrezo.inocruise.items;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.village.CivilianEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A delivery errand made into a thing you can hold. The address is kept in the stack's tag: the parcel's id, its
 * two days, the addressee's id, name and look, the place and position written on it, and the reward. A stack
 * without an address is a blank.
 */
public class ParcelItem extends Item {
    /**
     * These keys are written by make() and read by address(). Renaming one makes existing parcels
     * read as blanks or with default values.
     */
    private static final String ID = "Parcel";
    private static final String FROM = "From";
    private static final String TO = "To";
    private static final String TO_ID = "ToId";
    private static final String TO_NAME = "ToName";
    private static final String TO_LOOK = "ToLook";
    private static final String WHERE = "Where";
    private static final String AT = "At";
    private static final String PAY = "Pay";

    public ParcelItem(Properties properties) {
        super(properties);
    }

    /**
     * What a parcel carries: its id, the two days, the addressee, the destination the tooltip writes out, and the
     * reward.
     */
    public record Address(UUID id, long from, long to, UUID toId, String toName, CivilianEntity.Look toLook,
            Component where, BlockPos at, long reward) {
        /** The addressee, by name and look. */
        public Component addressee() {
            // The look's translation key is built from key(), so every Look needs an
            // "entity.inocruise.civilian.<key>" entry.
            return Component.m_237110_("entity.inocruise.civilian.named", toName,
                    Component.m_237115_("entity.inocruise.civilian." + toLook.key()));
        }
    }

    /** Makes a parcel stack carrying the given address. */
    public static ItemStack make(Item parcel, Address address) {
        ItemStack stack = new ItemStack(parcel);
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(ID, address.id());
        tag.m_128356_(FROM, address.from());
        tag.m_128356_(TO, address.to());
        tag.m_128362_(TO_ID, address.toId());
        tag.m_128359_(TO_NAME, address.toName());
        // The look is stored by constant name. Renaming a Look constant makes older parcels fall
        // back to FISHERMAN when read.
        tag.m_128359_(TO_LOOK, address.toLook().name());
        // The destination text is stored as serialized JSON and parsed back in address().
        tag.m_128359_(WHERE, Component.Serializer.m_130703_(address.where()));
        // The position is packed into one long and unpacked with BlockPos.of when read.
        tag.m_128356_(AT, address.at().m_121878_());
        tag.m_128356_(PAY, address.reward());
        return stack;
    }

    /** The parcel's address; {@code null} when the stack isn't a written parcel. */
    @Nullable
    public static Address address(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only the two ids decide whether a parcel is written. Any other key that is missing reads
        // as the tag's default, zero or an empty string.
        if (!(stack.m_41720_() instanceof ParcelItem) || tag == null || !tag.m_128403_(ID) || !tag.m_128403_(TO_ID)) {
            return null;
        }
        CivilianEntity.Look look;
        try {
            // A missing or unknown look name makes valueOf throw. It falls back to FISHERMAN
            // instead of losing the whole address.
            look = CivilianEntity.Look.valueOf(tag.m_128461_(TO_LOOK));
        } catch (IllegalArgumentException unknown) {
            look = CivilianEntity.Look.FISHERMAN;
        }
        // Text that is unparseable or empty becomes an empty component, so the "where" line still
        // renders.
        Component where = null;
        try {
            where = Component.Serializer.m_130701_(tag.m_128461_(WHERE));
        } catch (RuntimeException ignored) {
        }
        return new Address(tag.m_128342_(ID), tag.m_128454_(FROM), tag.m_128454_(TO), tag.m_128342_(TO_ID),
                tag.m_128461_(TO_NAME), look, where != null ? where : Component.m_237119_(),
                BlockPos.m_122022_(tag.m_128454_(AT)), tag.m_128454_(PAY));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        Address address = address(stack);
        if (address == null) {
            tooltip.add(Component.m_237115_("item.inocruise.parcel.blank").m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("item.inocruise.parcel.for", address.addressee()).m_130940_(ChatFormatting.GRAY));
        // Only X and Z are shown. The height is not part of the written address.
        tooltip.add(Component.m_237110_("item.inocruise.parcel.where", address.where(), address.at().m_123341_(), address.at().m_123343_()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.inocruise.parcel.pay", AkumaAmounts.grouped(address.reward())).m_130940_(ChatFormatting.GREEN));
    }
}
