/*
 * Sorts the mod's registered items into creative-mode tabs and registers one tab per category.
 * Category.of picks a single category for an item by testing its class, its identity against
 * particular registry entries, or the block it places, in a fixed order where the first match
 * wins; null means no category. Each tab's display generator walks the whole item registry and
 * keeps only the items whose category equals its own, so an item shows up in at most one tab. The
 * tab fields register in a chain, each naming the one before it.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.traps.TrapBlock;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.inocruise.chemistry.BallItem;
import com.garrezo.inocruise.chemistry.ForgettingPotionItem;
import com.garrezo.inocruise.chemistry.RemedyItem;
import com.garrezo.inocruise.chemistry.RumbleBallItem;
import com.garrezo.inocruise.chemistry.SecondThoughtsPotionItem;
import com.garrezo.inocruise.client.ForgettingScreen;
import com.garrezo.inocruise.entities.HullBoatItem;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.farming.FruitLeavesBlock;
import com.garrezo.inocruise.farming.FruitSaplingBlock;
import com.garrezo.inocruise.farming.ShrubStemBlock;
import com.garrezo.inocruise.farming.WildPlantBlock;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.items.BombItem;
import com.garrezo.inocruise.items.BugNetItem;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.items.DialItem;
import com.garrezo.inocruise.items.HullModuleItem;
import com.garrezo.inocruise.items.HuntingGearItem;
import com.garrezo.inocruise.items.LockerItem;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.items.RodUpgradeItem;
import com.garrezo.inocruise.items.ToneDialItem;
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.tournament.FishTrophyItem;
import com.garrezo.inocruise.treasure.TornTreasureMapItem;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's creative tabs, one per category. Tabs are populated
 * programmatically via {@link Category#of} rather than by listing items here,
 * so each item lands in exactly one tab (or none).
 */
public class CruiseCreativeTabs {
	/** The mod's item categories, in tab order. */
	public enum Category {
		/**
		 * The declaration order matches the chain of tab fields below, but only that chain sets
		 * the on-screen order, so reordering these constants alone does not move any tab.
		 */
		FISHING, HUNTING, FARMING, COOKING, INVENTING, CHEMISTRY, MINING, WOOD, CARPENTRY, SMITHING, TAILORING, TRADE, NAVIGATION, MUSIC,
		/** Spawn eggs for the mod's mobs. */
		SPAWN_EGGS;

