package com.garrezo.inocruise.village;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The swordsmith commissions that have been paid for and not yet collected, one per player.
 *
 * <p>They are kept in the overworld's saved data rather than on a village or the stall, so an order
 * outlives the visit it was placed at.
 */
public class SwordsmithOrders extends SavedData {

    private static final String NAME = "inocruise_swordsmith_orders";

    /**
     * A commission we have paid for and not collected.
     *
     * @param blade         what it makes.
     * @param readyAt       the moment it is done, on the cruise clock.
     * @param enchantments  the enchantments the base arrived with, to carry across to the blade.
     */
    public record Order(Item blade, long readyAt, ListTag enchantments) {

        public boolean ready(long dayTime) {
            // Inclusive: the order is ready at exactly readyAt.
            return dayTime >= this.readyAt;
        }
    }

    private final Map<UUID, Order> orders = new HashMap<>();

    public static SwordsmithOrders of(ServerLevel level) {
        // Always uses the overworld's data storage, whatever level is passed, so every dimension
        // sees the same orders.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                SwordsmithOrders::load, SwordsmithOrders::new, NAME);
    }

    @Nullable
    public Order get(UUID player) {
        return this.orders.get(player);
    }

    public void put(UUID player, Order order) {
        // Replaces any earlier order for this player and marks the data dirty so it is saved.
        this.orders.put(player, order);
        this.m_77762_();
    }

    @Nullable
    public Order take(UUID player) {
        Order order = this.orders.remove(player);
        // Marks the data dirty only when something was actually removed.
        if (order != null) {
            this.m_77762_();
        }
        return order;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        this.orders.forEach((player, order) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", player);
            entry.m_128359_("Blade", BuiltInRegistries.f_257033_.m_7981_(order.blade()).toString());
            entry.m_128356_("ReadyAt", order.readyAt());
            entry.m_128365_("Enchantments", order.enchantments());
            list.add(entry);
        });
        tag.m_128365_("Orders", list);
        return tag;
    }

    public static SwordsmithOrders load(CompoundTag tag) {
        SwordsmithOrders orders = new SwordsmithOrders();
        // 10 is the compound tag type
        ListTag list = tag.m_128437_("Orders", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Item blade = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.m_128461_("Blade")));
            // Entries without a player, or whose blade is no longer registered, are dropped on
            // load.
            if (entry.m_128403_("Player") && blade != Items.f_41852_) {
                orders.orders.put(entry.m_128342_("Player"), new Order(
                        blade, entry.m_128454_("ReadyAt"), entry.m_128437_("Enchantments", 10)));
            }
        }
        return orders;
    }
}
