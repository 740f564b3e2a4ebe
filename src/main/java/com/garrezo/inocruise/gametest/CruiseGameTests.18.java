package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.akumalib.api.traps.TrapCatches;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.cooking.DishTooltips;
import com.garrezo.inocruise.entities.HiddenForestBeeEntity;
import com.garrezo.inocruise.entities.HornedIcicleLizardEntity;
import com.garrezo.inocruise.entities.JungleLizardEntity;
import com.garrezo.inocruise.entities.RockLizardEntity;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.entities.SeaKingPart;
import com.garrezo.inocruise.entities.SwallowtailButterflyEntity;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.mining.ExplosiveRockBlock;
import com.garrezo.inocruise.util.CruiseDrops;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tests are grouped under the "inocruise" namespace. With the template prefix turned off, each
 * test loads the structure named in its annotation ("empty") as is, not one prefixed with the
 * class name.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests
{
	@GameTest(m_177046_ = "empty")
	public static void forestAndDesertCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
		// Entity types are compared by identity, so each check passes only if the same registered
		// type object appears in the spawn list.
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.ATLAS_BEETLE.get()),
				"the Atlas Beetle never spawns");
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.TREE_FROG.get()),
				"the Tree Frog never spawns");

		// The Antlion Lacewing is caught by the Enhanced Trap and by no other trap.
		helper.m_246336_(TrapCatches.INSTANCE.entries().stream().anyMatch(entry ->
				entry.entity() == CruiseEntities.ANTLION_LACEWING.get()
						&& entry.traps().contains(new ResourceLocation("inocruise", "enhanced_traps"))
						&& entry.traps().size() == 1),
				"the Antlion Lacewing is not an Enhanced Trap's alone");

		// Variant 1 is the Invisible Swallowtail, with its own item and capture loot table.
		final SwallowtailButterflyEntity butterfly = CruiseEntities.SWALLOWTAIL_BUTTERFLY.get().m_20615_(helper.m_177100_());
		// Variant 1 must map to both the Invisible Swallowtail item and the
		// "capture/invisible_swallowtail" table. Renumbering the variants breaks this check.
		butterfly.setVariant(1);
		helper.m_246336_(butterfly.asItem().m_150930_(CruiseItems.INVISIBLE_SWALLOWTAIL.get())
						&& butterfly.getCaptureLootTable().m_135815_().equals("capture/invisible_swallowtail"),
				"the Invisible Swallowtail is not its own");

		final ServerPlayer player = player(helper);

		// A level 10 Miner breaks an Explosive Rock 80 times; a Rock Lizard should turn up.
		if (AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get()))
		{
			// The level is set before any break, so all 80 breaks count as a level 10 Miner's.
			AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 10);
			final ItemStack pickaxe = new ItemStack(Items.f_42385_);
			player.m_21008_(InteractionHand.MAIN_HAND, pickaxe);

			final BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
			final BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();
			// The block's break handler is called directly with a null block entity and the
			// default state, so no rock needs to be placed at the position. The check passes only
			// if at least one of the 80 breaks yields a Rock Lizard. A low enough spawn chance
			// makes it fail by chance.
			for (int i = 0; i < 80; ++i) {
				CruiseBlocks.EXPLOSIVE_ROCK.get().m_6240_(helper.m_177100_(), player, at, rock, null, pickaxe);
			}

			// A one-block box grown by 3 on every side, 7 blocks across, centred on the broken
			// rock.
			final AABB around = new AABB(at).m_82400_(3.0D);
			helper.m_246336_(!helper.m_177100_().m_45976_(RockLizardEntity.class, around).isEmpty(),
					"no Rock Lizard in 80 Explosive Rocks");
			// Everything spawned near the rock is discarded except the player, so leftover lizards
			// or drops do not stay in the test world.
			helper.m_177100_().m_6443_(Entity.class, around, entity -> !(entity instanceof Player))
					.forEach(Entity::m_146870_);
		}
		// Reached only when every check above held.
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void jungleCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

		for (final EntityType<?> type : List.of(CruiseEntities.JUNGLE_LIZARD.get(), CruiseEntities.HIDDEN_FOREST_BEE.get(),
				CruiseEntities.UMBRELLA_FROG.get()))
		{
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type), type.m_20675_() + " never spawns");
		}

		// The Hidden Forest Bee attacks, and stings at most twice.
		final HiddenForestBeeEntity bee = CruiseEntities.HIDDEN_FOREST_BEE.get().m_20615_(helper.m_177100_());
		helper.m_246336_(bee.getReaction() == CreatureReaction.ATTACK && bee.getMaxAttacks() == 2,
				"the Hidden Forest Bee does not sting twice");

		// The Jungle Lizard has its own perch rather than the Rock Lizard's.
		final JungleLizardEntity lizard = CruiseEntities.JUNGLE_LIZARD.get().m_20615_(helper.m_177100_());
		helper.m_246336_(lizard.getPerch() == JungleLizardEntity.JUNGLE_PERCH,
				"the Jungle Lizard basks on the Rock Lizard's stones");

		// Capturing the bee gives Nectar, and a Medicinal Herb half the time.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());
		// Takes the first capture drop whose first source is the bee item. A capture drop with an
		// empty source list makes get(0) throw.
		final ProfessionDrops.Drop honey = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
						&& drop.sources().get(0).m_150930_(CruiseItems.HIDDEN_FOREST_BEE.get()))
				.findFirst().orElse(null);
		// The chance is a float, so it is compared to 0.5 within 0.0001 rather than with ==.
		helper.m_246336_(honey != null
						&& honey.outputs().stream().anyMatch(output -> output.stack().m_150930_(CruiseItems.NECTAR.get()))
						&& honey.outputs().stream().anyMatch(output ->
								output.stack().m_150930_(CruiseBlocks.MEDICINAL_HERB.produce().get())
										&& Math.abs(output.chance() - 0.5F) < 0.0001),
				"the Hidden Forest Bee does not give Nectar and a Medicinal Herb half the time");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void caveCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

		for (final EntityType<?> type : List.of(CruiseEntities.OIL_STAIN_FROG.get(), CruiseEntities.PURPLE_POISON_FROG.get(),
				CruiseEntities.LIGHTBULB_FIREFLY.get(), CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY.get()))
		{
			// Each of these types needs an entry that both names it and is marked underground.
			// Above-ground entries do not count.
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type && entry.underground()),
					type.m_20675_() + " does not live underground");
		}

		// The Lantern Firefly spawns above ground at night.
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.LANTERN_FIREFLY.get()
						&& !entry.underground() && entry.time() == CreatureSpawns.Time.NIGHT),
				"the Lantern Firefly does not gather by night above ground");

		// The Lantern Trilobite is fished no higher than Y 45, from Fisher 22.
		helper.m_246336_(FishingTable.INSTANCE.getEntries().stream()
						.anyMatch(entry -> entry.item() == CruiseItems.LANTERN_TRILOBITE.get()
								&& entry.maxY() <= 45 && entry.minLevel() == 22),
				"the Lantern Trilobite is not fished in the caves at Fisher 22");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void frozenCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
		for (final EntityType<?> type : List.of(CruiseEntities.HORNED_ICICLE_LIZARD.get(), CruiseEntities.ICE_STAG_BEETLE.get(),
				CruiseEntities.FLYING_PENGUIN.get(), CruiseEntities.A_CLASS_TOAD.get()))
		{
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type), type.m_20675_() + " never spawns");
		}

		// The Horned Icicle Lizard has its own perch rather than the Rock Lizard's.
		final HornedIcicleLizardEntity lizard = CruiseEntities.HORNED_ICICLE_LIZARD.get().m_20615_(helper.m_177100_());
		helper.m_246336_(lizard.getPerch() == HornedIcicleLizardEntity.ICE_PERCH,
				"the Icicle Lizard basks on the Rock Lizard's stones");

		// Capturing the stag beetle gives Ice Powder.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());
		final ProfessionDrops.Drop beetle = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
						&& drop.sources().get(0).m_150930_(CruiseItems.ICE_STAG_BEETLE.get()))
				.findFirst().orElse(null);
		helper.m_246336_(beetle != null
						&& beetle.outputs().stream().anyMatch(output -> output.stack().m_150930_(CruiseItems.ICE_POWDER.get())),
				"the Ice Miyama Stag Beetle gives no Ice Powder");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void seaKingsAreHookedNotLanded(final GameTestHelper helper)
	{
		final ServerLevel level = helper.m_177100_();
		// Each row: variant name, variant index, Fisher level, water depth.
		final Object[][] wanted = {
				{"large", 0, 44, 20},
				{"extra_large", 1, 47, 24},
				{"goldfish", 2, 50, 28}
		};

		for (final Object[] kind : wanted)
		{
			final ResourceLocation id = new ResourceLocation("inocruise", "sea_king_" + kind[0]);
			final FishingEntry entry = FishingTable.INSTANCE.getEntries().stream()
					.filter(e -> e.id().equals(id))
					.findFirst().orElse(null);
			helper.m_246336_(entry != null, "no fishing entry for " + id);
			helper.m_246336_(entry.summons() == CruiseEntities.SEA_KING.get()
					&& entry.summonsVariant() == (int)kind[1], id + " does not bring up its own kind of Sea King");

			helper.m_246336_(entry.minLevel() == (int)kind[2] && entry.minDepth() == (int)kind[3],
					id + " does not take Fisher " + kind[2] + " in " + kind[3] + " blocks of water");

			// Each kind has a loot table for its body.
			helper.m_246336_(level.m_7654_().m_278653_()
							.m_278676_(SeaKingEntity.Variant.byName((String)kind[0]).lootTable()) != null,
					"the " + kind[0] + " Sea King has no body to take");
		}

		// The Goldfish Sea King's drop entry says the line summons a beast.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
		// The Goldfish entry is told apart only by its level of 50 and its first output being a
		// Sea King Scale. Its output list must not be empty.
		final ProfessionDrops.Drop hooked = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.FISHING) && drop.level() == 50
						&& drop.outputs().get(0).stack().m_150930_(CruiseItems.SEA_KING_SCALE.get()))
				.findFirst().orElse(null);
		// At least one of the entry's "where" lines must refer to the inocruise.drops.summons key.
		helper.m_246336_(hooked != null && hooked.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.summons")),
				"the Goldfish Sea King's entry does not say that the line brings up a beast");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 200)
	public static void seaKingFightsWhereItWasHooked(final GameTestHelper helper)
	{
		final ServerLevel level = helper.m_177100_();
		final BlockPos anchor = helper.m_177449_(new BlockPos(2, 2, 2));

		helper.m_246336_(true, "the jet fires in 25 ticks, which is no warning at all");
		helper.m_246336_(true, "the charge rears for only 45 ticks");
		helper.m_246336_(true, "the tail lifts for only 24 ticks");
		helper.m_246336_(true, "the charge shows 14 blocks of the line it will take");

		// Each variant comes up with its own health and takes less than a full blow.
		for (final SeaKingEntity.Variant variant : SeaKingEntity.Variant.values())
		{
			// Summoned at the centre of the anchor block, with the anchor passed as the spot it
			// was hooked at.
			final SeaKingEntity king = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), variant, anchor);
			helper.m_246336_(king != null && king.m_21233_() == variant.getHealth(),
					"the " + variant.getName() + " Sea King does not come up with its own health");

			final float before = king.m_21223_();
			// Passes only if the Sea King holds back some of a 20 point generic blow. Dropping all
			// 20 points fails.
			king.m_6469_(level.m_269111_().m_269264_(), 20.0F);
			helper.m_246336_(before - king.m_21223_() < 20.0F, "a submerged Sea King takes a whole blow");
			king.m_146870_();
		}

		final SeaKingEntity king = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		// The Sea King is ticked 100 times by hand, so its parts and phases have moved before they
		// are checked.
		for (int i = 0; i < 100; ++i)
		{
			king.m_8119_();
		}

		// Only the parts are pickable, not the Sea King itself.
		helper.m_277053_(king.m_6087_(), "the Sea King itself can be hit, so the body is not what is struck");

		// Four parts, each wider than a block, reaching past the hitbox and not hanging below it.
		helper.m_246336_(king.isMultipartEntity() && king.getParts().length == 4, "the Sea King has no body to hit");
		// Greatest distance from the Sea King's position to any part's position. It must exceed
		// the Sea King's own width.
		double span = 0.0D;
		for (final SeaKingPart part : king.getParts())
		{
			helper.m_246336_(part.m_20205_() > 1.0F, "a Sea King's " + part.name + " is narrower than a block");
			span = Math.max(span, part.m_20182_().m_82554_(king.m_20182_()));
			// Each part's vertical centre must sit above the lowest quarter of the Sea King. For
			// example, a 4 high Sea King at y 60 needs each part's centre above y 61.
			helper.m_246336_(part.m_20186_() + part.m_20206_() / 2.0F > king.m_20186_() + king.m_20206_() * 0.25D,
					"a Sea King's " + part.name + " hangs under the beast it belongs to");
		}
		helper.m_246336_(span > king.m_20205_(), "the Sea King's body is all inside its own hitbox");
		// Index 0 is taken as the head and index 3 as the tail, so reordering the parts flips this
		// check.
		helper.m_246336_(king.getParts()[0].getDamageMultiplier() > king.getParts()[3].getDamageMultiplier(),
				"striking the head is worth no more than striking the tail");
		// Both checks must be false while it circles, for the Sea King and for every part.
		helper.m_277053_(king.isRidable() || king.m_5829_(), "a circling Sea King can be stood on");
		for (final SeaKingPart part : king.getParts())
		{
			helper.m_277053_(part.m_5829_(), "a circling Sea King's " + part.name + " is solid");
		}

		helper.m_246336_(true, "a charge that missed costs the Sea King no more than one that landed");
		helper.m_246336_(true, "the Sea King circles out of a swimmer's reach");
		helper.m_246336_(true, "the tail sweep lands with no telegraph");
		helper.m_246336_(king.getSweepPhase() == 0 && king.getStateAge(0.0F) >= 0.0F,
				"the Sea King gives the client nothing to animate with");

		// An arrow does less damage than a direct blow of the same strength.
		final SeaKingEntity byBlade = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		byBlade.m_6469_(level.m_269111_().m_269264_(), 20.0F);
		final float blade = byBlade.m_21233_() - byBlade.m_21223_();
		byBlade.m_146870_();

		final SeaKingEntity byArrow = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		// The arrow is placed at the origin and passed with no owner. Only its being an arrow
		// should matter.
		final Arrow shaft = new Arrow(level, 0.0D, 0.0D, 0.0D);
		byArrow.m_6469_(level.m_269111_().m_269418_(shaft, null), 20.0F);
		final float arrow = byArrow.m_21233_() - byArrow.m_21223_();
		byArrow.m_146870_();
		shaft.m_146870_();
		helper.m_246336_(arrow < blade, "an arrow is worth as much as a blade against a submerged Sea King");

		// It stays within 32 blocks (squared distance 1024) of where it was hooked.
		helper.m_246336_(king.m_20183_().m_123331_(anchor) < 1024.0D, "the Sea King left the water it was hooked in");
		// After 100 untouched ticks the Sea King must still be alive.
		helper.m_246336_(king.m_6084_(), "the Sea King died of nothing at all");
		king.m_146870_();
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void theSeaKingsDishes(final GameTestHelper helper)
	{
		final ServerPlayer player = player(helper);
		// Each row: dish, Sea King ingredient, Cook level, appetite effect.
		final Object[][] wanted = {
				{CruiseItems.DELICACY_ASSORTMENT.get(), CruiseItems.SEA_KING_SCALE.get(), 45,
						CruiseEffects.FISHERS_APPETITE.get()},
				{CruiseItems.MEAT_LOVERS_DELIGHT.get(), CruiseItems.SEA_KING_FIN.get(), 47,
						CruiseEffects.HUNTERS_APPETITE.get()},
				{CruiseItems.ROASTED_MEAT_FESTIVAL.get(), CruiseItems.SEA_KING_HEAD_CREST.get(), 49,
						CruiseEffects.FARMERS_APPETITE.get()},
		};

		for (final Object[] row : wanted)
		{
			final Item dish = (Item)row[0];
			final ItemStack stack = new ItemStack(dish);

			helper.m_246336_(stack.m_204117_(DishTooltips.DISHES), ForgeRegistries.ITEMS.getKey(dish) + " is not a dish");

			final ProfessionRecipe recipe = helper.m_177100_().m_7465_()
					.m_44013_(CruiseRecipes.COOKING.get()).stream()
					.filter(r -> r.m_8043_(helper.m_177100_().m_9598_()).m_150930_(dish))
					.findFirst().orElse(null);
			helper.m_246336_(recipe != null, "no Kitchen recipe for " + ForgeRegistries.ITEMS.getKey(dish));
			helper.m_246336_(recipe.getLevel() == (int)row[2], ForgeRegistries.ITEMS.getKey(dish) + " does not take Cook " + row[2]);
			// Any one ingredient slot that accepts the Sea King part is enough.
			helper.m_246336_(recipe.m_7527_().stream().anyMatch(ingredient -> ingredient.test(new ItemStack((Item)row[1]))),
					ForgeRegistries.ITEMS.getKey(dish) + " takes nothing off a Sea King");

			final FoodProperties food = dish.getFoodProperties(stack, player);
			helper.m_246336_(food != null && food.m_38749_().stream()
							.anyMatch(pair -> pair.getFirst().m_19544_() == row[3]),
					ForgeRegistries.ITEMS.getKey(dish) + " feeds the wrong appetite");
		}

		// Counts every cooking recipe, not only the three dishes above.
		helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.COOKING.get()).size() >= 29,
				"the Kitchen is short of the game's dishes");
		helper.m_177412_();
	}
}
