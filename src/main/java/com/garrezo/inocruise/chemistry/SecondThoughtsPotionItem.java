/*
 * Potion that lets a player reset the talents of one chosen profession. Drinking only sends an
 * Open packet to that player and leaves the stack unchanged. giveBack takes the player and a
 * chosen profession id and finds a bottle with potionSlot, preferring the selected hotbar slot. It
 * then looks up the profession and resets it, and spends one bottle only when all three steps
 * succeed. Result reports which step stopped it, or DONE.
 */
package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.SecondThoughtsPackets;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * Drinking opens the profession choice screen on the client. Choosing a
 * profession resets its talents and uses up one bottle.
 */
public class SecondThoughtsPotionItem extends Item {

    /** Outcome of a give-back request. */
    public enum Result { DONE, NO_POTION, UNKNOWN, NOTHING }

    public SecondThoughtsPotionItem(Properties properties) {
        super(properties.m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            // The packet goes only to the drinking player; other entities that finish using it get
            // nothing.
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SecondThoughtsPackets.Open());
        }
        // Returning the stack unchanged keeps the bottle, so drinking alone costs nothing and a
        // bottle is spent only when giveBack succeeds.
        return stack;
    }

    /**
     * Resets the talents of the chosen profession and spends one bottle. Nothing
     * is spent when no bottle is found, the profession is unknown or nothing was reset.
     */
    public static Result giveBack(ServerPlayer player, ResourceLocation chosen) {
        // The bottle is located first, so without one no profession is looked up and nothing is
        // reset.
        int slot = potionSlot(player.m_150109_());
        if (slot < 0) return Result.NO_POTION;

        Profession profession = AkumaProfessionRegistry.get(chosen);
        // An id with no registered profession returns UNKNOWN before any talents change.
        if (profession == null) return Result.UNKNOWN;

        // When the reset reports false, NOTHING is returned and the bottle stays.
        if (!AkumaTalents.reset(player, profession)) return Result.NOTHING;
        // The slot found at the start is shrunk by one, so a stack of 3 becomes 2.
        player.m_150109_().m_8020_(slot).m_41774_(1);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12644_,
                SoundSource.PLAYERS, 0.6F, 1.6F);
        // The points left are read after the reset has run, so the message shows the post-reset
        // count next to the profession's name.
        player.m_5661_(Component.m_237110_("inocruise.second_thoughts.done",
                AkumaTalents.pointsLeft(player, profession), profession.getDisplayName()).m_130940_(ChatFormatting.GREEN), false);
        return Result.DONE;
    }

    private static int potionSlot(Inventory inventory) {
        // prefer the selected hotbar slot
        if (inventory.m_36056_().m_41720_() instanceof SecondThoughtsPotionItem) return inventory.f_35977_;
        // Otherwise every inventory slot is scanned in index order and the first bottle found
        // wins; -1 means there is none.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (inventory.m_8020_(slot).m_41720_() instanceof SecondThoughtsPotionItem) return slot;
        }
        return -1;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Drinking takes 32 ticks.
        return 32;
    }

    @Override
    public SoundEvent m_6023_() {
        return SoundEvents.f_11911_;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.second_thoughts.choose").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.inocruise.second_thoughts.back").m_130940_(ChatFormatting.GREEN));
    }
}