		/** Which category an item belongs to, or null for items no tab holds. */
		@Nullable
		public static Category of(Item item) {
			// Spawn eggs are tested first, so a spawn egg that would also pass a later test still
			// lands in SPAWN_EGGS.
			if (item instanceof ForgeSpawnEggItem) return SPAWN_EGGS;
			// FISHING
			if (item instanceof FishItem || item instanceof FishingRodItem
					|| item instanceof RodUpgradeItem || item instanceof FishTrophyItem
					|| item == CruiseItems.SEA_KING_SCALE.get() || item == CruiseItems.SEA_KING_FIN.get()
					|| item == CruiseItems.SEA_KING_HEAD_CREST.get()) {
				return FISHING;
			}
			// CHEMISTRY
			if (item instanceof RemedyItem || item instanceof BallItem || item instanceof RumbleBallItem
					|| item instanceof ForgettingPotionItem || item instanceof SecondThoughtsPotionItem
					|| item == CruiseItems.ICE_POWDER.get() || item == CruiseItems.THUNDER_POWDER.get()
					|| item == CruiseItems.FLAME_POWDER.get()) {
				// ForgettingPotionItem is classed here as well, and the tab builder then filters
				// it out again unless crew mode is on.
				return CHEMISTRY;
			}
			// NAVIGATION
			if (item == CruiseItems.LOG_POSE.get() || item == CruiseItems.BAROMETER.get()
					|| item == CruiseItems.SEA_CHART.get() || item == CruiseItems.ETERNAL_POSE.get()
					|| item == CruiseItems.SOUNDING_LEAD.get() || item == CruiseItems.CRUISE_GUIDE.get()) {
				return NAVIGATION;
			}
			// MUSIC
			if (item instanceof ScoreItem || item instanceof Instrument
					|| item == CruiseItems.SCORE_RECIPE.get()) {
				return MUSIC;
			}
			// TRADE
			if (item instanceof TornTreasureMapItem || item instanceof ParcelItem) {
				return TRADE;
			}
			// TAILORING
			if (item == CruiseItems.SCRAP_OF_CLOAK.get() || item == CruiseItems.MASK_FRAGMENT.get()) {
				return TAILORING;
			}
			// MINING
			if (item == CruiseItems.PURE_IRON_ORE.get()
					|| item == CruiseBlocks.MARBLE_BLOCK.get().m_5456_()
					|| item == CruiseBlocks.MARBLE_STAIRS.get().m_5456_()
					|| item == CruiseBlocks.MARBLE_SLAB.get().m_5456_()
					|| item == CruiseBlocks.POLISHED_MARBLE.get().m_5456_()
					|| item == CruiseBlocks.POLISHED_MARBLE_SLAB.get().m_5456_()
					|| item == CruiseItems.MARBLE.get()
					|| item == CruiseItems.DIAMOND_FRAGMENT.get()
					|| item == CruiseItems.EXPLOSIVE_ROCK_FRAGMENT.get()
					|| item == CruiseItems.DIAL_FRAGMENT.get()
					|| item == CruiseBlocks.EXPLOSIVE_ROCK.get().m_5456_()
					|| item == CruiseItems.ENHANCED_PICKAXE.get()
					|| item == CruiseItems.STAR_FRAGMENT.get()
					|| item == CruiseBlocks.STAR_CORE.get().m_5456_()) {
				return MINING;
			}
			// HUNTING
			if (item instanceof CreatureItem || item instanceof BugNetItem
					|| item instanceof HuntingGearItem || item == CruiseItems.BAIT.get()
					|| item == CruiseItems.SCENT_LURE.get()
					|| item == CruiseBlocks.SPECIMEN_CASE.get().m_5456_()
					|| item == CruiseBlocks.FIREFLY_LANTERN.get().m_5456_()) {
				return HUNTING;
			}
			// FARMING
			if (CruiseBlocks.FRUIT_TREES.stream()
							.anyMatch(tree -> tree.fruitItem().get() == item)
					|| item == CruiseItems.CACTUS_FLOWER.get()
					|| item == CruiseItems.GOLDEN_MATSUTAKE.get()) {
				// An item matches when it is the fruit item of any entry in FRUIT_TREES, which
				// means the whole tree list is scanned on every call that reaches this point.
				return FARMING;
			}
			// hull modules: sails are tailored, everything else is invented
			if (item instanceof HullModuleItem part) return part.getModule().isSail() ? TAILORING : INVENTING;
			// CARPENTRY
			if (item instanceof HullBoatItem
					|| item == CruiseBlocks.SHIPYARD.get().m_5456_()
					|| item instanceof LockerItem
					|| item == CruiseBlocks.AUCTION_HOUSE.get().m_5456_()
					|| item == CruiseBlocks.NOTICE_BOARD.get().m_5456_()
					|| item == CruiseBlocks.CHIMNEY_CAP.get().m_5456_()
					|| item == CruiseBlocks.SANDSTONE_CHIMNEY_CAP.get().m_5456_()
					|| item == CruiseBlocks.STONE_CHIMNEY_CAP.get().m_5456_()
					|| item == CruiseBlocks.TERRACOTTA_CHIMNEY_CAP.get().m_5456_()) {
				// Hull modules were already split between tailoring and inventing just above, so a
				// HullModuleItem never reaches this carpentry test.
				return CARPENTRY;
			}
			// WOOD
			if (item == CruiseItems.WOODSMANS_AXE.get() || item == CruiseItems.FELLING_SAW.get()) return WOOD;
			// This matches any block item whose placed block belongs to any wood family's full
			// block list, so blocks added to a family join this tab with no change here.
			if (item instanceof BlockItem blockItem && CruiseBlocks.WOODS.stream()
					.anyMatch(family -> family.all().stream().anyMatch(block -> block.get() == blockItem.m_40614_()))) {
				return WOOD;
			}
			// leaves and saplings of the wood trees
			if (item instanceof BlockItem wooden && CruiseBlocks.WOOD_TREES.stream()
					.anyMatch(tree -> tree.leaves().get() == wooden.m_40614_()
							|| tree.sapling().get() == wooden.m_40614_())) {
				// This runs before the generic fruit-leaves and fruit-sapling test below, so
				// leaves or saplings of a wood tree go to WOOD even if their block also has one of
				// those fruit types.
				return WOOD;
			}
			// The remaining block tests dispatch on the type of the placed block rather than on
			// exact entries, so new blocks of these types are sorted automatically.
			if (item instanceof BlockItem blockItem) {
				if (blockItem.m_40614_() instanceof TrapBlock) return HUNTING;
				if (blockItem.m_40614_() instanceof ShrubStemBlock
						|| blockItem.m_40614_() instanceof FruitLeavesBlock
						|| blockItem.m_40614_() instanceof FruitSaplingBlock
						|| blockItem.m_40614_() instanceof CruiseCropBlock
						|| blockItem.m_40614_() instanceof WildPlantBlock) {
					return FARMING;
				}
				if (blockItem.m_40614_() instanceof WorkstationBlock workstation) {
					// This returns straight away, even when the profession is unmapped and the
					// result is null, so such a workstation never reaches the later checks.
					// SMITHING is reached only through this path, for example a workstation with
					// the BLACKSMITH profession.
					return ofProfession(workstation.getProfession());
				}
				// UPGRADE_BENCH is tested after the workstation check, so it only matters if its
				// block is not a WorkstationBlock.
				if (blockItem.m_40614_() == CruiseBlocks.UPGRADE_BENCH.get()) return INVENTING;
			}
			// these foraged goods go to hunting, ahead of the edible check
			if (item == CruiseItems.SWEET_SAP.get()
					|| item == CruiseItems.MYSTERY_EGG.get() || item == CruiseItems.GOLDEN_EGG.get()
					|| item == CruiseItems.NECTAR.get() || item == CruiseItems.SLEEP_HONEY.get()) {
				// Without this early return, any of these items that passes the edible check below
				// would be filed under COOKING.
				return HUNTING;
			}
			// COOKING
			if (item.m_41472_() || item == CruiseItems.CRYSTALLISED_SALT.get()
					|| item == CruiseItems.FLOUR.get()) {
				// The tests above take precedence, so an edible item they already claimed stays in
				// its own tab, and only edible items nobody claimed, plus salt and flour, end up
				// here.
				return COOKING;
			}
			// INVENTING
			if (item instanceof DialItem || item instanceof ToneDialItem || item instanceof BombItem) return INVENTING;
			// EXPERIMENT_EQUIPMENT sits among the inventing tests but is filed under CHEMISTRY.
			if (item == CruiseItems.EXPERIMENT_EQUIPMENT.get()) return CHEMISTRY;
			if (item == CruiseItems.MAGNET.get() || item == CruiseItems.LENS.get()) return INVENTING;
			if (item == CruiseItems.SIEVE.get() || item == CruiseItems.FINE_SIEVE.get()
					|| item == CruiseItems.REEL.get() || item == CruiseItems.ULTIMATE_REEL.get()
					|| item == CruiseItems.MYSTERIOUS_DIAL.get() || item == CruiseItems.IRON_SCRAP.get()
					|| item == CruiseItems.MYSTERIOUS_PARTS.get()) {
				return INVENTING;
			}
			// A tab only keeps items whose category equals its own non-null category, so an item
			// that returns null appears in no tab at all.
			return null;
		}

