/*
 * Specialises the shared cruise merchant for raw materials of the entity's own level. Its stall
 * and catalogue both list MaterialPrice.goods and price through MaterialPrice.worth, which adds
 * the Loops recipe cap and dish-quality scaling to the listed price.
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
 * The Materials trader — deals in raw materials priced by
 * {@link MaterialPrice}, with a stall drawn from them.
 */
public class MaterialsTraderEntity extends CruiseMerchantEntity {

    public MaterialsTraderEntity(EntityType<? extends MaterialsTraderEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected String merchantName() {
        return "materials_trader";
    }

    @Override
    public Wares wares() {
        return Wares.MATERIALS;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(CruiseItems.SWEET_SAP.get());
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        Level level = m_9236_();
        // The goods map holds each item's uncapped price turned back into XP by the curve, while
        // the extra function supplies the capped worth. Capture byproducts appear only when the
        // level has a server.
        return Stall.draw(random, MaterialPrice.goods(level), MaterialPrice.CURVE,
                i -> MaterialPrice.worth(level, new ItemStack(i)));
    }

    @Override
    public Contract.Catalogue catalogue() {
        return goods(m_9236_());
    }

    /**
     * Each price lookup calls MaterialPrice.worth, which rebuilds the whole price map through
     * prices(level).
     */
    public static Contract.Catalogue goods(Level level) {
        return new Contract.Catalogue(MaterialPrice.goods(level), MaterialPrice.CURVE,
                i -> MaterialPrice.worth(level, new ItemStack(i)));
    }

}
