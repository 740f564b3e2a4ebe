/*
 * Specialises the shared cruise merchant for creatures. The stall is drawn by Stall.draw and the
 * catalogue is built from the same inputs, CreaturePrice.creatures() and CreaturePrice.CURVE, with
 * each listed creature priced at the curve's base for its map value.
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
 * The Hunting Merchant — a trader dealing in creatures. A thin subclass of
 * {@link CruiseMerchantEntity}: the stock comes from {@link CreaturePrice}.
 */
public class HuntingMerchantEntity extends CruiseMerchantEntity {

    public HuntingMerchantEntity(EntityType<? extends HuntingMerchantEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected String merchantName() {
        return "hunting_merchant";
    }

    @Override
    public Wares wares() {
        return Wares.HUNTING;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        // This passes the same creature map and curve that goods() uses for the catalogue.
        return Stall.draw(random, CreaturePrice.creatures(), CreaturePrice.CURVE);
    }

    @Override
    public Contract.Catalogue catalogue() {
        return goods();
    }

    /**
     * The map is fetched once and captured by the lambda, so the listed items and their base
     * prices come from a single reading of CreaturePrice.creatures().
     */
    public static Contract.Catalogue goods() {
        Map<Item, Long> creatures = CreaturePrice.creatures();
        return new Contract.Catalogue(creatures, CreaturePrice.CURVE,
                i -> CreaturePrice.CURVE.base(creatures.get(i)));
    }

}
