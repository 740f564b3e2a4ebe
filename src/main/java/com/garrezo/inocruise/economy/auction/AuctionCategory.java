/*
 * Sorts item stacks into auction categories and gives each category a menu icon and a translation
 * key, with ALL matching any category when listings are filtered.
 */
package com.garrezo.inocruise.economy.auction;

import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * The buckets the house sorts its listings into.
 */
public enum AuctionCategory {
    ALL(() -> new ItemStack(Items.f_42522_)),
    FISH(() -> new ItemStack((ItemLike) CruiseItems.FORKEDTAIL_KILLIFISH.get())),
    CREATURES(() -> new ItemStack((ItemLike) CruiseItems.HERCULES_BEETLE.get())),
    DISHES(() -> new ItemStack((ItemLike) CruiseItems.SANDWICH.get())),
    MINERALS(() -> new ItemStack(Items.f_151050_)),
    MATERIALS(() -> new ItemStack((ItemLike) CruiseItems.SWEET_SAP.get())),
    EQUIPMENT(() -> new ItemStack(Items.f_42383_)),
    OTHER(() -> new ItemStack(Items.f_42009_));

    /**
     * A supplier, so the icon stack is built only when icon() is called, and each call builds a
     * new stack.
     */
    private final Supplier<ItemStack> icon;

    AuctionCategory(Supplier<ItemStack> icon) {
        this.icon = icon;
    }

    public ItemStack icon() {
        return icon.get();
    }

    /**
     * E.g. DISHES gives inocruise.auction.category.dishes.
     */
    public String translationKey() {
        return "inocruise.auction.category." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * ALL.includes(FISH) is true but FISH.includes(ALL) is false; of never returns ALL, so ALL
     * works only as the filter side.
     */
    public boolean includes(AuctionCategory other) {
        return this == ALL || this == other;
    }

    /**
     * Sorts a stack with the existing ware predicates; the first match wins.
     * Tools, armour and damageable items count as equipment, the rest as other.
     */
    public static AuctionCategory of(Level level, ItemStack stack) {
        // Order matters: a stack the fishmonger predicate accepts is FISH even if the dishes
        // predicate would also accept it.
        if (Wares.FISHMONGER.looksLike(level, stack)) return FISH;
        if (Wares.HUNTING.looksLike(level, stack)) return CREATURES;
        if (Wares.DISHES.looksLike(level, stack)) return DISHES;
        if (Wares.MINERALS.looksLike(level, stack)) return MINERALS;
        if (Wares.MATERIALS.looksLike(level, stack)) return MATERIALS;
        if (stack.m_41720_() instanceof TieredItem || stack.m_41720_() instanceof ArmorItem
            || stack.m_41763_()) return EQUIPMENT;
        return OTHER;
    }
}
