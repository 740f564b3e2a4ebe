/*
 * Makes the tournament judge entity, a village visitor with its own texture. It gets its held item
 * when its spawn is finalized, and a main-hand interaction sends the tournament screen to the
 * server-side player.
 */
package com.garrezo.inocruise.tournament;

import com.garrezo.inocruise.network.TournamentPackets;
import com.garrezo.inocruise.village.VillageVisitorEntity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The judge of a fishing tournament: a village visitor that opens the
 * tournament screen for a player who speaks to him.
 */
public class TournamentJudgeEntity extends VillageVisitorEntity
{
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("inocruise", "textures/models/tournament_judge.png");

    /**
     * Takes the entity type and level given when the entity is created; every judge uses the same
     * texture.
     */
    public TournamentJudgeEntity(EntityType<? extends TournamentJudgeEntity> type, Level level)
    {
        super(type, level, TEXTURE);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag)
    {
        // Runs the visitor's own spawn setup first and returns its group data unchanged.
        // TournamentEvent.place calls this before adding the judge to the level, so he already
        // holds the item when he appears.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);

        // The item he holds; the constructor keeps it from dropping.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42523_));
        return result;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand)
    {
        // Only the main hand is handled; the off hand passes, so one click is answered once.
        if (hand != InteractionHand.MAIN_HAND)
        {
            return InteractionResult.PASS;
        }
        // On the client the player is not a ServerPlayer, so the screen is only ever sent from the
        // server side.
        if (player instanceof ServerPlayer asking)
        {
            // Opens the tournament screen for this judge.
            TournamentPackets.show(asking, this);
        }
        // Both sides report the click as handled, so it is not passed on to other uses.
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    protected Component m_5677_()
    {
        // Translation key for the judge's displayed type name.
        return Component.m_237115_("entity.inocruise.tournament_judge");
    }
}
