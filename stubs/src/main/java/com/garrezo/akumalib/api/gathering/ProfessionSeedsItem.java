// Replacement for akumalib's ProfessionSeedsItem, written from this mod's calls.
package com.garrezo.akumalib.api.gathering;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** Seeds planted only from a trade level on. */
public class ProfessionSeedsItem extends BlockItem {
    private final Supplier<? extends Profession> profession;
    private final int minLevel;

    public ProfessionSeedsItem(Block block, Item.Properties properties, Supplier<? extends Profession> profession, int minLevel) {
        super(block, properties);
        this.profession = profession;
        this.minLevel = minLevel;
    }

    public int getMinLevel() { return minLevel; }
    public Profession getProfession() { return profession.get(); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player != null && !player.m_7500_() && AkumaProfessions.getLevel(player, profession.get()) < minLevel) {
            if (!context.m_43725_().m_5776_())
                player.m_5661_(Component.m_237110_("akumalib.level_required", profession.get().getDisplayName(), minLevel), true);
            return InteractionResult.FAIL;
        }
        return super.m_6225_(context);
    }
}
