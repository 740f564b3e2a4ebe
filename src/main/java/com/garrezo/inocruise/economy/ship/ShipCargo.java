package com.garrezo.inocruise.economy.ship;

import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.HuntingMerchantEntity;
import com.garrezo.inocruise.economy.MaterialsTraderEntity;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.Stall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fills a merchant ship's chests and barrels with trade goods, belly pouches, torn treasure maps
 * and, in the hidden chest, the chance of a devil fruit box.
 */
public final class ShipCargo {

    private ShipCargo() {}

    /** Position of the hidden chest. */
    public static final BlockPos HIDDEN_CHEST = new BlockPos(27, 5, 5);

    /** Devil fruit box items from {@code mineminenomi}. */
    public static final ResourceLocation WOODEN_BOX = new ResourceLocation("mineminenomi", "wooden_box");

    public static final ResourceLocation IRON_BOX = new ResourceLocation("mineminenomi", "iron_box");

    public static final ResourceLocation GOLDEN_BOX = new ResourceLocation("mineminenomi", "golden_box");

    /** Base chance of each devil fruit box tier. */
    public static final float GOLDEN_CHANCE = 0.005F;

    public static final float IRON_CHANCE = 0.015F;

    public static final float WOODEN_CHANCE = 0.040F;

    /**
     * The belly pouch, from {@code mineminenomi}; its amount is stored in a {@code long} tag called
     * {@value #BELLY}.
     */
    public static final ResourceLocation BELLY_POUCH = new ResourceLocation("mineminenomi", "belly_pouch");

    public static final String BELLY = "belly";

    /** Chance of a belly pouch in an ordinary chest. */
    public static final float POUCH_CHANCE = 0.25F;

    public static final int LEAST_BELLY = 200;

    public static final int MOST_BELLY = 1500;

    /** Chance for a torn rumor-grade treasure map to be caught up in the cargo. */
    public static final float MAP_CHANCE = 0.10F;

    /** How many trade goods an ordinary chest carries. */
    public static final int LEAST_GOODS = 1, MOST_GOODS = 2;

    /** Extra goods in the hidden chest. */
    public static final int HIDDEN_EXTRA_GOODS = 1;

    /** Chance the hidden chest also holds an old-grade map. */
    public static final float HIDDEN_OLD_MAP_CHANCE = 0.25F;

    /** Map chances for the chests of a guarded wreck. */
    public static final float SALVAGE_MAP_CHANCE = 0.25F;

    public static final float SALVAGE_OLD_MAP_CHANCE = 0.08F;

    /** Multiplier on the devil fruit box chances for the hidden chest of a guarded wreck. */
    public static final float GUARDED_BOX_FACTOR = 2.0F;

    /** Chances for the chests of an unguarded wreck: left empty, a pouch, a rumor map, an old map. */
    public static final float BARE_EMPTY_CHANCE = 0.5F;

    public static final float BARE_POUCH_CHANCE = 0.10F;

    public static final float BARE_MAP_CHANCE = 0.12F;

    public static final float BARE_OLD_MAP_CHANCE = 0.03F;

    /** Whether a block entity counts as cargo: chests and barrels. */
    public static boolean isCargo(@Nullable BlockEntity entity) {
	return entity instanceof ChestBlockEntity || entity instanceof BarrelBlockEntity;
    }

    /** The trade catalogues cargo goods are drawn from. */
    public static List<Contract.Catalogue> trades(ServerLevel level) {
	return List.of(FishmongerEntity.goods(), HuntingMerchantEntity.goods(),
		ProspectorEntity.goods(level), MaterialsTraderEntity.goods(level));
    }

    /** Lays the hold out across every chest in the region. Returns how many were loaded. */
    public static int load(ServerLevel level, BoundingBox box, BlockPos hidden, RandomSource random) {
	// The catalogues are fetched once per call and shared by every chest in the region.
	var trades = trades(level);
	int loaded = 0;

	for (var pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
	    BlockEntity entity = level.m_7702_(pos);

	    if (!isCargo(entity) || !(entity instanceof Container chest)) {
		continue;
	    }

	    // Only the chest at the hidden position gets the extra good, the old map roll and the
	    // devil fruit box roll.
	    List<ItemStack> cargo = ShipCargo.cargo(random, trades, pos.equals(hidden));

	    ShipCargo.scatter(chest, cargo, random);

	    entity.m_6596_();
	    loaded++;
	}

	return loaded;
    }

