package com.garrezo.inocruise.hunting;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.BugNetItem;

import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Hunter's talent bonuses. Every decision reads the total of a bonus
 * through {@link AkumaTalents#total}, so it follows the talents the player
 * has taken in the Hunter profession.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HunterTalents {

    /** Every bonus key authored for the Hunter's talent tree. */
    public static final Set<String> KEYS = Set.of("net_wear", "careful_hands", "net_reach", "master_trapper",
            "rare", "keen_eye", "first_catch_xp", "collector", "double_drops", "full_bag", "big_game_damage",
            "big_game_hunter", "notice", "light_step", "catch_xp", "still_air", "net_throw",
            "snap_trap", "hunters_mark", "hornet_swarm", "ability_damage", "hold_lasts", "mark_lasts");

    private HunterTalents() {}

    /**
     * Hooks the talents that run inside the catch loop: the quiet steps, and
     * {@code still_air}'s linger, counted in seconds (20 ticks each).
     */
    public static void register() {
        // The method reference is read on every step, so talent changes reach the catch loop
        // without registering again.
        CatchableCreature.addQuietStep(HunterTalents::quiet);
        CatchableCreature.addLinger(player ->
                (int) Math.round(total(player, "still_air") * 20.0));
    }

    private static double total(Player player, String bonus) {
        return AkumaTalents.total(player, CruiseProfessions.HUNTER.get(), bonus);
    }

    /**
     * The chance a capture spares the net: the wear talent and the
     * careful-hands talent add up, capped at 0.9.
     */
    public static float spare(Player player) {
        // The cap means a capture always has at least a one-in-ten chance to wear the net; 0.6 +
        // 0.5 = 1.1 is cut to 0.9.
        return (float) Math.min(0.9,
                total(player, "careful_hands") + total(player, "net_wear"));
    }

    /** The chance a sprung trap is kept. */
    public static float trapKept(Player player) {
        // Uncapped: a total of 1 or more keeps every trap.
        return (float) total(player, "master_trapper");
    }

    /** The multiplier on a variant roll's chances. */
    public static float rare(Player player) {
        // The two talents add rather than compound: 0.5 and 0.25 give a multiplier of 1.75.
        return (float) (1.0 + total(player, "rare") + total(player, "keen_eye"));
    }

    /** Whether the player has the keen-eye talent. */
    public static boolean keenEye(Player player) {
        return AkumaTalents.has(player, CruiseProfessions.HUNTER.get(), "keen_eye");
    }

    /** The multiplier on a capture's xp. */
    public static float catchXp(Player player) {
        return (float) (1.0 + total(player, "catch_xp"));
    }

    /** The multiplier on a first capture's extra xp. */
    public static float firstCatchXp(Player player) {
        return (float) (1.0 + total(player, "first_catch_xp"));
    }

    /**
     * The xp multiplier a rare variant pays: the collector talent raises the
     * usual multiplier, never lowers it.
     */
    public static double rareXp(Player player, double usual) {
        // The collector total replaces the usual multiplier rather than adding to it: with a usual
        // 3.0, collector 4.0 pays 4.0 and collector 2.0 still pays 3.0.
        return Math.max(usual, total(player, "collector"));
    }

    /** The chance a capture ships with a copy of its loot. */
    public static float doubleDrops(Player player) {
        // Uncapped: HuntingEvents compares a roll below 1 against this sum, so a sum of 1 or more
        // copies every catch.
        return (float) (total(player, "double_drops")
                + total(player, "full_bag"));
    }

    /** The quiet the player's talents add to their steps. */
    public static double quiet(Player player) {
        return total(player, "notice") + total(player, "light_step");
    }

    /** The multiplier on damage the hunter deals to big game. */
    public static float bigGameDamage(Player player) {
        return (float) (1.0 + total(player, "big_game_damage"));
    }

    /** The multiplier on xp from big game. */
    public static float bigGameXp(Player player) {
        return (float) (1.0 + total(player, "big_game_hunter"));
    }

    /** Every hit a hunter lands on big game hits harder. */
    @SubscribeEvent
    public static void hurtingBigGame(LivingHurtEvent event) {
        // Only creatures whose type has an entry in BigGameTable count as big game. The multiplier
        // applies to the amount as other handlers leave it.
        if (event.getSource().m_7639_() instanceof Player hunter
                && BigGameTable.INSTANCE.get(EntityType.m_20613_(event.getEntity().m_6095_())) != null) {
            event.setAmount(event.getAmount() * bigGameDamage(hunter));
        }
    }

    /** Our own UUID; never collide with a vanilla modifier's. */
    private static final UUID REACH_ID =
            UUID.fromString("5d0f6a1c-3b1e-4c8e-9a53-7f2b6d1e603a");

    /**
     * Grants the {@code net_reach} bonus as entity reach while a bug net is in
     * the main hand, reconciled every 10 ticks on the server.
     */
    @SubscribeEvent
    public static void netReach(TickEvent.PlayerTickEvent event) {
        // Skipped unless the phase is END, outside the side check, and on every tenth tick count,
        // so a swap into or out of a net can take up to 9 ticks to show.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()
                || event.player.f_19797_ % 10 != 0) {
            return;
        }
        AttributeInstance reach =
                event.player.m_21051_(ForgeMod.ENTITY_REACH.get());
        // A player without the reach attribute gets no bonus.
        if (reach == null) {
            return;
        }
        // A wanted amount of 0 strips any modifier left from an earlier net.
        double wanted = event.player.m_21205_().m_41720_() instanceof BugNetItem
                ? total(event.player, "net_reach") : 0.0;
        AttributeModifier current = reach.m_22111_(REACH_ID);
        // Rebuilt only when the amount differs. The old modifier is removed first so the same id
        // is never added twice.
        if (current == null ? wanted > 0.0 : current.m_22218_() != wanted) {
            reach.m_22120_(REACH_ID);
            if (wanted > 0.0) {
                reach.m_22118_(new AttributeModifier(
                        REACH_ID, "Hunter's long handle", wanted,
                        AttributeModifier.Operation.ADDITION));
            }
        }
    }
}
