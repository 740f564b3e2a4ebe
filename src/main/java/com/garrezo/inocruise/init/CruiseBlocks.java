/*
 * Declares the mod's blocks, tag key and farming entries as static constants, nearly all built
 * through CruiseRegistry.registerBlock or the register factories of the farming types. Block
 * constructors sit inside suppliers, so a registration holds a way to build the block rather than
 * building it while this class loads. Loading the class, which init() exists to trigger, runs the
 * field initializers from top to bottom, so each RegistryObject and farming entry is created in
 * declaration order. The lists at the end group the farming entries into fixed collections and
 * must stay below the fields they name.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.blocks.AuctionHouseBlock;
import com.garrezo.inocruise.blocks.ChimneyCapBlock;
import com.garrezo.inocruise.blocks.CruiseTrapBlock;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.blocks.NoticeBoardBlock;
import com.garrezo.inocruise.blocks.UpgradeBenchBlock;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.PalmLeavesBlock;
import com.garrezo.inocruise.farming.PlainTree;
import com.garrezo.inocruise.farming.ShrubStemBlock;
import com.garrezo.inocruise.farming.Soil;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.farming.WoodFamily;
import com.garrezo.inocruise.hunting.SpecimenCaseBlock;
import com.garrezo.inocruise.items.LockerItem;
import com.garrezo.inocruise.mining.ExplosiveRockBlock;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.music.GrandPianoItem;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.star.StarCoreBlock;
import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.FishTrophyItem;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state; the private constructor at the end keeps it from being instantiated, so
 * all access goes through the constants.
 */
