package com.garrezo.inocruise.mining;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads the Miner's talent bonuses off a player.
 */
public final class MinerTalents {

    /** The Miner's talent keys. */
    public static final Set<String> KEYS = Set.of(
            "finds",
            "keen_pick",
            "more_ore",
            "double_strike",
            "rich_vein",
            "ore_xp",
            "prospector",
            "speed",
            "stone_breaker",
            "tool_wear",
            "gem_cutter",
            "deep_digger",
            "seastone_sense",
            "pick_strike",
            "ground_breaker",
            "blast_rock",
            "ability_damage");

    private MinerTalents() {
    }

    /**
     * Sum of one bonus key over the player's Miner talents. Callers pass the strings listed in
     * KEYS.
     */
    private static double total(Player player, String bonus) {
        return AkumaTalents.total(player, CruiseProfessions.MINER.get(), bonus);
    }
    
    /** Multiplier on the chance of a find from a mined block. */
    public static float finds(Player player, BlockState state) {
        // The general bonuses add into one multiplier, and block-specific ones multiply on top.
        // For example, keen_pick 0.1 and finds 0.2 give 1.3; with deep_digger 0.5 on a matching
        // block, 1.95.
        double more = 1D + total(player, "keen_pick") + total(player, "finds");
        // Extra bonus for the two blocks checked here.
        if (state.m_60713_(Blocks.f_152550_) || state.m_60713_(Blocks.f_152496_))
            more *= 1D + total(player, "deep_digger");
        // Extra bonus for seastone ores.
        if (seastone(state))
            more *= 1D + total(player, "seastone_sense");
        return (float) more;
    }
    
    /** Whether the block is a seastone (kairoseki) ore. */
    private static boolean seastone(BlockState state) {
        
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry id is never seastone. Any block in that namespace whose path
        // ends in kairoseki_ore counts.
        return id != null && id.m_135827_().equals("mineminenomi")
                && id.m_135815_().endsWith("kairoseki_ore");
    }
    
    /** Chance to yield a second set of ore drops. */
    public static float secondOre(Player player) {
        // A plain, uncapped sum used directly as a chance.
        return (float) (total(player, "double_strike")
                + total(player, "rich_vein")
                + total(player, "more_ore"));
    }
    
    /** Multiplier applied to a mined ore block's XP. */
    public static double oreXp(Player player) {
        return 1D + total(player, "prospector") + total(player, "ore_xp");
    }
    
    /** Mining-speed multiplier. */
    public static float speed(Player player) {
        return (float) (1D + total(player, "stone_breaker") + total(player, "speed"));
    }
    
    /** Chance of one extra item on a find. */
    public static float oneMore(Player player) {
        // Used as a chance, not a count: a find gains at most one extra item.
        return (float) total(player, "gem_cutter");
    }
    
    /** On a chance, restores one point of the tool's durability. */
    public static void spare(Player player, ItemStack tool, RandomSource random) {
        // The tool_wear total is compared directly as the chance per call, and a hit lowers the
        // damage value by exactly one.
        if (tool.m_41768_() && random.m_188500_() < total(player, "tool_wear"))
            tool.m_41721_(tool.m_41773_() - 1);
    }
}
