package com.garrezo.inocruise.guide;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.Handing;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Hands each player the Cruise Guide once, on login or respawn, when the
 * config allows it.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuideGift {
    private GuideGift() {}

    /** The persisted flag marking that the guide was handed over. */
    public static final String GIVEN = "CruiseGuideGiven";

    @SubscribeEvent
    public static void aPlayerComesIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The config is read at each login, so a change applies from the next one.
            hand(player, CruiseConfig.GUIDE_GIVEN.get());
        }
    }

    @SubscribeEvent
    public static void aPlayerRisesAgain(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            hand(player, CruiseConfig.GUIDE_GIVEN.get());
        }
    }

    /**
     * Gives the guide if enabled, not yet given, and {@code Handing.canTake}
     * allows it.
     *
     * @return whether the guide was handed over
     */
    public static boolean hand(ServerPlayer player, boolean enabled) {
        // Already given wins over everything else, so the book is handed over at most once per
        // stored flag.
        if (!enabled || has(player) || !Handing.canTake(player)) {
            return false;
        }

        CompoundTag tag = player.getPersistentData();
        // The flag lives under "PlayerPersisted", which Forge copies to the new player on death.
        // This way the respawn handler does not hand out a second book.
        CompoundTag lasting = tag.m_128469_("PlayerPersisted");
        lasting.m_128379_(GIVEN, true);
        // When the sub-tag was absent, the one fetched above is a new tag not attached to the
        // player. Putting it back makes the flag stick.
        tag.m_128365_("PlayerPersisted", lasting);

        // Forge drops the stack at the player's feet when the inventory has no room.
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(CruiseItems.CRUISE_GUIDE.get()));
        player.m_213846_(Component.m_237115_("inocruise.guide.given"));
        return true;
    }

    public static boolean has(ServerPlayer player) {
        // A player without the sub-tag reads as false, meaning not yet given.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(GIVEN);
    }
}
