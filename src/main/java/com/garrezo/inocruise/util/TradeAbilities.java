package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.talents.TalentEvent;
import com.garrezo.akumalib.util.GatedUnlocks;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityGroups;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncAbilityDataPacket;

/**
 * Keeps trade-granted abilities in step with the player's talents: abilities whose unlock check
 * holds get unlocked, those whose check no longer holds get removed. Runs when a talent is taken
 * or reset, and on login.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TradeAbilities {

    /**
     * Copy-on-write, so reconcile can walk the list while another trade is being added. Adding the
     * same family twice lists its cores twice.
     */
    private static final List<Supplier<? extends AbilityCore<?>>> CORES = new CopyOnWriteArrayList<>();

    private TradeAbilities() {
    }

    /**
     * Registers a trade's ability family: its unlock checks with {@link GatedUnlocks}, a standalone
     * ability group, and the family held for reconciling.
     */
    public static void add(String trade, List<Supplier<? extends AbilityCore<?>>> cores) {
        CORES.addAll(cores);
        GatedUnlocks.recheck(p -> true, cores.toArray(Supplier[]::new));
        Set<RegistryObject<? extends AbilityCore<?>>> group = new LinkedHashSet<>();
        for (Supplier<? extends AbilityCore<?>> core : cores) {
            // Every supplier passed in must be a RegistryObject. Any other kind of Supplier fails
            // this cast.
            group.add((RegistryObject<? extends AbilityCore<?>>) core);
        }
        // The group id is inocruise:<trade>, so trade must be a valid path and different for each
        // trade.
        AbilityGroups.addStandaloneGroup(new ResourceLocation("inocruise", trade), group);
    }

    /** Checks every registered trade ability on one player — unlock the met, prune the unmet. */
    public static void reconcile(ServerPlayer player) {
        // A player without ability data is skipped, and no sync is sent.
        IAbilityData data = AbilityCapability.get(player).orElse(null);
        if (data == null) {
            return;
        }
        boolean changed = false;
        for (Supplier<? extends AbilityCore<?>> supplier : CORES) {
            // Suppliers are resolved here, not in add, so the registry objects only need to be
            // filled by the time a player is reconciled.
            AbilityCore<?> core = supplier.get();
            if (AbilityHelper.checkAndUnlockAbility(player, core)) { // newly met: unlocked
                changed = true;
            } else if (data.hasUnlockedAbility(core) && !core.canUnlock(player)
                    && data.getUnlockTypeForAbility(core) != AbilityUnlock.COMMAND) {
                // An ability whose unlock check no longer holds: strip it (a command-granted
                // copy is left alone)
                data.removeEquippedAbility(core);
                // The equipped slot is cleared first, then the unlock, so the player ends with
                // neither.
                data.removeUnlockedAbility(core);
                changed = true;
            }
        }
        // One sync covers the whole pass, and only when something changed. Without f_8906_ no
        // packet is sent.
        if (changed && player.f_8906_ != null && player.f_8906_.m_6198_()) {
            ModNetwork.sendToAllTrackingAndSelf(new SSyncAbilityDataPacket(player), player);
        }
    }

    @SubscribeEvent
    public static void taken(TalentEvent.Taken event) {
        // Only server players are reconciled. Talent events on any other entity do nothing.
        if (event.getEntity() instanceof ServerPlayer player) {
            reconcile(player);
        }
    }

    @SubscribeEvent
    public static void reset(TalentEvent.Reset event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            reconcile(player);
        }
    }

    /**
     * LOW priority lets login listeners at NORMAL or higher run before this one.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            reconcile(player);
        }
    }
}
