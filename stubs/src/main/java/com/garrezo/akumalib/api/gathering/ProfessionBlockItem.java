// Replacement for akumalib's ProfessionBlockItem, written from this mod's calls.
package com.garrezo.akumalib.api.gathering;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** A block placed only by one who has any of its trade levels. */
public class ProfessionBlockItem extends BlockItem {
    private final List<Requirement> requirements = new ArrayList<>();

    public record Requirement(Supplier<? extends Profession> profession, int minLevel) {
        public boolean met(Player player) { return AkumaProfessions.getLevel(player, profession.get()) >= minLevel; }
    }

    public ProfessionBlockItem(Block block, Item.Properties properties, Supplier<? extends Profession> profession, int minLevel) {
        super(block, properties);
        requirements.add(new Requirement(profession, minLevel));
    }

    public ProfessionBlockItem or(Supplier<? extends Profession> profession, int minLevel) {
        requirements.add(new Requirement(profession, minLevel));
        return this;
    }

    public List<Requirement> getRequirements() { return List.copyOf(requirements); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player != null && !player.m_7500_() && requirements.stream().noneMatch(r -> r.met(player))) {
            Requirement first = requirements.get(0);
            if (!context.m_43725_().m_5776_())
                player.m_5661_(Component.m_237110_("akumalib.level_required", first.profession().get().getDisplayName(), first.minLevel()), true);
            return InteractionResult.FAIL;
        }
        return super.m_6225_(context);
    }
}