		/**
		 * Maps twelve professions by identity against their registry entries, so the profession
		 * registry must be filled before this runs. WOOD, TRADE and SPAWN_EGGS have no profession
		 * here, and any other profession gives null.
		 */
		@Nullable
		private static Category ofProfession(Profession profession) {
			if (profession == CruiseProfessions.COOK.get()) return COOKING;
			if (profession == CruiseProfessions.INVENTOR.get()) return INVENTING;
			if (profession == CruiseProfessions.FISHER.get()) return FISHING;
			if (profession == CruiseProfessions.FARMER.get()) return FARMING;
			if (profession == CruiseProfessions.CHEMIST.get()) return CHEMISTRY;
			if (profession == CruiseProfessions.MINER.get()) return MINING;
			if (profession == CruiseProfessions.BLACKSMITH.get()) return SMITHING;
			if (profession == CruiseProfessions.TAILOR.get()) return TAILORING;
			if (profession == CruiseProfessions.NAVIGATOR.get()) return NAVIGATION;
			if (profession == CruiseProfessions.MUSICIAN.get()) return MUSIC;
			if (profession == CruiseProfessions.CARPENTER.get()) return CARPENTRY;
			if (profession == CruiseProfessions.HUNTER.get()) return HUNTING;
			return null;
		}
	}

