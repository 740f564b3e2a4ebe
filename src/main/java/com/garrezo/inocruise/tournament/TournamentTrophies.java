package com.garrezo.inocruise.tournament;

import com.garrezo.inocruise.util.Handing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Trophies won by players who cannot take them right now.
 *
 * <p>The trophy is handed out through {@link Handing} when the winner can take
 * it. Otherwise the stack is set aside here, in {@link SavedData}, and handed
 * over on login or respawn.</p>
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public class TournamentTrophies extends SavedData {

    private static final String NAME = "inocruise_tournament_trophies";

    /**
     * Keyed by winner. A key only exists while it has at least one stack: keep always adds, take
     * removes the whole entry, and load creates entries only for non-empty stacks.
     */
    private final Map<UUID, List<ItemStack>> kept = new HashMap<>();

    public static TournamentTrophies of(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                TournamentTrophies::load, TournamentTrophies::new, NAME);
    }

    /**
     * Hands the trophy to its winner, or sets it aside for them.
     *
     * @param server  the server
     * @param winner  who the trophy was won by
     * @param trophy  the prize itself
     */
    public static void award(MinecraftServer server, UUID winner, ItemStack trophy) {
        ServerPlayer player = server.m_6846_().m_11259_(winner);

        if (Handing.canTake(player)) {
            give(player, trophy);
        } else {
            of(server).keep(winner, trophy);
        }
    }

    private static void give(ServerPlayer player, ItemStack trophy) {
        player.m_5661_(
                Component.m_237110_("inocruise.tournament.trophy",
                        trophy.m_41786_()).m_130940_(ChatFormatting.GOLD),
                false);

        // The stack handed in is not the one placed in the inventory. If the inventory call
        // reports failure, the stack is dropped at the player instead of being lost.
        ItemStack given = trophy.m_41777_();

        if (!player.m_150109_().m_36054_(given)) {
            player.m_36176_(given, false);
        }
    }

    /** Sets a copy of the trophy aside for the winner. */
    public void keep(UUID winner, ItemStack trophy) {
        kept.computeIfAbsent(winner, w -> new ArrayList<>()).add(trophy.m_41777_());
        // Flags the saved data as changed so the new stack is written out.
        m_77762_();
    }

    /** Takes out every trophy kept for the player, leaving nothing behind. */
    public List<ItemStack> take(UUID winner) {
        List<ItemStack> taken = kept.remove(winner);

        // No entry means nothing was kept. Returning early leaves the data unflagged, so a login
        // without trophies causes no save.
        if (taken == null) {
            return List.of();
        }

        m_77762_();
        return taken;
    }

    /** @return the number of stacks waiting for the player */
    public int waiting(UUID winner) {
        return kept.getOrDefault(winner, List.of()).size();
    }

    @SubscribeEvent
    public static void theWinnerComesIn(PlayerEvent.PlayerLoggedInEvent event) {
        // handOver reads the player's server to reach the saved data, so players without one are
        // skipped.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_20194_() != null) {
            handOver(player);
        }
    }

    @SubscribeEvent
    public static void theWinnerRisesAgain(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_20194_() != null) {
            handOver(player);
        }
    }

    /**
     * Hands over whatever is kept for the player, when {@link Handing} allows it.
     *
     * <p>Called on login and on respawn alike.</p>
     *
     * @param player  the player
     * @return the number of stacks handed over (zero when the player cannot take them)
     */
    public static int handOver(ServerPlayer player) {
        // Checked before take, because take empties the entry; taking first would lose the stacks
        // whenever the player cannot take them.
        if (!Handing.canTake(player)) {
            return 0;
        }

        // Removing the whole list means a login followed by a respawn cannot hand the same trophy
        // over twice.
        List<ItemStack> trophies = of(player.m_20194_()).take(player.m_20148_());

        trophies.forEach(trophy -> give(player, trophy));
        return trophies.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        // Saved flat, one compound per stack with its winner repeated. Two stacks for one winner
        // give two entries, which load groups back into one list.
        kept.forEach((winner, trophies) -> {
            for (ItemStack trophy : trophies) {
                CompoundTag one = new CompoundTag();

                one.m_128362_("Winner", winner);
                one.m_128365_("Trophy", trophy.m_41739_(new CompoundTag()));
                list.add(one);
            }
        });

        tag.m_128365_("Trophies", list);
        return tag;
    }

    /**
     * Loads the kept trophies back, skipping entries without a winner or with an empty stack.
     *
     * @param tag  the compound to read back
     * @return the trophies saved
     */
    public static TournamentTrophies load(CompoundTag tag) {
        TournamentTrophies trophies = new TournamentTrophies();
        ListTag list = tag.m_128437_("Trophies", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            ItemStack trophy = ItemStack.m_41712_(one.m_128469_("Trophy"));

            // An entry missing its winner, or whose stack reads back empty, is dropped for good on
            // the next save.
            if (one.m_128403_("Winner") && !trophy.m_41619_()) {
                trophies.kept.computeIfAbsent(one.m_128342_("Winner"),
                        w -> new ArrayList<>()).add(trophy);
            }
        }

        return trophies;
    }
}
