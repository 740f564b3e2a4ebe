/*
 * A captain entity that keeps her ship house as a synced integer ordinal, set by command together
 * with the place she attends. house() turns that integer back into a ShipHouse. A main-hand
 * interaction on the server sends her to the asking player through DistressPackets.show. Saving
 * writes the house's key string, and loading turns it back into an ordinal through ShipHouse.of.
 */
package com.garrezo.inocruise.distress;

import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.network.DistressPackets;
import com.garrezo.inocruise.village.VillageVisitorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The captain of a ship in distress. Her ship house is synced to clients and saved with her.
 */
public class ShipCaptainEntity extends VillageVisitorEntity {
    public static final ResourceLocation TEXTURE = new ResourceLocation("inocruise", "textures/models/boatswain_ochre.png");
    /**
     * Synced integer holding a ShipHouse ordinal; it starts as SUNWARD's.
     */
    private static final EntityDataAccessor<Integer> HOUSE =
            SynchedEntityData.m_135353_(ShipCaptainEntity.class, EntityDataSerializers.f_135028_);

    public ShipCaptainEntity(EntityType<? extends ShipCaptainEntity> type, Level level) {
        super(type, level, TEXTURE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(HOUSE, ShipHouse.SUNWARD.ordinal());
    }

    public ShipHouse house() {
        ShipHouse[] houses = ShipHouse.values();
        // floorMod keeps any stored integer in range: with n houses, -1 maps to the last house and
        // n maps to the first.
        return houses[Math.floorMod(this.f_19804_.m_135370_(HOUSE), houses.length)];
    }

    /** Sets her house and has her attend the given place. */
    public void command(int id, BlockPos place, ShipHouse house) {
        this.f_19804_.m_135381_(HOUSE, house.ordinal());
        // The house is set before attend runs, so attend sees the new house.
        this.attend(id, place);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand calls pass, so one click shows the packet once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer asking) DistressPackets.show(asking, this);
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    protected Component m_5677_() {
        return Component.m_237115_("entity.inocruise.ship_captain");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("House", house().key());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The saved key is mapped through ShipHouse.of, then stored as its ordinal.
        this.f_19804_.m_135381_(HOUSE, ShipHouse.of(tag.m_128461_("House")).ordinal());
    }
}
