/*
 * Defines the mod's trades as Profession registry entries, each made by trade() from a kind
 * (crafting or gathering) and a lowercase name that sets its icon path and title keys. Because
 * trade() loops over TITLE_LEVELS, every profession gets a title key at levels 25, 50, 75 and 100.
 * Farmer and Merchant also get perk text components. The arguments of those components are
 * computed from the perk's level through HangingFruitBlock and Market.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionKind;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

public class CruiseProfessions {

	public static final RegistryObject<Profession> COOK = CruiseRegistry.registerProfession("Cook",
			() -> trade(ProfessionKind.CRAFTING, "cook"));
	public static final RegistryObject<Profession> FISHER = CruiseRegistry.registerProfession("Fisher",
			() -> trade(ProfessionKind.GATHERING, "fisher"));
	public static final RegistryObject<Profession> HUNTER = CruiseRegistry.registerProfession("Hunter",
			() -> trade(ProfessionKind.GATHERING, "hunter"));
	/**
	 * The perk text receives HangingFruitBlock.bonusChance(level) as a whole percent: a chance of
	 * 0.237 becomes 23.7 and rounds to 24.
	 */
	public static final RegistryObject<Profession> FARMER = CruiseRegistry.registerProfession("Farmer",
			() -> trade(ProfessionKind.GATHERING, "farmer")
					.withPerk(1, level -> Component.m_237110_("inocruise.perk.farmer.bonus",
							Math.round(HangingFruitBlock.bonusChance(level) * 100))));
	public static final RegistryObject<Profession> INVENTOR = CruiseRegistry.registerProfession("Inventor",
			() -> trade(ProfessionKind.CRAFTING, "inventor"));
	public static final RegistryObject<Profession> BLACKSMITH = CruiseRegistry.registerProfession("Blacksmith",
			() -> trade(ProfessionKind.CRAFTING, "blacksmith"));
	public static final RegistryObject<Profession> CHEMIST = CruiseRegistry.registerProfession("Chemist",
			() -> trade(ProfessionKind.CRAFTING, "chemist"));
	/**
	 * The first perk shows the price change in percent with one decimal: a merchantFactor of 1.125
	 * gives 0.125 × 1000 = 125, then 125 / 10.0 = 12.5. The auction perk passes the fee cut plus
	 * level / 5 and level / 2 using integer division. At level 20 the factor is 0.7, giving 30,
	 * then 4 and 10. From level 50 on the factor stays at 0.25, giving 75.
	 */
	public static final RegistryObject<Profession> MERCHANT = CruiseRegistry.registerProfession("Merchant",
			() -> trade(ProfessionKind.CRAFTING, "merchant")
					.withPerk(1, level -> Component.m_237110_("inocruise.perk.merchant.prices",
							Math.round((Market.merchantFactor(level) - 1.0) * 1000) / 10.0))
					.withPerk(1, level -> Component.m_237110_("inocruise.perk.merchant.auction",
							// fee reduction in percent: 1.5% per level, at most 75%
							Math.round(100 - 100 * Math.max(0.25, 1.0 - 0.015 * level)),
							level / 5,
							level / 2)));
	public static final RegistryObject<Profession> TAILOR = CruiseRegistry.registerProfession("Tailor",
			() -> trade(ProfessionKind.CRAFTING, "tailor"));
	public static final RegistryObject<Profession> MUSICIAN = CruiseRegistry.registerProfession("Musician",
			() -> trade(ProfessionKind.CRAFTING, "musician"));
	public static final RegistryObject<Profession> NAVIGATOR = CruiseRegistry.registerProfession("Navigator",
			() -> trade(ProfessionKind.GATHERING, "navigator"));
	public static final RegistryObject<Profession> MINER = CruiseRegistry.registerProfession("Miner",
			() -> trade(ProfessionKind.GATHERING, "miner"));
	public static final RegistryObject<Profession> LUMBERJACK = CruiseRegistry.registerProfession("Lumberjack",
			() -> trade(ProfessionKind.GATHERING, "lumberjack"));
	public static final RegistryObject<Profession> CARPENTER = CruiseRegistry.registerProfession("Carpenter",
			() -> trade(ProfessionKind.CRAFTING, "carpenter"));

	private CruiseProfessions() {
	}

	// The title milestones, shared by every trade
	public static final int[] TITLE_LEVELS = {25, 50, 75, 100};

	// The shared shape of a trade: a kind, an icon, and a title key per milestone
	private static Profession trade(ProfessionKind kind, String name) {
		// Builds the profession with its kind and icon first, then adds one title per milestone;
		// the name "cook" at level 50 gives the key inocruise.title.cook.50.
		Profession profession = new Profession(kind).withIconTexture(icon(name));
		for (int level : TITLE_LEVELS)
			profession.withTitle(level, "inocruise.title." + name + "." + level);
		return profession;
	}

	/**
	 * Turns a trade name into inocruise:textures/gui/profession/<name>.png, so "miner" points at
	 * miner.png in that folder.
	 */
	private static ResourceLocation icon(String name) {
		return new ResourceLocation("inocruise", "textures/gui/profession/" + name + ".png");
	}

	/**
	 * Empty; calling it loads the class so every profession field above is created.
	 */
	public static void init() {
	}
}
