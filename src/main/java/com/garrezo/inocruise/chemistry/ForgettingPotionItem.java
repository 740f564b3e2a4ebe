package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.ForgettingPackets;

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
 * A potion that lets a player choose a different profession. Drinking it
 * opens the choice screen on the client; the potion is only used up once
 * the chosen profession is actually taken. It works in crew mode only.
 */
public class ForgettingPotionItem extends Item
{
    /**
     * The use duration returned by m_8105_.
     */
    public static final int DRINK_TICKS = 32;

    /** The outcomes of one forgetting, for the caller to report. */
    public enum Result
    {
        /** The profession was changed. */
        DONE,
        /** Not in crew mode: the potion does nothing. */
        SOLO_MODE,
        /** The player carries no potion. */
        NO_POTION,
        /** The chosen id is no known profession. */
        UNKNOWN,
        /** That is already the chosen profession. */
        SAME,
        /** The profession system refused the change. */
        REFUSED
    }

    public ForgettingPotionItem(Item.Properties properties)
    {
        super(properties.m_41487_(16));
    }

    /** The potion works only in crew mode. */
    public static boolean usable(ProfessionMode mode)
    {
        return mode == ProfessionMode.CREW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        // The mode is checked here when use starts and again in m_5922_, since it can change while
        // the player drinks.
        if (!usable(AkumaProfessions.getMode(player)))
        {
            // Outside crew mode: tell the player instead of drinking.
            if (!level.m_5776_())
            {
                player.m_5661_(Component.m_237115_("inocruise.forgetting.solo").m_130940_(ChatFormatting.RED), true);
            }
            // Outside crew mode use fails and the stack is returned unchanged.
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity)
    {
        // Only a ServerPlayer in crew mode is sent the screen packet. The stack is returned as it
        // is, so finishing the drink costs nothing; forget takes the potion later.
        if (entity instanceof ServerPlayer player && usable(AkumaProfessions.getMode(player)))
        {
            CruiseNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ForgettingPackets.Open());
        }
        return stack;
    }

    /**
     * The swap, by id, in the player's current mode. The potion is only used
     * up on success, so a refused swap costs the drinker nothing.
     */
    public static Result forget(ServerPlayer player, ResourceLocation chosen)
    {
        return forget(player, chosen, AkumaProfessions.getMode(player));
    }

    /**
     * The swap, given the mode. Outside crew mode nothing changes.
     */
    public static Result forget(ServerPlayer player, ResourceLocation chosen, ProfessionMode mode)
    {
        // Checks run before anything changes: each early result leaves the inventory and the
        // profession as they were. choose comes last, and the potion is taken only after it
        // agreed.
        if (!usable(mode))
        {
            return Result.SOLO_MODE;
        }
        // The potion is looked up again here, not taken from the drunk stack, since the inventory
        // may have changed while the screen was open.
        int slot = potionSlot(player.m_150109_());
        if (slot < 0)
        {
            return Result.NO_POTION;
        }
        Profession profession = AkumaProfessionRegistry.get(chosen);
        if (profession == null)
        {
            return Result.UNKNOWN;
        }
        // Already this one: the potion is kept.
        if (AkumaProfessions.getChosen(player).filter(current -> current.getId().equals(chosen)).isPresent())
        {
            // A player with no chosen profession falls through to choose.
            return Result.SAME;
        }

        if (!AkumaProfessions.choose(player, profession))
        {
            return Result.REFUSED;
        }

        // Exactly one potion is taken, from the slot found before the change.
        player.m_150109_().m_8020_(slot).m_41774_(1);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12644_,
                SoundSource.PLAYERS, 0.6F, 1.4F);
        player.m_5661_(Component.m_237110_("inocruise.forgetting.done", profession.getDisplayName())
                .m_130940_(ChatFormatting.GREEN), false);
        return Result.DONE;
    }

    /** The slot to take the potion from: the selected slot if it holds one, else the first that does, else -1. */
    private static int potionSlot(Inventory inventory)
    {
        // The selected slot is preferred, so with several stacks the one in hand goes first.
        if (inventory.m_36056_().m_41720_() instanceof ForgettingPotionItem)
        {
            return inventory.f_35977_;
        }
        // Scans every slot in order; -1 means no potion anywhere.
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
        {
            if (inventory.m_8020_(slot).m_41720_() instanceof ForgettingPotionItem)
            {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack)
    {
        return DRINK_TICKS;
    }

    @Override
    public SoundEvent m_6023_()
    {
        return SoundEvents.f_11911_;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237115_("tooltip.inocruise.forgetting.choose").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.inocruise.forgetting.loss").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.inocruise.forgetting.crew").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
