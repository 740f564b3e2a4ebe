/*
 * Specialises the shared cruise merchant for fish. The random stall comes from FishStock.draw,
 * while the catalogue lists every fish in FishStock.fish() and prices each one by passing its map
 * value through FishPrice.CURVE.base.
 */
package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseItems;

import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * The Fishmonger — a trader whose stall is drawn from {@link FishStock} and
 * whose catalogue is priced by {@link FishPrice}.
 */
public class FishmongerEntity extends CruiseMerchantEntity {

    public FishmongerEntity(EntityType<? extends FishmongerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected String merchantName() {
        return "fishmonger";
    }

    @Override
    public Wares wares() {
        return Wares.FISHMONGER;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get());
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        return FishStock.draw(random);
    }

    @Override
    public Contract.Catalogue catalogue() {
        return goods();
    }

    /**
     * Static, so the fish catalogue can be built without an entity. One map instance serves as
     * both the item list and the price lookup, so each fish's price is FishPrice.CURVE.base of its
     * own map value.
     */
    public static Contract.Catalogue goods() {
        Map<Item, Long> fish = FishStock.fish();
        return new Contract.Catalogue(fish, FishPrice.CURVE,
                i -> FishPrice.CURVE.base(fish.get(i)));
    }

}
