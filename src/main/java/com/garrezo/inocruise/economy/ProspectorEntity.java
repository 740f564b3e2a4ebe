package com.garrezo.inocruise.economy;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * The prospector: a merchant whose wares are {@link Wares#MINERALS}, priced by {@link MineralPrice}.
 */
public class ProspectorEntity extends CruiseMerchantEntity {

    public ProspectorEntity(EntityType<? extends ProspectorEntity> type, Level level)
    {
        super(type, level);
    }

    /** The prospector's smallest purse. */
    public static final long PROSPECTOR_SMALLEST_PURSE = 20_000;

    @Override
    public long smallestPurse()
    {
        return PROSPECTOR_SMALLEST_PURSE;
    }

    @Override
    protected String merchantName()
    {
        return "prospector";
    }

    @Override
    public Wares wares()
    {
        return Wares.MINERALS;
    }

    @Override
    protected ItemStack heldItem()
    {
        return new ItemStack(Items.f_42385_);
    }

    /** Draws the stall's trades from the mineral prices. */
    @Override
    protected List<TradeEntry> stall(RandomSource random)
    {
        // Stall and catalogue read the same minerals, curve and worth, so what he shows matches
        // what he pays.
        Level level = m_9236_();
        return Stall.draw(random, MineralPrice.minerals(), MineralPrice.CURVE,
                item -> MineralPrice.worth(level, new ItemStack(item)));
    }

    /** Read off the same prices his stall is drawn from. */
    @Override
    public Contract.Catalogue catalogue()
    {
        return goods(m_9236_());
    }

    /**
     * The prospector's catalogue, available without an entity.
     */
    public static Contract.Catalogue goods(Level level)
    {
        // Static, so the prices can be read with no prospector in the world.
        return new Contract.Catalogue(MineralPrice.minerals(), MineralPrice.CURVE,
                item -> MineralPrice.worth(level, new ItemStack(item)));
    }
}