	// Each tab anchors on the previous one, so the creative inventory lists
	// them in category order.
	public static final RegistryObject<CreativeModeTab> FISHING = tab("Cruise Fishing", Category.FISHING, null, () -> new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()));
	/**
	 * Each after string has the same lower-case, underscore form that tab() derives from the
	 * previous tab's name. For example, "Cruise Fishing" becomes cruise_fishing. If a tab is
	 * renamed, the after string of the tab that follows it must change to match.
	 */
	public static final RegistryObject<CreativeModeTab> HUNTING = tab("Cruise Hunting", Category.HUNTING, "cruise_fishing", () -> new ItemStack(CruiseItems.BUG_CATCHER_NET.get()));
	public static final RegistryObject<CreativeModeTab> FARMING = tab("Cruise Farming", Category.FARMING, "cruise_hunting", () -> new ItemStack(CruiseItems.RED_FRUIT.get()));
	public static final RegistryObject<CreativeModeTab> COOKING = tab("Cruise Cooking", Category.COOKING, "cruise_farming", () -> new ItemStack(CruiseItems.BROILED_KILLIFISH.get()));
	/**
	 * Some icons are built from a block instead of an item. They are supplied lazily, so the
	 * registry entries are only read when the icon is first needed.
	 */
	public static final RegistryObject<CreativeModeTab> INVENTING = tab("Cruise Inventing", Category.INVENTING, "cruise_cooking", () -> new ItemStack(CruiseBlocks.WORKSHOP.get()));
	public static final RegistryObject<CreativeModeTab> CHEMISTRY = tab("Cruise Chemistry", Category.CHEMISTRY, "cruise_inventing", () -> new ItemStack(CruiseBlocks.LABORATORY.get()));
	public static final RegistryObject<CreativeModeTab> MINING = tab("Cruise Mining", Category.MINING, "cruise_chemistry", () -> new ItemStack(CruiseItems.DIAMOND_FRAGMENT.get()));
	public static final RegistryObject<CreativeModeTab> WOOD = tab("Cruise Wood", Category.WOOD, "cruise_mining", () -> new ItemStack(CruiseBlocks.RED_FRUIT_WOOD.planks().get()));
	public static final RegistryObject<CreativeModeTab> CARPENTRY = tab("Cruise Carpentry", Category.CARPENTRY, "cruise_wood", () -> new ItemStack(CruiseBlocks.SHIPYARD.get()));
	public static final RegistryObject<CreativeModeTab> SMITHING = tab("Cruise Smithing", Category.SMITHING, "cruise_carpentry", () -> new ItemStack(CruiseBlocks.FORGE.get()));
	public static final RegistryObject<CreativeModeTab> TAILORING = tab("Cruise Tailoring", Category.TAILORING, "cruise_smithing", () -> new ItemStack(CruiseBlocks.SEWING_TABLE.get()));
	public static final RegistryObject<CreativeModeTab> TRADE = tab("Cruise Trade", Category.TRADE, "cruise_tailoring", () -> new ItemStack(CruiseItems.TORN_LEGENDARY_MAP.get()));
	public static final RegistryObject<CreativeModeTab> NAVIGATION = tab("Cruise Navigation", Category.NAVIGATION, "cruise_trade", () -> new ItemStack(CruiseItems.LOG_POSE.get()));
	public static final RegistryObject<CreativeModeTab> MUSIC = tab("Cruise Music", Category.MUSIC, "cruise_navigation", () -> new ItemStack(CruiseItems.VIOLIN.get()));
	/**
	 * SPAWN_EGGS is the last link in the chain, so it is listed after the music tab.
	 */
	public static final RegistryObject<CreativeModeTab> SPAWN_EGGS = tab("Cruise Spawn Eggs", Category.SPAWN_EGGS, "cruise_music", () -> new ItemStack(CruiseItems.HERCULES_BEETLE_SPAWN_EGG.get()));

	/**
	 * Private because the class only holds static registrations.
	 */
	private CruiseCreativeTabs() {}

	/**
	 * The name has three uses: it is the registration name, its lower-case form becomes the
	 * translation key itemGroup.inocruise.<id>, and that same form is what the next tab passes as
	 * after. The after value is null only for the first tab.
	 */
	private static RegistryObject<CreativeModeTab> tab(String name, Category category, @Nullable String after, Supplier<ItemStack> icon) {
		// translation id: the lower-case name with underscores
		String id = name.toLowerCase(Locale.ROOT).replace(' ', '_');
		// The builder runs inside the registry supplier, and its display generator calls
		// Category.of for every registered item each time the contents are rebuilt. On a dedicated
		// server unsafeCallWhenOn gives null, which is not Boolean.TRUE, so the Forgetting Potion
		// is left out there.
		return CruiseRegistry.registerCreativeTab(name, () -> {
			CreativeModeTab.Builder builder = CreativeModeTab.builder()
					.m_257941_(Component.m_237115_("itemGroup.inocruise." + id))
					.m_257737_(icon)
					.m_257501_((params, output) -> CruiseRegistry.ITEMS.getEntries().stream()
							.map(RegistryObject::get)
							.filter(item -> Category.of(item) == category)
							// the Forgetting Potion is only listed in crew mode on the client
							.filter(item -> !(item instanceof ForgettingPotionItem)
									|| DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ForgettingScreen::crewMode) == Boolean.TRUE)
							// the score recipe is listed once per lost tune
							.forEach(item -> {
								// The bare score recipe is never added itself. Instead it becomes
								// one stack per entry in LostTunes.ALL, so three tunes would yield
								// three stacks in the music tab.
								if (item == CruiseItems.SCORE_RECIPE.get()) {
									LostTunes.ALL.forEach(tune -> output.m_246342_(LostTunes.scoreRecipe(tune)));
								} else {
									// Every other item that passes both filters is added as a
									// plain stack.
									output.m_246326_(item);
								}
							}));
			// When after is null, as for FISHING, no ordering constraint is set, which makes that
			// tab the head of the chain.
			if (after != null) {
				builder.withTabsBefore(new ResourceLocation("inocruise", after));
			}
			// The tab is built only after the optional ordering constraint has been applied to the
			// builder.
			return builder.m_257652_();
		});
	}

	/** Loads the class; does nothing else. */
	public static void init() {}
}
