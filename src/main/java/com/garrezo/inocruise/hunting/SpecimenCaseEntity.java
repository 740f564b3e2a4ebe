/*
 * Stores at most one creature stack for a specimen case, saves it under the "Specimen" key and
 * keeps clients in step. Every set or take marks the block dirty and sends a block update, and the
 * update tag and data packet both carry the saved tag back through the load method.
 */
package com.garrezo.inocruise.hunting;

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
 * A specimen case's contents: the one caught creature it keeps, saved whole
 * as its {@link com.garrezo.inocruise.items.CreatureItem} stack.
 */
public class SpecimenCaseEntity extends BlockEntity {

    /**
     * An empty stack, never null, marks an empty case, and the block tests for it.
     */
    private ItemStack specimen = ItemStack.f_41583_;

    public SpecimenCaseEntity(BlockPos pos, BlockState state) {
        super(CruiseBlockEntities.SPECIMEN_CASE.get(), pos, state);
    }

    public ItemStack getSpecimen() {
        return specimen;
    }

    public void setSpecimen(ItemStack specimen) {
        // The stack is stored as given; the block passes it a freshly split one.
        this.specimen = specimen;
        changed();
    }

    /** Takes the specimen back out of the case. */
    public ItemStack takeSpecimen() {
        ItemStack taken = specimen;
        // Resetting to empty lets the case accept a new specimen.
        specimen = ItemStack.f_41583_;
        changed();
        return taken;
    }

    private void changed() {
        m_6596_();
        // Sends the new contents to clients.
        if (f_58857_ != null) {
            // Old and new state are the same since only the contents changed; flag 3 updates
            // neighbours and clients.
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // No key was written for an empty case, so its absence loads as empty.
        specimen = tag.m_128441_("Specimen") ? ItemStack.m_41712_(tag.m_128469_("Specimen")) : ItemStack.f_41583_;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!specimen.m_41619_()) {
            tag.m_128365_("Specimen", specimen.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The full saved tag goes out on chunk load, so clients see the specimen.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        m_142466_(packet.m_131708_());
    }
}
