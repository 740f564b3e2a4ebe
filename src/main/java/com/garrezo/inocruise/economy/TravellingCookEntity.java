/*
 * A cruise merchant that buys the items matched by Wares.DISHES, holds a sandwich and keeps a
 * purse between 20,000 and 250,000. It stocks its stall from the basic dishes only, while its
 * contract catalogue covers all dishes. Every item is priced on DishPrice.CURVE, with its worth
 * taken from DishPrice.worth on a one-item stack. The static goods and basicGoods catalogues are
 * also drawn on by the ship merchant for his contracts and his stall.
 */
package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseItems;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * A merchant who buys and sells dishes.
 */
public class TravellingCookEntity extends CruiseMerchantEntity {
    public static final long COOK_SMALLEST_PURSE = 20_000;
    public static final long COOK_BIGGEST_PURSE = 250_000;

    public TravellingCookEntity(EntityType<? extends TravellingCookEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public long smallestPurse() {
        return COOK_SMALLEST_PURSE;
    }

    @Override
    public long biggestPurse() {
        return COOK_BIGGEST_PURSE;
    }

    // -- Behavior --

    @Override
    protected String merchantName() {
        return "travelling_cook";
    }

    /** He buys dishes. */
    @Override
    public Wares wares() {
        return Wares.DISHES;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(CruiseItems.SANDWICH.get());
    }

    /** Stock is drawn from the basic dishes only, each priced by its worth. */
    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        Level level = this.m_9236_();
        // Each basic dish is stocked with the chance its curve share gives, and asks about three
        // times its worth, give or take ten percent.
        return Stall.draw(random, DishPrice.basicDishes(level), DishPrice.CURVE,
                item -> DishPrice.worth(level, new ItemStack(item)));
    }

    @Override
    public Contract.Catalogue catalogue() {
        return goods(this.m_9236_());
    }

    public static Contract.Catalogue goods(Level level) {
        // The full dish list, used for this cook's contracts and for the ship merchant's
        // contracts.
        return new Contract.Catalogue(DishPrice.dishes(level, Integer.MAX_VALUE), DishPrice.CURVE,
                item -> DishPrice.worth(level, new ItemStack(item)));
    }

    /** The catalogue of the basic dishes only. */
    public static Contract.Catalogue basicGoods(Level level) {
        // Used by the ship merchant when he draws his stall, so his stock holds only basic dishes.
        return new Contract.Catalogue(DishPrice.basicDishes(level), DishPrice.CURVE,
                item -> DishPrice.worth(level, new ItemStack(item)));
    }
}
