/*
 * Using this fish rolls a loot table on the server. The roll uses the table id given to the
 * constructor, with the player's position, the player and their luck as parameters. Each drop goes
 * into the inventory or, failing that, is dropped at the player, and then one fish is used up
 * unless the player builds instantly. The tooltip adds a green translated hint ahead of whatever
 * the parent class adds.
 */
package com.garrezo.inocruise.fishing;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A fish that, when used, rolls its loot table into the player's inventory and is consumed. Drops
 * that do not fit in the inventory are dropped at the player.
 */
public class PocketFishItem extends FishItem {
    /**
     * Only an id: the table is looked up on the server's loot data at every use rather than
     * resolved once.
     */
    private final ResourceLocation table;
    /**
     * A translation key, not display text; the tooltip translates it.
     */
    private final String hint;

    public PocketFishItem(Item.Properties properties, ResourceLocation table, String hint, boolean tropical) {
        super(properties, tropical);
        this.table = table;
        this.hint = hint;
    }

    /** The loot table this fish rolls on. */
    public ResourceLocation table() {
        return table;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server rolls loot and changes the inventory; the client rolls nothing and only
        // reports success.
        if (level instanceof ServerLevel server) {
            LootParams params = new LootParams.Builder(server)
                    .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                    .m_287286_(LootContextParams.f_81455_, player)
                    .m_287239_(player.m_36336_())
                    .m_287235_(LootContextParamSets.f_81416_);
            for (ItemStack drop : server.m_7654_().m_278653_().m_278676_(table).m_287195_(params)) {
                // Whatever part of a drop the inventory could not take is thrown at the player
                // instead.
                if (!player.m_36356_(drop)) {
                    player.m_36176_(drop, false);
                }
            }
            // Players with the instant-build ability (creative) keep the fish; everyone else uses
            // one up.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11725_, SoundSource.PLAYERS, 0.7F, 1.4F);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            // The flag tells which side answers: false here on the server, true below on the
            // client.
            return InteractionResultHolder.m_19092_(stack, false);
        }
        return InteractionResultHolder.m_19092_(stack, true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Added before the parent's lines, so the hint comes first in the tooltip.
        tooltip.add(Component.m_237115_(hint).m_130940_(ChatFormatting.GREEN));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
