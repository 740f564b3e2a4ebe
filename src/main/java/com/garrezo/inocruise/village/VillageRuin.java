package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Decides when a village is dead, and splits the bounty for it among the players
 * whose kills emptied it.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageRuin {

    /** Residents left at or below which a village counts as dead. */
    public static final int SURVIVORS = 1;

    /** Bounty per resident of a dead village. */
    public static final long PER_HEAD = 25_000L;

    private VillageRuin() {
    }

    /** Charges a player who logs in any bounty owed from kills made while they were offline. */
    @SubscribeEvent
    public static void cameBack(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            long owed = VillageCrimes.of(player.f_8924_.m_129783_()).collect(player.m_20148_());
            if (owed > 0) {
                VillageCrimes.charge(player, owed, null);
            }
        }
    }

    /** Whether a shrinking that has just happened has finished the village off. */
    public static boolean dead(int people, int gone) {
        // Example: 5 people with 4 gone leaves 1, which is dead; with 3 gone, 2 remain, which is
        // not. No people or no losses never counts as a death.
        return people > 0 && gone > 0 && people - gone <= SURVIVORS;
    }

    /** What the ruin is worth to whoever took it down: {@code PER_HEAD} per resident. */
    public static long bounty(int people) {
        // Example: 4 residents give 100,000. Negative counts give 0.
        return PER_HEAD * Math.max(0, people);
    }

    /**
     * Splits a bounty in proportion to the kills that earned it. The remainder left
     * by integer division goes to whoever killed the most. Zero and negative counts
     * earn no share.
     */
    public static Map<UUID, Long> shares(long bounty, Map<UUID, Integer> kills) {
        Map<UUID, Long> shares = new LinkedHashMap<>();
        long all = 0;
        for (int count : kills.values()) {
            // Negative counts are clamped so they cannot shrink the total.
            all += Math.max(0, count);
        }
        if (all == 0 || bounty <= 0) {
            return shares;
        }
        long given = 0;
        UUID most = null;
        for (Map.Entry<UUID, Integer> entry : kills.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            // Example: a bounty of 100,000 with kills 2 and 1 gives 66,666 and 33,333. The 1 left
            // over goes to the first. On a tie, the earlier entry keeps the remainder, since only
            // a strictly larger count replaces it.
            long share = bounty * entry.getValue() / all;
            shares.put(entry.getKey(), share);
            given += share;
            if (most == null || entry.getValue() > kills.get(most)) {
                most = entry.getKey();
            }
        }
        if (most != null && given < bounty) {
            shares.merge(most, bounty - given, Long::sum);
        }
        return shares;
    }

    /** The start of the first day after the one the village died on. */
    public static long leavesAt(long deadSince) {
        // floorDiv keeps negative times on the earlier day. Example: 30,000 gives 48,000, and 24,000
        // also gives 48,000.
        return (Math.floorDiv(deadSince, CruiseClock.DAY) + 1) * CruiseClock.DAY;
    }

    /**
     * Marks a village dead once its losses leave too few residents, forgets its
     * state, announces who wiped it out and charges them their shares. Returns the
     * shares, or {@code null} when the village is unknown, already dead, or not
     * dead yet.
     */
    public static Map<UUID, Long> afterDeath(ServerLevel level, KnownVillages known, VillageNewcomers waiting,
            VillageCrimes crimes, long id, long dayTime) {
        KnownVillages.Village village = known.get(id);
        if (village == null || village.dead()) {
            return null;
        }
        List<VillageNewcomers.Vacancy> gone = waiting.goneFrom(id);
        if (!dead(village.people(), gone.size())) {
            return null;
        }
        // Marked dead first, so any later call stops at the dead check.
        known.kill(id, dayTime);
        VillageDamage damage = VillageDamage.peek(level);
        if (damage != null) {
            damage.forget(id);
        }
        InnRooms.of(level).forgetTown(id);
        WarehouseOrders.of(level).forgetTown(id);
        Map<UUID, Integer> kills = new LinkedHashMap<>();
        for (VillageNewcomers.Vacancy vacancy : gone) {
            // Vacancies with no known killer count toward the death but earn no share.
            UUID killer = VillageNewcomers.killer(vacancy);
            if (killer != null) {
                kills.merge(killer, 1, Integer::sum);
            }
        }
        // The vacancies were already read above, before being forgotten.
        waiting.forgetVillage(id);
        Map<UUID, Long> shares = shares(bounty(village.people()), kills);
        MinecraftServer server = level.m_7654_();
        Component townName = VillageNames.name(level, id);
        List<String> townNames = new ArrayList<>();
        for (UUID killer : shares.keySet()) {
            ServerPlayer who = server.m_6846_().m_11259_(killer);
            // Killer names in share order: the online player's name, else a lookup by UUID when
            // the server offers one, else "?".
            townNames.add(who != null ? who.m_36316_().getName()
                    : server.m_129927_() == null ? "?"
                    : server.m_129927_().m_11002_(killer).map(GameProfile::getName).orElse("?"));
        }
        MutableComponent message = townNames.isEmpty()
                ? Component.m_237110_("inocruise.village.wiped.nobody", townName)
                : Component.m_237110_("inocruise.village.wiped", townName, String.join(", ", townNames));
        server.m_6846_().m_240416_(message.m_130940_(ChatFormatting.DARK_RED), false);
        for (Map.Entry<UUID, Long> share : shares.entrySet()) {
            ServerPlayer killer = server.m_6846_().m_11259_(share.getKey());
            // Offline killers have their shares recorded as owed. cameBack charges them on their
            // next login.
            if (killer != null) {
                VillageCrimes.charge(killer, share.getValue(), townName);
            } else {
                crimes.owe(share.getKey(), share.getValue());
            }
        }
        return shares;
    }
}
