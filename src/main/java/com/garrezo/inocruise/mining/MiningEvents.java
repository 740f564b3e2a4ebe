package com.garrezo.inocruise.mining;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.star.StarCoreBlock;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.Pace;
import com.garrezo.inocruise.village.VillageMending;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the Miner's work. A broken block's own drop normally stands; finds are rolled
 * beside it for the player who broke it.
 *
 * <p>A creative-mode break pays nothing and drops nothing extra.</p>
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MiningEvents {

    /** Ores get the ore XP bonus, the durability talent and the second-ore roll. */
    private static final TagKey<Block> ORES = Tags.Blocks.ORES;
    
    private MiningEvents() {
    }
    
    /**
     * Multiplies the speed of mining pickaxe-mineable blocks with a pickaxe by the Miner's
     * speed talents.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        
        // Only pickaxe-mineable blocks broken with a PickaxeItem in the main hand are sped up. The
        // speed is multiplied onto the current new speed, so earlier changes by other listeners
        // are kept.
        if (!event.getState().m_204336_(BlockTags.f_144282_))
            return;
        if (!(event.getEntity().m_21205_().m_41720_() instanceof PickaxeItem))
            return;
        event.setNewSpeed(event.getNewSpeed() * MinerTalents.speed(event.getEntity()));
    }
    
    /**
     * Registers the mining table.
     * 
     * @param event the reload event
     */
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(MiningTable.INSTANCE);
    }

    /**
     * Rolls each matching entry for a find and drops the winners beside the block, then
     * grants the Miner XP.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void blockBroken(BlockEvent.BreakEvent event) {

        // Runs at low priority so earlier handlers get the chance to cancel. A break that is
        // already cancelled pays nothing.
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player))
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        // Creative-mode breaks pay nothing.
        if (player.m_7500_())
            return;

        BlockState state = event.getState();
        
        // Blocks that yield nothing under village mending give no finds either.
        if (VillageMending.yieldsNothing(level, event.getPos(), state))
            return;
        
        ItemStack tool = player.m_21205_();
        // The player must be able to harvest the block; a tool with the checked enchantment
        // only counts on a star core.
        if (!player.m_36298_(state) || (EnchantmentHelper.m_272262_(tool) && !(state.m_60734_() instanceof StarCoreBlock)))
            return;
        
        BlockPos pos = event.getPos();
        int level_mine = CruisePerks.level(player, CruiseProfessions.MINER);
        
        // An entry that replaces drops cancels the break and removes the block without its
        // own drops, still wearing the tool.
        List<MiningEntry> cancel = MiningTable.INSTANCE.matching(state);
        // One replacing entry that matches the tool and level is enough. Cancelling stops the
        // normal break, so the block is removed here without drops and the tool use is applied by
        // hand.
        if (cancel.stream().anyMatch(entry -> entry.replacesDrops() && entry.toolMatches(tool)
                && entry.hasFindFor(level_mine))) {
            event.setCanceled(true);
            level.m_46953_(pos, false, player);
            mined(level, pos, state, player, tool);
            tool.m_41686_(level, state, pos, player);
            return;
        }
        
        // A break cancelled above has already been mined before the tool was worn.
        mined(level, pos, state, player, tool);
    }
    
    /** Whether the player can harvest the block and the tool opens a find on a matching entry. */
    public static boolean minesSafely(Player player, BlockState state, ItemStack tool) {

        // Unlike blockBroken, this does not apply the enchantment or creative-mode checks.
        int level = CruisePerks.level(player, CruiseProfessions.MINER);
        return player.m_36298_(state)
                && MiningTable.INSTANCE.matching(state).stream()
                        .anyMatch(entry -> entry.toolMatches(tool) && entry.hasFindFor(level));
    }
    
    /** Rolls the finds of every matching entry and pays the Miner XP for a mined block. */
    public static void mined(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player,
            ItemStack tool) {
        int level_mine = CruisePerks.level(player, CruiseProfessions.MINER);
        
        // Only entries whose tool matches count; a block can match several entries.
        List<MiningEntry> entries = MiningTable.INSTANCE.matching(state).stream()
                .filter(entry -> entry.toolMatches(tool)).toList();
        
        long xp = 0L;
        // The enhanced pickaxe raises find chances.
        float keen_pick = MinerTalents.finds(player, state);
        // Chance of one extra item per successful find.
        float gem_cutter = MinerTalents.oneMore(player);
        if (tool.m_41720_() instanceof EnhancedPickaxeItem)
            keen_pick *= EnhancedPickaxeItem.FIND_BONUS;
        
        // Entry XP is paid for every matching entry, even at Miner level 0.
        for (MiningEntry entry : entries) {
            xp += Pace.MINER.paid(entry.xp());
            
            // Without Miner levels only the entry's XP is paid.
            if (level_mine <= 0)
                continue;
            
            for (MiningEntry.Find find : entry.finds()) {
                if (level_mine < find.minLevel())
                    continue;
                // The find chance is scaled by talents and capped at 1. For example, 0.2 × 1.3 ×
                // 1.25 = 0.325.
                if (level.f_46441_.m_188501_() >= Math.min(1f, find.chance() * keen_pick))
                    continue;
                // The amount is uniform in [min, max], plus one on a gem_cutter hit: count [2, 4]
                // gives 2–4, or 3–5.
                int amount = find.min() + level.f_46441_.m_188503_(find.max() - find.min() + 1)
                        + (level.f_46441_.m_188501_() < gem_cutter ? 1 : 0);
                Block.m_49840_(level, pos, new ItemStack(find.item(), amount));
                xp += Pace.MINER.paid(find.xp());
            }
        }
        
        if (state.m_204336_(ORES)) {
            // Ore XP bonus.
            xp = Math.round(xp * MinerTalents.oreXp(player));
            // Chance to restore a point of tool durability.
            MinerTalents.spare(player, tool, level.f_46441_);
        }
        
        // Nothing is granted when the total is zero.
        if (xp > 0L)
            AkumaProfessions.addXp(player, CruiseProfessions.MINER.get(), xp);

        // Chance of a second set of the ore's own drops.
        if (state.m_204336_(ORES) && level.f_46441_.m_188501_() < MinerTalents.secondOre(player)) {
            // This roll has no Miner level check and also runs for breaks cancelled by a replacing
            // entry.
            for (ItemStack ore : Block.m_49874_(state, level, pos, level.m_7702_(pos), player, tool))
                Block.m_49840_(level, pos, ore);
        }
    }
}