public class CruiseBlocks
{
	/**
	 * Each workstation pairs its own property chain with a profession from CruiseProfessions and a
	 * recipe set from CruiseRecipes. Because the chain is rebuilt on every line, editing one
	 * station's properties leaves the others untouched.
	 */
	public static final RegistryObject<FacingWorkstationBlock> KITCHEN = CruiseRegistry.registerBlock("Kitchen", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.COOK, CruiseRecipes.COOKING));
	public static final RegistryObject<FacingWorkstationBlock> WORKSHOP = CruiseRegistry.registerBlock("Workshop", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.INVENTOR, CruiseRecipes.INVENTING));
	public static final RegistryObject<UpgradeBenchBlock> UPGRADE_BENCH = CruiseRegistry.registerBlock("Upgrade Bench", () -> new UpgradeBenchBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));

	/**
	 * Base block for the four marble variants below, which copy their properties from it, so a
	 * change to this chain carries through to the stairs, both slabs and polished marble.
	 */
	public static final RegistryObject<Block> MARBLE_BLOCK = CruiseRegistry.registerBlock("Marble Block", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283942_).m_60999_().m_60913_(1.4F, 6.0F).m_60918_(SoundType.f_154660_)));
	/**
	 * The stair reads MARBLE_BLOCK only when its supplier runs, and takes the base state through a
	 * further nested supplier, so the marble block must already be built by then. Reading it
	 * directly in the field initializer would ask the RegistryObject for a block before any
	 * supplier has run.
	 */
	public static final RegistryObject<StairBlock> MARBLE_STAIRS = CruiseRegistry.registerBlock("Marble Stairs", () -> new StairBlock(() -> MARBLE_BLOCK.get().m_49966_(), BlockBehaviour.Properties.m_60926_(MARBLE_BLOCK.get())));
	public static final RegistryObject<SlabBlock> MARBLE_SLAB = CruiseRegistry.registerBlock("Marble Slab", () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(MARBLE_BLOCK.get())));
	public static final RegistryObject<Block> POLISHED_MARBLE = CruiseRegistry.registerBlock("Polished Marble", () -> new Block(BlockBehaviour.Properties.m_60926_(MARBLE_BLOCK.get())));
	public static final RegistryObject<SlabBlock> POLISHED_MARBLE_SLAB = CruiseRegistry.registerBlock("Polished Marble Slab", () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(MARBLE_BLOCK.get())));
	/**
	 * Masonry binds MINER to MASONRY and uses the same chain shape as the marble block rather than
	 * the one the wooden stations share.
	 */
	public static final RegistryObject<FacingWorkstationBlock> MASONRY = CruiseRegistry.registerBlock("Masonry", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60999_().m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_56742_), CruiseProfessions.MINER, CruiseRecipes.MASONRY));

	public static final RegistryObject<FacingWorkstationBlock> TANNERY = CruiseRegistry.registerBlock("Tannery", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283748_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.HUNTER, CruiseRecipes.TANNING));

	/**
	 * The auction house and notice board use the two-float form of the chain, with 2.5/6.0 and
	 * 2.0/3.0 respectively.
	 */
	public static final RegistryObject<AuctionHouseBlock> AUCTION_HOUSE = CruiseRegistry.registerBlock("Auction House", () -> new AuctionHouseBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_)));
	public static final RegistryObject<NoticeBoardBlock> NOTICE_BOARD = CruiseRegistry.registerBlock("Notice Board", () -> new NoticeBoardBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));

	/**
	 * The four caps share one class and differ only in the vanilla Blocks constant whose
	 * properties they copy.
	 */
	public static final RegistryObject<ChimneyCapBlock> CHIMNEY_CAP = CruiseRegistry.registerBlock("Chimney Cap", () -> new ChimneyCapBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50410_)));
	public static final RegistryObject<ChimneyCapBlock> SANDSTONE_CHIMNEY_CAP = CruiseRegistry.registerBlock("Sandstone Chimney Cap", () -> new ChimneyCapBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50649_)));
	public static final RegistryObject<ChimneyCapBlock> STONE_CHIMNEY_CAP = CruiseRegistry.registerBlock("Stone Chimney Cap", () -> new ChimneyCapBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50409_)));
	public static final RegistryObject<ChimneyCapBlock> TERRACOTTA_CHIMNEY_CAP = CruiseRegistry.registerBlock("Terracotta Chimney Cap", () -> new ChimneyCapBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50301_)));
	
	/**
	 * The locker tiers differ in colour, the float pair, two ints and a flag. The ints step by 2
	 * and 1 per tier (9/4, 11/5, 13/6, 15/7), the second float climbs 6, 25, 60, 1200, and the
	 * flag is true only for the Adam Strongbox. Each passes a LockerItem factory that builds the
	 * item from the registered block b.
	 */
	public static final RegistryObject<LockerBlock> SHIPS_LOCKER = CruiseRegistry.registerBlock("Ship's Locker", () -> new LockerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_), 9, 4, false), b -> new LockerItem(b, new Item.Properties()));
	public static final RegistryObject<LockerBlock> REINFORCED_LOCKER = CruiseRegistry.registerBlock("Reinforced Locker", () -> new LockerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283748_).m_60913_(3.0F, 25.0F).m_60918_(SoundType.f_56736_), 11, 5, false), b -> new LockerItem(b, new Item.Properties()));
	public static final RegistryObject<LockerBlock> KUUIGOSU_LOCKER = CruiseRegistry.registerBlock("Kuuigosu Locker", () -> new LockerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283919_).m_60913_(3.5F, 60.0F).m_60918_(SoundType.f_56736_), 13, 6, false), b -> new LockerItem(b, new Item.Properties()));
	public static final RegistryObject<LockerBlock> ADAM_STRONGBOX = CruiseRegistry.registerBlock("Adam Strongbox", () -> new LockerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60913_(4.0F, 1200.0F).m_60918_(SoundType.f_56736_), 15, 7, true), b -> new LockerItem(b, new Item.Properties()));

	public static final RegistryObject<SpecimenCaseBlock> SPECIMEN_CASE = CruiseRegistry.registerBlock("Specimen Case", () -> new SpecimenCaseBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(0.8F).m_60918_(SoundType.f_56736_).m_60955_()));
	/**
	 * Like the lockers, the trophy supplies its own item factory, here a FishTrophyItem. Its chain
	 * adds one more call than the specimen case above it.
	 */
	public static final RegistryObject<FishTrophyBlock> FISH_TROPHY = CruiseRegistry.registerBlock("Fishing Trophy", () -> new FishTrophyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(0.8F).m_60918_(SoundType.f_56736_).m_60955_().m_60910_()), b -> new FishTrophyItem(b, new Item.Properties()));

	/**
	 * The state function passed here ignores its state and returns 14 for all states. The Star
	 * Core and Forge pass constant functions returning 9 and 10.
	 */
	public static final RegistryObject<Block> FIREFLY_LANTERN = CruiseRegistry.registerBlock("Firefly Lantern", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283843_).m_60978_(0.4F).m_60918_(SoundType.f_56744_).m_60953_(s -> 14).m_60955_()));
	public static final RegistryObject<ExplosiveRockBlock> EXPLOSIVE_ROCK = CruiseRegistry.registerBlock("Explosive Rock", () -> new ExplosiveRockBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283798_).m_60999_().m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));

	/**
	 * The item is a plain BlockItem given EPIC rarity. The block also carries PushReaction.BLOCK
	 * and the largest float pair in this class, 30.0/1200.0.
	 */
	public static final RegistryObject<StarCoreBlock> STAR_CORE = CruiseRegistry.registerBlock("Star Core", () -> new StarCoreBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60999_().m_60913_(30.0F, 1200.0F).m_60918_(SoundType.f_56726_).m_60953_(state -> 9).m_278166_(PushReaction.BLOCK)), b -> new BlockItem(b, new Item.Properties().m_41497_(Rarity.EPIC)));

	public static final RegistryObject<FacingWorkstationBlock> MUSIC_STAND = CruiseRegistry.registerBlock("Music Stand", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.MUSICIAN, CruiseRecipes.COMPOSING));

	/**
	 * Piano tiers go through the helper below with radius/minutes of 20/35, 30/45 and 40/60 and
	 * rarity COMMON, UNCOMMON and RARE.
	 */
	public static final RegistryObject<GrandPianoBlock> GRAND_PIANO = piano("Grand Piano", InstrumentItem.Make.PLAIN, 20, 35, Rarity.COMMON);
	public static final RegistryObject<GrandPianoBlock> FINE_GRAND_PIANO = piano("Fine Grand Piano", InstrumentItem.Make.FINE, 30, 45, Rarity.UNCOMMON);
	public static final RegistryObject<GrandPianoBlock> MASTERS_GRAND_PIANO = piano("Master's Grand Piano", InstrumentItem.Make.MASTERS, 40, 60, Rarity.RARE);

	/**
	 * Calling this static method from the field initializers above is legal even though it is
	 * declared later, unlike reading a later field. Only the MASTERS make changes the map colour;
	 * the other makes share MapColor.f_283825_ with most stations here. The rarity argument
	 * reaches only the item properties, not the block.
	 */
	private static RegistryObject<GrandPianoBlock> piano(String name, InstrumentItem.Make make, int radius, int minutes, Rarity rarity)
	{
		return CruiseRegistry.registerBlock(name, () -> new GrandPianoBlock(BlockBehaviour.Properties.m_284310_().m_284180_(make == InstrumentItem.Make.MASTERS ? MapColor.f_283927_ : MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60955_().m_278166_(PushReaction.BLOCK), make, radius, minutes), b -> new GrandPianoItem(b, new Item.Properties().m_41487_(1).m_41497_(rarity)));
	}

	/**
	 * Chart Table and Sewing Table repeat the Kitchen chain, binding NAVIGATOR to CHARTING and
	 * TAILOR to TAILORING.
	 */
	public static final RegistryObject<FacingWorkstationBlock> CHART_TABLE = CruiseRegistry.registerBlock("Chart Table", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.NAVIGATOR, CruiseRecipes.CHARTING));

	public static final RegistryObject<FacingWorkstationBlock> SEWING_TABLE = CruiseRegistry.registerBlock("Sewing Table", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.TAILOR, CruiseRecipes.TAILORING));

	public static final RegistryObject<FacingWorkstationBlock> LABORATORY = CruiseRegistry.registerBlock("Laboratory", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.CHEMIST, CruiseRecipes.CHEMISTRY));

	/**
	 * Unlike the other stations, the Forge sets the float pair 3.5/12.0 and a constant 10 from its
	 * state function. It ends with the same call that Masonry and the marble block use.
	 */
	public static final RegistryObject<FacingWorkstationBlock> FORGE = CruiseRegistry.registerBlock("Forge", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(3.5F, 12.0F).m_60918_(SoundType.f_56742_).m_60953_(state -> (10)).m_60999_(), CruiseProfessions.BLACKSMITH, CruiseRecipes.FORGING));

	public static final RegistryObject<FacingWorkstationBlock> SHIPYARD = CruiseRegistry.registerBlock("Shipyard", () -> new FacingWorkstationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_), CruiseProfessions.CARPENTER, CruiseRecipes.SHIPBUILDING));

	/**
	 * The two int expressions evaluate to 2400 and 6000. The enhanced trap below halves both to
	 * 1200 and 3000 and raises the single float from 0.5 to 0.8. Both traps pass true and HUNTER.
	 */
	public static final RegistryObject<CruiseTrapBlock> TRAPS = CruiseRegistry.registerBlock("Traps", () -> new CruiseTrapBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(0.5F).m_60918_(SoundType.f_243772_).m_60955_(), 20 * 60 * 2, 20 * 60 * 5, true, CruiseProfessions.HUNTER));
	public static final RegistryObject<CruiseTrapBlock> ENHANCED_TRAPS = CruiseRegistry.registerBlock("Enhanced Traps", () -> new CruiseTrapBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(0.8F).m_60918_(SoundType.f_243772_).m_60955_(), 20 * 60, 20 * 150, true, CruiseProfessions.HUNTER));

	/**
	 * Tag key in the inocruise namespace. It sits above GOLDEN_FRUIT_TREE because a static
	 * initializer may not read a later field by its simple name, so moving it down stops the class
	 * compiling.
	 */
	public static final TagKey<Block> SKY_SOIL = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("inocruise", "sky_soil"));

	/**
	 * The two name strings match for every tree except Palm, which passes "Palm" and "Coconut".
	 * All trees pass a null tag except Golden Fruit (SKY_SOIL) and Palm. The final int runs 1, 1,
	 * 5, 20, 30, 12 and 8 across the trees in declaration order.
	 */
	public static final FruitTree RED_FRUIT_TREE = FruitTree.register("Red Fruit", "Red Fruit", CruiseItems.RED_FRUIT, MapColor.f_283915_, null, 1);
	public static final FruitTree BLUE_FRUIT_TREE = FruitTree.register("Blue Fruit", "Blue Fruit", CruiseItems.BLUE_FRUIT, MapColor.f_283915_, null, 1);
	public static final FruitTree BROWN_FRUIT_TREE = FruitTree.register("Brown Fruit", "Brown Fruit", CruiseItems.BROWN_FRUIT, MapColor.f_283915_, null, 5);
	public static final FruitTree HORRIFIC_PEAR_TREE = FruitTree.register("Horrific Pear", "Horrific Pear", CruiseItems.HORRIFIC_PEAR, MapColor.f_283915_, null, 20);
	/**
	 * Golden Fruit and Palm are the only trees that also pass a colour int.
	 */
	public static final FruitTree GOLDEN_FRUIT_TREE = FruitTree.register("Golden Fruit", "Golden Fruit", CruiseItems.GOLDEN_FRUIT, MapColor.f_283832_, SKY_SOIL, 30, 0xD9C23A);

	/**
	 * The stem is registered on its own through registerBlock, separate from the rubber fruit tree
	 * that follows.
	 */
	public static final RegistryObject<ShrubStemBlock> RUBBER_STEM = CruiseRegistry.registerBlock("Rubber Stem", () -> new ShrubStemBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2F).m_60918_(SoundType.f_56736_).m_60955_()));
	public static final FruitTree RUBBER_FRUIT_TREE = FruitTree.register("Rubber Fruit", "Rubber Fruit", CruiseItems.RUBBER_FRUIT, MapColor.f_283915_, null, 12);

	/**
	 * Palm alone passes a leaves constructor reference, PalmLeavesBlock::new, and its tag is a
	 * vanilla BlockTags key rather than null or SKY_SOIL.
	 */
	public static final FruitTree PALM = FruitTree.register("Palm", "Coconut", CruiseItems.COCONUT, MapColor.f_283915_, BlockTags.f_13029_, 8, 0x3EB930, PalmLeavesBlock::new);

	/**
	 * Each wood family takes a name and two map colours. Burning Tree alone passes an extra false.
	 */
	public static final WoodFamily RED_FRUIT_WOOD = WoodFamily.register("Red Fruit", MapColor.f_283819_, MapColor.f_283825_);
	public static final WoodFamily BLUE_FRUIT_WOOD = WoodFamily.register("Blue Fruit", MapColor.f_283942_, MapColor.f_283761_);
	public static final WoodFamily BROWN_FRUIT_WOOD = WoodFamily.register("Brown Fruit", MapColor.f_283748_, MapColor.f_283748_);
	public static final WoodFamily HORRIFIC_PEAR_WOOD = WoodFamily.register("Horrific Pear", MapColor.f_283819_, MapColor.f_283750_);
	public static final WoodFamily GOLDEN_FRUIT_WOOD = WoodFamily.register("Golden Fruit", MapColor.f_283843_, MapColor.f_283761_);

	public static final WoodFamily PALM_WOOD = WoodFamily.register("Palm", MapColor.f_283762_, MapColor.f_283761_);

	public static final WoodFamily ADAM_WOOD = WoodFamily.register("Adam", MapColor.f_283927_, MapColor.f_283913_);
	public static final WoodFamily BURNING_WOOD = WoodFamily.register("Burning Tree", MapColor.f_283927_, MapColor.f_283816_, false);
	public static final WoodFamily KUUIGOSU_WOOD = WoodFamily.register("Kuuigosu", MapColor.f_283942_, MapColor.f_283919_);

	/**
	 * List.of builds an unmodifiable list and throws NullPointerException on a null element. A
	 * qualified reference to a field declared further down would still be null at this point, so
	 * this list and the ones below must follow their members.
	 */
	public static final List<WoodFamily> WOODS = List.of(RED_FRUIT_WOOD, BLUE_FRUIT_WOOD, BROWN_FRUIT_WOOD, HORRIFIC_PEAR_WOOD, GOLDEN_FRUIT_WOOD, PALM_WOOD, ADAM_WOOD, BURNING_WOOD, KUUIGOSU_WOOD);

	/**
	 * Adam alone passes the trailing false. The two ints are 0/50, 7/25 and 0/15. These three
	 * trees share their names with the Adam, Burning Tree and Kuuigosu wood families.
	 */
	public static final PlainTree ADAM_TREE = PlainTree.register("Adam", MapColor.f_283784_, 0x3B8C42, 0, 50, false);
	public static final PlainTree BURNING_TREE = PlainTree.register("Burning Tree", MapColor.f_283816_, 0xE2661C, 7, 25);
	public static final PlainTree KUUIGOSU_TREE = PlainTree.register("Kuuigosu", MapColor.f_283772_, 0x3E9C88, 0, 15);
	
	public static final List<PlainTree> WOOD_TREES = List.of(ADAM_TREE, BURNING_TREE, KUUIGOSU_TREE);

	/**
	 * Only Cactus Pulp and Mystery Mushroom pass an item and a non-zero float (0.15 and 0.05).
	 * Those items, CACTUS_FLOWER and GOLDEN_MATSUTAKE, are the same ones the SownHarvest entries
	 * below are built around.
	 */
	public static final Crop BITTER_GRASS = Crop.register("Bitter Grass", Soil.FARMLAND, MapColor.f_283915_, 1, null, 0F);
	public static final Crop ANCIENT_RICE = Crop.register("Ancient Rice", Soil.PADDY, MapColor.f_283832_, 5, null, 0F);
	public static final Crop CACTUS_PULP = Crop.register("Cactus Pulp", Soil.SAND, MapColor.f_283784_, 22, CruiseItems.CACTUS_FLOWER, 0.15F);
	public static final Crop MYSTERY_MUSHROOM = Crop.register("Mystery Mushroom", Soil.SHADE, MapColor.f_283889_, 18, CruiseItems.GOLDEN_MATSUTAKE, 0.05F);
	public static final Crop WILTED_CARROT = Crop.register("Wilted Carrot", Soil.FARMLAND, MapColor.f_283750_, 20, null, 0F);
	public static final Crop LOTUS_SEED = Crop.register("Lotus Seed", Soil.PADDY, MapColor.f_283765_, 28, null, 0F);
	public static final Crop MEDICINAL_HERB = Crop.register("Medicinal Herb", Soil.FARMLAND, MapColor.f_283915_, 3, null, 0F);

	/**
	 * Each sown harvest takes its level from a constant on SownHarvest rather than a literal, so
	 * those values are changed there.
	 */
	public static final SownHarvest GOLDEN_MATSUTAKE_CROP = SownHarvest.register("Golden Matsutake", Soil.SHADE, MapColor.f_283757_, CruiseItems.GOLDEN_MATSUTAKE, SownHarvest.GOLDEN_MATSUTAKE_LEVEL);
	public static final SownHarvest CACTUS_FLOWER_CROP = SownHarvest.register("Cactus Flower", Soil.SAND, MapColor.f_283811_, CruiseItems.CACTUS_FLOWER, SownHarvest.CACTUS_FLOWER_LEVEL);

	public static final List<SownHarvest> SOWN_HARVESTS = List.of(GOLDEN_MATSUTAKE_CROP, CACTUS_FLOWER_CROP);

	/**
	 * This list puts MEDICINAL_HERB before LOTUS_SEED, unlike the declaration order, so anything
	 * reading it by position sees the list's own order.
	 */
	public static final List<Crop> CROPS = List.of(BITTER_GRASS, ANCIENT_RICE, CACTUS_PULP, MYSTERY_MUSHROOM, WILTED_CARROT, MEDICINAL_HERB, LOTUS_SEED);

	public static final List<FruitTree> FRUIT_TREES = List.of(RED_FRUIT_TREE, BLUE_FRUIT_TREE, BROWN_FRUIT_TREE, HORRIFIC_PEAR_TREE, GOLDEN_FRUIT_TREE, RUBBER_FRUIT_TREE, PALM);

	/**
	 * The body is empty: calling it only forces class initialization, which runs every static
	 * initializer above. Later calls do nothing more, since a class is initialized once.
	 */
	public static void init() {}
	private CruiseBlocks() {}
}
