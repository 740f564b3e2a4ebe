/*
 * Registers five menu types through CruiseRegistry, each built with IForgeMenuType.create so a
 * menu can be constructed from a window id, the player's inventory and a network data buffer.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.blocks.LockerMenu;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.util.CruiseRegistry;
import com.garrezo.inocruise.village.StallMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.RegistryObject;

public final class CruiseMenus {

	/**
	 * Empty; calling it loads the class, which runs the static field initializers below even
	 * though they are declared after this method.
	 */
	public static void init() {
	}

	/**
	 * This factory ignores the data buffer and calls the two-argument constructor, while the other
	 * four pass a constructor reference that receives the window id, inventory and buffer.
	 */
	public static final RegistryObject<MenuType<UpgradeBenchMenu>> UPGRADE_BENCH = CruiseRegistry
			.registerMenu("upgrade_bench",
					() -> IForgeMenuType.create((windowId, playerInv, data) -> new UpgradeBenchMenu(windowId, playerInv)));

	public static final RegistryObject<MenuType<LockerMenu>> LOCKER = CruiseRegistry
			.registerMenu("locker",
					() -> IForgeMenuType.create(LockerMenu::new));

	public static final RegistryObject<MenuType<SellMenu>> SELL = CruiseRegistry
			.registerMenu("sell",
					() -> IForgeMenuType.create(SellMenu::new));

	public static final RegistryObject<MenuType<AuctionMenu>> AUCTION = CruiseRegistry
			.registerMenu("auction_house",
					() -> IForgeMenuType.create(AuctionMenu::new));

	public static final RegistryObject<MenuType<StallMenu>> STALL = CruiseRegistry
			.registerMenu("stall",
					() -> IForgeMenuType.create(StallMenu::new));

	private CruiseMenus() {
	}
}
