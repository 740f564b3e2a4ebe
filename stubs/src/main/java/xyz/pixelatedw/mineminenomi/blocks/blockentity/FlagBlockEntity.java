// Stand-in for mineminenomi's FlagBlockEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.blocks.blockentity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.CanvasSize;
import xyz.pixelatedw.mineminenomi.blocks.FlagBlock;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** What a flag shows: a faction, and a crew's Jolly Roger when it has one. */
public class FlagBlockEntity extends BlockEntity {
    private Faction faction;
    private Crew crew;

    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.FLAG_ENTITY.get(), pos, state);
    }

    public Optional<Faction> getFaction() {
        return Optional.ofNullable(this.faction);
    }

    public void setFaction(Faction faction) {
        this.faction = faction;
        this.m_6596_();
    }

    public Optional<Crew> getCrew() {
        return Optional.ofNullable(this.crew);
    }

    public void setCrew(Crew crew) {
        this.crew = crew;
        this.m_6596_();
    }

    /** Takes the whole canvas down, this cell included. */
    public void breakAllBlocks(boolean drop) {
        Level level = this.m_58904_();
        BlockState state = this.m_58900_();
        if (level == null || !state.m_61138_(FlagBlock.SIZE)) return;
        CanvasSize size = state.m_61143_(FlagBlock.SIZE);
        Direction way = state.m_61143_(FlagBlock.FACING);
        BlockPos first = this.m_58899_();
        for (int down = 0; down < size.getHeight(); down++) {
            for (int along = 0; along < size.getWidth(); along++) {
                BlockPos cell = first.m_5484_(way, along).m_6625_(down);
                if (level.m_8055_(cell).m_60713_(ModBlocks.FLAG.get())) level.m_7731_(cell, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.faction = tag.m_128441_("Faction") ? ModFactions.byId(new ResourceLocation(tag.m_128461_("Faction"))) : null;
        this.crew = tag.m_128441_("Crew") ? Crew.from(tag.m_128469_("Crew")) : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.faction != null) tag.m_128359_("Faction", this.faction.getId().toString());
        if (this.crew != null) tag.m_128365_("Crew", this.crew.write());
    }
}
