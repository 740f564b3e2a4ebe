/*
 * Holds a mounted catch (fish stack, angler, village name as component JSON, and day) and moves it
 * between saved tags and clients. Reading a tag replaces all four fields, while writing stores
 * them only when a fish is present. The tag sent to clients is the same saved data, and an
 * incoming packet is read back through the same loader.
 */
package com.garrezo.inocruise.tournament;

import com.garrezo.inocruise.init.CruiseBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The memory of a tournament mount: which fish, which angler, which village, which day. The fish
 * itself lives in the entity — the {@link FishTrophyBlock} is a box to hang it in.
 */
public class FishTrophyEntity extends BlockEntity {

    /**
     * These keys are shared with the item data written by FishTrophyBlock.trophy and read by
     * FishTrophyItem, so renaming one stops existing trophies from being read.
     */
    public static final String FISH = "Fish";
    public static final String ANGLER = "Angler";
    public static final String VILLAGE = "Village";
    public static final String DAY = "Day";

    /**
     * An empty stack marks a bare trophy, and saving then writes none of the four fields.
     */
    private ItemStack fish = ItemStack.f_41583_;
    private String angler = "";
    private String village = "";
    private long day;

    public FishTrophyEntity(BlockPos pos, BlockState state) {
        super(CruiseBlockEntities.FISH_TROPHY.get(), pos, state);
    }

    public ItemStack fish() {
        return fish;
    }

    public String angler() {
        return angler;
    }

    /** The village's name, as component JSON. */
    public String village() {
        return village;
    }

    public long day() {
        return day;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Keys missing from the tag read back as an empty fish, an empty string or zero, so
        // loading always overwrites the earlier record.
        fish = tag.m_128441_(FISH) ? ItemStack.m_41712_(tag.m_128469_(FISH)) : ItemStack.f_41583_;
        angler = tag.m_128461_(ANGLER);
        village = tag.m_128461_(VILLAGE);
        day = tag.m_128454_(DAY);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Leaving out the Fish key for a bare trophy is what makes FishTrophyItem.data and the
        // pick-block copy treat it as holding no catch.
        if (!fish.m_41619_()) {
            tag.m_128365_(FISH, fish.m_41739_(new CompoundTag()));
            tag.m_128359_(ANGLER, angler);
            tag.m_128359_(VILLAGE, village);
            tag.m_128356_(DAY, day);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Clients receive the full saved data, so they see the same four fields as the server.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
        var tag = packet.m_131708_();
        // A packet with no tag leaves the client's record unchanged.
        if (tag != null) m_142466_(tag);
    }
}