    /** Puts each item in its own slot of the chest. Shuffling distinct slot indices gives each
     * item its own slot, so no item overwrites another; the shuffle is seeded from the given random
     * source, so the layout follows that source. Items beyond the chest's slot count are dropped. */
    private static void scatter(Container chest, List<ItemStack> items, RandomSource random) {
	List<Integer> slots = new ArrayList<>();
	for (int i = 0; i < chest.m_6643_(); i++) {
	    slots.add(i);
	}
	Collections.shuffle(slots, new Random(random.m_188505_()));
	for (int i = 0; i < items.size() && i < slots.size(); i++) {
	    chest.m_6836_(slots.get(i), items.get(i));
	}
    }

    /** Lays salvage out across every chest of a wreck. A guarded wreck gets picked-over cargo and
     * better devil fruit box chances in its hidden chest; an unguarded one only bare salvage.
     * Returns how many chests were loaded. */
    public static int loadSalvage(ServerLevel level, BoundingBox box, BlockPos hidden,
	    boolean guarded, RandomSource random) {
	var trades = trades(level);
	int loaded = 0;

	for (var pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())) {
	    BlockEntity entity = level.m_7702_(pos);

	    if (!isCargo(entity) || !(entity instanceof Container chest)) {
		continue;
	    }

	    List<ItemStack> loot = guarded ? salvage(random, trades) : bareSalvage(random, trades);
	    // The box is rolled after the salvage list, at twice the base chances: golden 1%, iron 3%
	    // and wooden 8%, which is 12% in all.
	    if (guarded && pos.equals(hidden)) {
		ShipCargo.devilFruitBox(random, GUARDED_BOX_FACTOR).ifPresent(loot::add);
	    }
	    ShipCargo.scatter(chest, loot, random);

	    entity.m_6596_();
	    loaded++;
	}

