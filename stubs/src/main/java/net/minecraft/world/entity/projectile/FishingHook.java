// Stand-in for Minecraft's FishingHook: only the members this mod calls; the wait for a bite is drawn as the game does, the rest is plain.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    private final int luck, lureSpeed;
    /** ticks until a fish is lured (read by the mod's tests under this name) */
    private int timeUntilLured;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { this(type, level, 0, 0); }
    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
    }
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.f_20533_, level, luck, lureSpeed);
        m_5602_(player);
        m_7678_(player.m_20185_(), player.m_20188_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        player.f_36083_ = this;
    }

    @Nullable private Player owner() { return m_19749_() instanceof Player p ? p : null; }

    /** draws a new wait when none is running (vanilla's 100 to 600 ticks, less 100 per lure level) */
    private void catchingFish(BlockPos pos) {
        if (timeUntilLured <= 0) timeUntilLured = Mth.m_216271_(f_19796_, 100, 600) - lureSpeed * 20 * 5;
    }

    @Override public void m_142687_(RemovalReason reason) {
        if (owner() != null && owner().f_36083_ == this) owner().f_36083_ = null;
        super.m_142687_(reason);
    }
    @Override protected void m_8097_() {}
}
