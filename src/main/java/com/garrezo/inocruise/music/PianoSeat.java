package com.garrezo.inocruise.music;

import com.garrezo.akumalib.api.entities.UnseenSeat;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The seat a player rides while playing a grand piano, carrying the piano's position so the instrument is found again.
 * 
 * <p>The seat stays only while a grand piano is still at that position.
 */
public class PianoSeat extends UnseenSeat {
  /**
   * Synced data, so the piano position is known on both sides.
   */
  private static final EntityDataAccessor<BlockPos> PIANO =
    SynchedEntityData.m_135353_(PianoSeat.class, EntityDataSerializers.f_135038_);
  /** The rider's offset above the seat. */
  public static double riding = 0.1D;

  public PianoSeat(EntityType<? extends PianoSeat> type, Level level) {
    super(type, level);
  }

  /** The piano this seat belongs to. */
  public BlockPos piano() {
    return f_19804_.m_135370_(PIANO);
  }

  public void setPiano(BlockPos piano) {
    // Stored immutable, so a mutable position passed in can't change the seat later.
    f_19804_.m_135381_(PIANO, piano.m_7949_());
  }

  /**
   * The grand piano the player's seat sits at, as an item, or the empty stack.
   * 
   * @param player playing
   * @return the piano he is playing, or the empty stack
   */
  public static ItemStack pianoOf(Player player) {
    if (player.m_20202_() instanceof PianoSeat seat) {
      // The block is read fresh on every call, so a removed piano yields nothing at once.
      BlockState state = player.m_9236_().m_8055_(seat.piano());

      if (state.m_60734_() instanceof GrandPianoBlock piano)
        return new ItemStack(piano.m_5456_());
    }

    return ItemStack.f_41583_;
  }

  @Override
  protected void m_8097_() {
    // The origin until setPiano is called or a save is loaded.
    f_19804_.m_135372_(PIANO, BlockPos.f_121853_);
  }

  /** The seat holds while a grand piano is still at its position. */
  @Override
  protected boolean stays() {
    // The seat goes once the piano block is replaced by anything else.
    return super.stays() && m_9236_().m_8055_(piano()).m_60734_() instanceof GrandPianoBlock;
  }

  @Override
  public double m_6048_() {
    // A static field shared by every seat, so changing it moves all riders.
    return riding;
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    // A save without a Piano tag keeps the default origin.
    if (tag.m_128441_("Piano"))
      setPiano(NbtUtils.m_129239_(tag.m_128469_("Piano")));
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    tag.m_128365_("Piano", NbtUtils.m_129224_(piano()));
  }
}
