package com.garrezo.inocruise.economy.ship;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches a merchant ship's cargo. A player who takes anything out of one of the ship's chests,
 * or breaks one, is marked as a thief by the ship. A theft is confirmed by comparing what the
 * chest held when it was opened with what it holds now.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class ShipTheft {

    private ShipTheft() {}

    /** An open cargo menu, and what its container and the player held when it was opened or when
     * someone else last took from it. */
    private record Watch(int eventId, AbstractContainerMenu menu, Container container,
	    Map<Item, Integer> held, Map<Item, Integer> own) {
    }

    /** The last block a player clicked, per player — the only way to know which chest a container
     * menu that just opened serves. */
    private static final Map<UUID, BlockPos> LAST_USED = new HashMap<>();

    /** The cargo menus being watched, per player who opened them. */
    private static final Map<UUID, Watch> WATCHED = new HashMap<>();

    @SubscribeEvent
    public static void usedBlock(PlayerInteractEvent.RightClickBlock event) {
	if (!event.getLevel().m_5776_()) {
	    ShipTheft.LAST_USED.put(event.getEntity().m_20148_(), event.getPos().m_7949_());
	}
    }

    @SubscribeEvent
    public static void openedContainer(PlayerContainerEvent.Open event) {
	if (!(event.getEntity() instanceof ServerPlayer player)
		|| !(event.getContainer() instanceof ChestMenu menu)) {
	    return;
	}

	// This relies on the click being recorded before the menu opens. Without a recorded click, the
	// menu is not watched.
	var clicked = ShipTheft.LAST_USED.get(player.m_20148_());

	// The clicked block must still be a chest or barrel, and only ChestMenu screens are watched at
	// all.
	if (clicked == null || !ShipCargo.isCargo(player.m_9236_().m_7702_(clicked))) {
	    return;
	}

	// The snapshot is taken at open, so items taken afterwards show up as fewer. A player has one
	// watch at a time, and opening another cargo chest replaces it.
	MerchantShipEvent.shipAt(player.m_284548_(), clicked).ifPresent(ship -> ShipTheft.WATCHED
		.put(player.m_20148_(), new Watch(ship.id(), menu, menu.m_39261_(),
			ShipTheft.count(menu.m_39261_()), ShipTheft.own(player))));
    }

    /** Checked every tick as well as on close, so a theft is caught as soon as the items leave the
     * chest rather than only when the menu closes. */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
	if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
		|| ShipTheft.WATCHED.isEmpty()) {
	    return;
	}

	ShipTheft.check(player);
    }

    @SubscribeEvent
    public static void closedContainer(PlayerContainerEvent.Close event) {
	if (!(event.getEntity() instanceof ServerPlayer player)) {
	    return;
	}

	// The check runs before removal so the last change before closing still counts.
	ShipTheft.check(player);

	ShipTheft.WATCHED.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
	// Both maps are keyed by player and would otherwise keep entries for players who have left.
	ShipTheft.WATCHED.remove(event.getEntity().m_20148_());
	ShipTheft.LAST_USED.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void brokeBlock(BlockEvent.BreakEvent event) {
	if (!(event.getLevel() instanceof ServerLevel level)
		|| !(event.getPlayer() instanceof ServerPlayer player)
		|| !ShipCargo.isCargo(level.m_7702_(event.getPos()))) {
	    return;
	}

	// Breaking a chest counts as theft whatever the chest holds.
	MerchantShipEvent.shipAt(level, event.getPos())
		.ifPresent(ship -> MerchantShipEvent.markThief(level, ship, player));
    }

    /** Deckhands can't hurt anyone they're allied to. */
    @SubscribeEvent
    public static void strayBlow(LivingAttackEvent event) {
	if (event.getSource().m_7639_() instanceof DeckhandEntity sailor) {
	    if (sailor.m_7307_(event.getEntity())) {
		event.setCanceled(true);
	    }
	}
    }

    private static void check(ServerPlayer player) {
	Watch watch = ShipTheft.WATCHED.get(player.m_20148_());
	if (watch == null) {
	    return;
	}

	// A different container menu took over (crafting table, another chest, an inventory
	// screen...) — what was open isn't comparable anymore.
	if (player.f_36096_ != watch.menu) {
	    ShipTheft.WATCHED.remove(player.m_20148_());
	    return;
	}

	// Counts are compared per item kind across all slots, so moving items within the chest is not
	// theft.
	Map<Item, Integer> now = ShipTheft.count(watch.container);
	if (!ShipTheft.took(watch.held, now)) {
	    return;
	}

	// Items that left the chest while this player holds no more of anything were taken by someone
	// else (another viewer or a hopper), so the snapshot moves on without marking.
	Map<Item, Integer> own = ShipTheft.own(player);
	if (!ShipTheft.took(own, watch.own)) {
	    ShipTheft.WATCHED.put(player.m_20148_(),
		    new Watch(watch.eventId, watch.menu, watch.container, now, own));
	    return;
	}

	// The watch is removed before marking, so one opening marks the player at most once.
	ShipTheft.WATCHED.remove(player.m_20148_());

	// If the ship's event is gone, nothing is marked.
	Optional<WorldEvent> event = AkumaWorldEvents.get(player.f_8924_, watch.eventId);
	event.ifPresent(merchant -> MerchantShipEvent.markThief(player.m_284548_(), merchant, player));
    }

    /** The kinds of items a container holds and how many of each. */
    public static Map<Item, Integer> count(Container container) {
	Map<Item, Integer> held = new HashMap<>();

	for (int i = 0; i < container.m_6643_(); i++) {
	    ItemStack stack = container.m_8020_(i);
	    if (stack.m_41619_()) {
		continue;
	    }

	    held.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
	}

	return held;
    }

    /** The kinds of items a player holds, the stack on the cursor included. */
    private static Map<Item, Integer> own(ServerPlayer player) {
	Map<Item, Integer> held = ShipTheft.count(player.m_150109_());
	ItemStack carried = player.f_36096_.m_142621_();
	if (!carried.m_41619_()) {
	    held.merge(carried.m_41720_(), carried.m_41613_(), Integer::sum);
	}

	return held;
    }

    /** Whether any kind of item held before is now fewer. Kinds that were added don't count. */
    public static boolean took(Map<Item, Integer> before, Map<Item, Integer> now) {
	// For example, fish 10 before and fish 9 with bread 5 now is a theft. Swapping one kind for
	// another also counts.
	for (var good : before.entrySet()) {
	    if (now.getOrDefault(good.getKey(), 0) < good.getValue()) {
		return true;
	    }
	}

	return false;
    }

    public static boolean watching(Player player) {
	return ShipTheft.WATCHED.containsKey(player.m_20148_());
    }

}