	return loaded;
    }

    /** What a chest of an unguarded wreck holds: often nothing, otherwise one good and perhaps a
     * pouch or maps, but never a devil fruit box. */
    public static List<ItemStack> bareSalvage(RandomSource random, List<Contract.Catalogue> trades) {
	List<ItemStack> loot = new ArrayList<>();

	// Half the chests stay empty, and the pouch and map rolls below are skipped for them.
	if (random.m_188501_() < BARE_EMPTY_CHANCE) {
	    return loot;
	}

	// The catalogue is picked uniformly, so trades must not be empty. The good itself may come
	// back empty.
	ShipCargo.good(random, trades.get(random.m_188503_(trades.size()))).ifPresent(loot::add);

	if (random.m_188501_() < BARE_POUCH_CHANCE) {
	    Item pouch = ForgeRegistries.ITEMS.getValue(ShipCargo.BELLY_POUCH);

	    if (pouch != null) {
		ItemStack stack = new ItemStack(pouch);
		// Both bounds are inclusive: 200 plus 0 to 1300 gives 200 to 1500.
		stack.m_41784_().m_128356_(ShipCargo.BELLY, LEAST_BELLY + random.m_188503_(MOST_BELLY - LEAST_BELLY + 1));
		loot.add(stack);
	    }
	}

	if (random.m_188501_() < BARE_MAP_CHANCE) {
	    loot.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
		    com.garrezo.inocruise.treasure.TreasureHunts.Grade.RUMOR)));
	}

	if (random.m_188501_() < BARE_OLD_MAP_CHANCE) {
	    loot.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
		    com.garrezo.inocruise.treasure.TreasureHunts.Grade.OLD)));
	}

	return loot;
    }

    /** What a chest of a guarded wreck holds: the usual cargo without its rumor map, with the maps
     * rolled again at the salvage chances. */
    public static List<ItemStack> salvage(RandomSource random, List<Contract.Catalogue> trades) {
	// This is never the hidden chest, so the list has no old map or devil fruit box of its own.
	List<ItemStack> loot = ShipCargo.cargo(random, trades, false);
	// Any rumor map from the ordinary roll is dropped, so only the salvage chance below decides
	// whether there is one.
	loot.removeIf(stack -> stack.m_150930_(com.garrezo.inocruise.init.CruiseItems.tornMap(
		com.garrezo.inocruise.treasure.TreasureHunts.Grade.RUMOR)));

	if (random.m_188501_() < SALVAGE_MAP_CHANCE) {
	    loot.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
		    com.garrezo.inocruise.treasure.TreasureHunts.Grade.RUMOR)));
	}

	if (random.m_188501_() < SALVAGE_OLD_MAP_CHANCE) {
	    loot.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
		    com.garrezo.inocruise.treasure.TreasureHunts.Grade.OLD)));
	}

	return loot;
    }

    /**
     * The cargo of one chest is trade goods, perhaps a pouch and a rumor map. The hidden chest
     * also gets an old map chance and a devil fruit box roll. The order of the rolls fixes which
     * draw feeds which result, so reordering them changes what a given random source yields.
     */
    public static List<ItemStack> cargo(RandomSource random, List<Contract.Catalogue> trades,
	    boolean hidden) {
	List<ItemStack> cargo = new ArrayList<>();

	// There are one or two goods, plus one in the hidden chest, so 1 to 3 in all. Goods that roll
	// empty are skipped, so the list can hold fewer.
	int goods = LEAST_GOODS + random.m_188503_(MOST_GOODS - LEAST_GOODS + 1)
		+ (hidden ? HIDDEN_EXTRA_GOODS : 0);

	for (int i = 0; i < goods; i++) {
	    ShipCargo.good(random, trades.get(random.m_188503_(trades.size()))).ifPresent(cargo::add);
	}

	if (random.m_188501_() < POUCH_CHANCE) {
	    Item pouch = ForgeRegistries.ITEMS.getValue(ShipCargo.BELLY_POUCH);
	    if (pouch != null) {
		ItemStack stack = new ItemStack(pouch);
		stack.m_41784_().m_128356_(ShipCargo.BELLY,
			LEAST_BELLY + random.m_188503_(MOST_BELLY - LEAST_BELLY + 1));
		cargo.add(stack);
	    }
	}

	if (random.m_188501_() < MAP_CHANCE) {
	    cargo.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
		    com.garrezo.inocruise.treasure.TreasureHunts.Grade.RUMOR)));
	}

	if (hidden) {
	    if (random.m_188501_() < HIDDEN_OLD_MAP_CHANCE) {
		cargo.add(new ItemStack(com.garrezo.inocruise.init.CruiseItems.tornMap(
			com.garrezo.inocruise.treasure.TreasureHunts.Grade.OLD)));
	    }

	    ShipCargo.devilFruitBox(random).ifPresent(cargo::add);
	}

	return cargo;
    }

    /** A devil fruit box at the base chances, if one is rolled. */
    public static Optional<ItemStack> devilFruitBox(RandomSource random) {
	return devilFruitBox(random, 1.0F);
    }

    /**
     * One roll picks at most one tier, scanning from the rarest up. At factor 1 the bands are
     * golden below 0.005, iron below 0.02 and wooden below 0.06; a higher roll gets nothing. A
     * factor large enough to push the bands past 1 always gives a box.
     */
    public static Optional<ItemStack> devilFruitBox(RandomSource random, float factor) {
	float roll = random.m_188501_();

	float golden = GOLDEN_CHANCE * factor, iron = IRON_CHANCE * factor, wooden = WOODEN_CHANCE * factor;

	var box = roll < golden ? GOLDEN_BOX
		: roll < golden + iron ? IRON_BOX
		: roll < golden + iron + wooden ? WOODEN_BOX : null;

	// No tier, or no item for the tier, gives an empty result.
	Item item = box == null ? null : ForgeRegistries.ITEMS.getValue(box);

	return item == null ? Optional.empty() : Optional.of(new ItemStack(item));
    }

    /**
     * One stack comes from a catalogue. Its amount is 1 up to round(8 × availability), and at
     * least 1. Availability 0.5 gives 1 to 4, and availability 0 always gives 1.
     */
    private static Optional<ItemStack> good(RandomSource random, Contract.Catalogue trade) {
	return ShipCargo.anyGood(random, trade).map(item -> {
	    float factor = Stall.availability(trade.curve(), trade.goods().get(item));
	    int amount = 1 + random.m_188503_(Math.max(1, Math.round(8 * factor)));
	    return new ItemStack(item, amount);
	});
    }

    /** One good from a catalogue, weighted by the square of its availability. */
    public static Optional<Item> anyGood(RandomSource random, Contract.Catalogue trade) {
	// Both loops walk the same map in the same order, so the running subtraction lands on the
	// entry the pick falls in. For example, weights 1 and 0.25 pick the first entry 80% of the
	// time.
	double total = 0;
	for (var entry : trade.goods().entrySet()) {
	    total += ShipCargo.weight(trade, entry.getValue());
	}

	double pick = random.m_188500_() * total;
	for (var entry : trade.goods().entrySet()) {
	    pick -= ShipCargo.weight(trade, entry.getValue());
	    if (pick < 0) {
		return Optional.of(entry.getKey());
	    }
	}

	// This is reached when every weight is zero or the catalogue is empty, since a pick of 0 never
	// drops below 0.
	return Optional.empty();
    }

    /**
     * Squaring makes scarce goods rarer still: availability 0.5 weighs 0.25, a quarter of a fully
     * available good.
     */
    private static double weight(Contract.Catalogue trade, long xp) {
	double chance = Stall.availability(trade.curve(), xp);
	return chance * chance;
    }
}
