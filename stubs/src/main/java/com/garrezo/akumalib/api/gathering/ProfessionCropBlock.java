// Replacement for akumalib's ProfessionCropBlock, written from this mod's calls.
package com.garrezo.akumalib.api.gathering;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A crop of a trade: reaping it ripe pays the trade's XP, and a clean reap (by one who practises it) gets the extras hook. */
public class ProfessionCropBlock extends CropBlock {
    private final Supplier<? extends ItemLike> produce;
    private final Supplier<? extends ItemLike> seed;
    private final Supplier<? extends Profession> profession;
    private final long xp;

    public ProfessionCropBlock(BlockBehaviour.Properties properties, Supplier<? extends ItemLike> produce, Supplier<? extends ItemLike> seed, Supplier<? extends Profession> profession, long xp) {
        super(properties);
        this.produce = produce;
        this.seed = seed;
        this.profession = profession;
        this.xp = xp;
    }

    public ItemLike getProduce() { return produce.get(); }
    public ItemLike m_6404_() { return seed.get(); }
    public Profession getProfession() { return profession.get(); }
    public long getXp() { return xp; }

    @Override
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.m_6240_(level, player, pos, state, blockEntity, tool);
        if (level.m_5776_() || !m_52307_(state) || !(player instanceof ServerPlayer sp)) return;
        Profession trade = profession.get();
        AkumaProfessions.addXp(sp, trade, xp);
        if (reapsCleanly(sp)) onCleanReap(sp, pos, state, AkumaProfessions.getLevel(sp, trade));
    }

    /** Extras of a clean reap; none here. */
    protected void onCleanReap(ServerPlayer player, BlockPos pos, BlockState state, int professionLevel) {}

    public boolean reapsCleanly(Player player) { return AkumaProfessions.canPractice(player, profession.get()); }
}
