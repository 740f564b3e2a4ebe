// Stand-in for Minecraft's BlockEntity: a block's extra state, kept as NBT the way the mod saves and loads it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Its setChanged only marks the chunk as unsaved, unlike Minecraft, which also updates comparators
 * next to a block that is not air.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.f_58858_ = pos.m_7949_(); this.blockState = state; }

    public BlockEntityType<?> m_58903_() { return type; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { blockState = state; }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; }
    public void m_6339_() { f_58859_ = false; }
    /** Marks the chunk as changed. */
    public void m_6596_() { if (f_58857_ != null) f_58857_.m_46745_(f_58858_).m_8092_(true); }

    /** Forge's extra data, saved under "ForgeData". */
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public void m_142466_(CompoundTag tag) { if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData"); }
    protected void m_183515_(CompoundTag tag) {}
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }
    public boolean m_7531_(int id, int param) { return false; }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    /**
     * Does nothing in this stub, unlike Forge's default, which loads the packet's tag into the
     * block entity when it has one.
     */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {}
}
