/*
 * A village visitor entity that spawns holding a sashimi assortment. A main-hand use by a player
 * on the server shows that player the cooking contest through ContestPackets.
 */
package com.garrezo.inocruise.restaurant;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.ContestPackets;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The Head Chef, who shows the cooking contest. */
public class HeadChefEntity extends VillageVisitorEntity {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("inocruise", "textures/models/head_chef.png");

    /**
     * Setting the main-hand drop chance to 0 means the dish equipped at spawn is never dropped
     * when the chef dies.
     */
    public HeadChefEntity(EntityType<? extends HeadChefEntity> type, Level level) {
        super(type, level, TEXTURE);
        // The held dish never drops.
        m_21409_(EquipmentSlot.MAINHAND, 0);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                   MobSpawnType reason, @Nullable SpawnGroupData data,
                                   @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // The dish is equipped during spawn finalization, after the superclass has set up the
        // entity, rather than in the constructor.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(CruiseItems.SASHIMI_ASSORTMENT.get()));
        return result;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Interaction fires once per hand, so the off-hand call passes and the contest is shown
        // only once per click.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer asking) ContestPackets.show(asking, this);
        // Only the server's player is a ServerPlayer, so the contest is sent from the server
        // alone. The result is SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }

    @Override
    protected Component m_5677_() {
        return Component.m_237115_("entity.inocruise.head_chef");
    }
}
