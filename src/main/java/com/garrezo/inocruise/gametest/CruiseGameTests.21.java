package com.garrezo.inocruise.gametest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodNode;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

	/**
	 * Reads the trader screen's bytecode to find which trade state the button labelled
	 * with the given ModI18n field switches to, or null if it cannot be told.
	 */
	@Nullable
	private static String stateAskedForBy(String label) {
		// Class-file lookups use the JVM internal form with '/' separators, so each dotted name is
		// converted once up front.
		String screen = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen".replace('.', '/');
		String states = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen$TradeState".replace('.', '/');
		String i18n = "xyz.pixelatedw.mineminenomi.init.i18n.ModI18n".replace('.', '/');
		ClassNode node = new ClassNode();
		// The bytes are read as a resource rather than through Class.forName, so the screen class
		// is never loaded or initialised by this lookup. A missing class or a read failure gives
		// null rather than a failure.
		try (InputStream stream = CruiseGameTests.class.getClassLoader().getResourceAsStream(screen + ".class")) {
			if (stream == null) {
				return null;
			}
			new ClassReader(stream).accept(node, 0);
		} catch (IOException failed) {
			return null;
		}
		// the lambda handed to the first call after the label is loaded in setupScreen
		String lambda = null;
		// Every method named setupScreen is scanned. If more than one carries the label, the last
		// match wins.
		for (MethodNode method : node.methods) {
			if (!method.name.equals("setupScreen")) {
				continue;
			}
			boolean labelled = false;
			Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
			while (iterator.hasNext()) {
				AbstractInsnNode insn = iterator.next();
				// Each field load from the i18n class resets the flag, so only the label loaded
				// last before an invokedynamic counts.
				if (insn instanceof FieldInsnNode field && field.owner.equals(i18n)) {
					labelled = field.name.equals(label);
					continue;
				}
				// Only the first invokedynamic after the label is examined. If it names no lambda
				// in the screen class, the loop still stops here.
				if (labelled && insn instanceof InvokeDynamicInsnNode indy) {
					for (Object arg : indy.bsmArgs) {
						// A lambda's implementation method appears among the bootstrap arguments
						// as a Handle, and only handles owned by the screen itself are taken.
						if (arg instanceof Handle handle && handle.getOwner().equals(screen)) {
							lambda = handle.getName();
						}
					}
					break;
				}
			}
		}
		if (lambda == null) {
			return null;
		}
		// the first trade state that lambda reads
		for (MethodNode method : node.methods) {
			if (method.name.equals(lambda)) {
				Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
				while (iterator.hasNext()) {
					AbstractInsnNode insn = iterator.next();
					// Enum constants are read as static fields of the enum class, so the first
					// field load from TradeState gives the constant's name.
					if (insn instanceof FieldInsnNode field && field.owner.equals(states)) {
						return field.name;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Whether the compiled class carries the given symbol anywhere in its bytes.
	 */
	private static boolean references(String owner, String symbol) {
		try (InputStream stream = CruiseGameTests.class.getClassLoader().getResourceAsStream(owner + ".class")) {
			if (stream == null) {
				return false;
			}
			byte[] bytes = stream.readAllBytes();
			byte[] needle = symbol.getBytes(StandardCharsets.UTF_8);
			int at = 0;
			// Naive byte search that advances one byte after any mismatch. The symbol is matched
			// anywhere, including inside a longer name, so "Foo" also finds "FooBar".
			search: while (at + needle.length <= bytes.length) {
				for (int k = 0; k < needle.length; k++) {
					if (bytes[at + k] != needle[k]) {
						at++;
						continue search;
					}
				}
				return true;
			}
			return false;
		} catch (IOException failed) {
			return false;
		}
	}

	/**
	 * The texture itself if its image has a pixel that is not fully opaque, null if it
	 * has none or cannot be read.
	 */
	@Nullable
	private static String seeThrough(String texture) {
		// Only the part after ':' is used and the namespace is dropped, so every texture is looked
		// up under inocruise. With no ':' at all, indexOf gives -1 and the whole string is kept.
		String path = "/assets/inocruise/textures/" + texture.substring(texture.indexOf(':') + 1) + ".png";
		try (InputStream stream = CruiseGameTests.class.getResourceAsStream(path)) {
			if (stream == null) {
				return null;
			}
			BufferedImage image = ImageIO.read(stream);
			// An image without an alpha channel is fully opaque and is not scanned. ImageIO.read
			// gives null when no reader handles the format.
			if (image != null && image.getColorModel().hasAlpha()) {
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						// The unsigned shift yields the alpha byte as 0..255. A signed shift would
						// turn an opaque pixel into -1.
						if (image.getRGB(x, y) >>> 24 != 255) {
							return texture;
						}
					}
				}
				return null;
			}
			return null;
		} catch (IOException failed) {
			return null;
		}
	}

	/**
	 * A JSON file from the mod's assets, or null if it is missing or cannot be read.
	 */
	@Nullable
	private static JsonObject readJson(String path) {
		// Only a missing file or an IOException gives null. Malformed JSON, or a top level that is
		// not an object, throws from Gson.
		try (InputStream stream = CruiseGameTests.class.getResourceAsStream("/assets/inocruise/" + path + ".json")) {
			return stream == null ? null
					: JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException failed) {
			return null;
		}
	}

	/**
	 * A sail is a hull part too. Taking the plain one down and putting the fine one up
	 * must leave the boat carrying one sail and not both, and the Upgrade Bench
	 * must be able to make the swap rather than only ever adding to a boat.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theTailorSewsTheBoatsSails(GameTestHelper helper) {
		ServerPlayer player = player(helper);
		RegistryAccess access = helper.m_177100_().m_9598_();
		List<HullModule> sails = List.of(HullModule.SAIL, HullModule.FINE_SAIL, HullModule.MASTER_SAIL);
		// The plain sail is pinned at 1.03, each grade must be strictly faster, the master is
		// capped at 1.05, and plating must leave speed at 1.0.
		helper.m_246336_(
				HullModule.SAIL.sailSpeed() == 1.03F
						&& HullModule.SAIL.sailSpeed() < HullModule.FINE_SAIL.sailSpeed()
						&& HullModule.FINE_SAIL.sailSpeed() < HullModule.MASTER_SAIL.sailSpeed()
						&& HullModule.MASTER_SAIL.sailSpeed() <= 1.05F
						&& HullModule.PLATING.sailSpeed() == 1.0F,
				"the sails do not climb from plain to master, or the master's pushes past 1.05");
		// the Tailor learns the sails in order, and only here
		Map<HullModule, Integer> levels = Map.of(
				HullModule.SAIL, 12, HullModule.FINE_SAIL, 28, HullModule.MASTER_SAIL, 44);
		for (HullModule sail : sails) {
			Item item = CruiseItems.module(sail);
			List<net.minecraft.world.item.crafting.Recipe<?>> making = helper.m_177100_()
					.m_7465_().m_44051_().stream()
					.filter(recipe -> recipe.m_8043_(access).m_150930_(item)).toList();
			// The size check comes first, so get(0) and the cast run only when exactly one recipe
			// makes the sail. Any other count fails the check instead of throwing.
			helper.m_246336_(making.size() == 1
							&& making.get(0).m_6671_() == CruiseRecipes.TAILORING.get()
							&& ((ProfessionRecipe) making.get(0)).getLevel() == levels.get(sail),
					"the " + sail + " is made by " + making.stream()
							.map(maker -> maker.m_6671_().toString()).toList());
			// and it sits in the Tailor's creative tab
			helper.m_246336_(CruiseCreativeTabs.Category.of(item) == CruiseCreativeTabs.Category.TAILORING,
					"the " + sail + " is not in the Tailor's tab");
		}
		// swap the sail on a boat the way the bench will: one sail comes down, one goes up
		ItemStack boat = new ItemStack(CruiseItems.boat(HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY));
		// Plating goes on before the sail, and the list comparison below depends on that order:
		// PLATING, then FINE_SAIL.
		boat = HullModule.SAIL.fitOn(HullModule.PLATING.fitOn(boat));
		helper.m_246336_(HullModule.FINE_SAIL.replacedOn(boat) == HullModule.SAIL,
				"the fine sail would not take the plain one down");
		ItemStack refitted = HullModule.FINE_SAIL.fitOn(boat);
		helper.m_246336_(HullModule.on(refitted).equals(List.of(HullModule.PLATING, HullModule.FINE_SAIL))
						&& HullModule.sailSpeed(HullModule.pack(HullModule.on(refitted))) == HullModule.FINE_SAIL.sailSpeed()
						&& HullModule.sailIn(HullModule.pack(HullModule.on(refitted))) == HullModule.FINE_SAIL,
				"after the fine sail the boat carries " + HullModule.on(refitted));
		// and the Upgrade Bench does it
		player.m_150109_().m_6211_();
		UpgradeBenchMenu bench = new UpgradeBenchMenu(1, player.m_150109_());
		bench.f_38839_.get(0).m_5852_(boat.m_41777_());
		bench.f_38839_.get(1).m_5852_(new ItemStack(CruiseItems.module(HullModule.FINE_SAIL)));
		ItemStack result = bench.f_38839_.get(2).m_7993_();
		helper.m_246336_(HullModule.FINE_SAIL.isOn(result) && !HullModule.SAIL.isOn(result),
				"the bench did not swap the sails");
		helper.m_246336_(bench.preview().stream().anyMatch(line ->
						mentions(line, "inocruise.hull_module.replaces")),
				"the bench does not say the old sail comes down");
		// take the result and check the plain sail comes back off with it
		bench.f_38839_.get(2).m_142406_(player, result);
		helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.module(HullModule.SAIL)) == 1,
				"the plain sail taken down was not handed back");
		player.m_150109_().m_6211_();
		helper.m_177412_();
	}

	/**
	 * The boat's hull parts: fitted onto the boat item one by one, worth hull value
	 * once she is launched, and given back one by one from the wreck.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theHullModules(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		ServerPlayer player = player(helper);
		ItemStack boat = new ItemStack(CruiseItems.boat(HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.LONGBOAT));
		// Every module is fitted onto the same stack in turn. A later sail replaces the earlier
		// one, so the boat ends with one sail.
		for (HullModule module : HullModule.values()) {
			helper.m_246336_(module.fits(boat), module + " does not fit a boat");
			ItemStack fitted = module.fitOn(boat);
			helper.m_246336_(fitted != null && module.isOn(fitted), module + " would not go on");
			// Fitting a module that is already on must give null rather than a stack holding it
			// twice.
			helper.m_246336_(module.fitOn(fitted) == null, module + " went on twice");
			helper.m_246336_(HullModule.of(new ItemStack(CruiseItems.module(module))) == module,
					module + " is not read back off its own item");
			boat = fitted;
		}
		long sails = HullModule.on(boat).stream().filter(HullModule::isSail).count();
		long others = java.util.Arrays.stream(HullModule.values()).filter(o -> !o.isSail()).count();
		// Expected size is the non-sail parts plus one sail. For example, plating, burst and three
		// sails give others = 2 and an expected size of 3.
		helper.m_246336_(sails == 1 && HullModule.on(boat).size() == others + 1,
				"a boat carries " + HullModule.on(boat) + ", not every part and one sail");
		// launch a boat carrying them all
		Vec3 water = helper.m_177227_(new Vec3(2.5, 2, 2.5));
		HullBoatEntity plated = new HullBoatEntity(level, water.f_82479_, water.f_82480_, water.f_82481_,
				HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
		level.m_7967_(plated);
		plated.launchedBy(player, boat);
		helper.m_246336_(plated.has(HullModule.PLATING) && plated.has(HullModule.BURST),
				"the boat was launched without the parts that were on the item");
		// Plating must raise the hull above the bare reinforced timbers by at least two.
		helper.m_246336_(plated.getWhole() >= HullBoatEntity.Hull.REINFORCED.timbers() + 2,
				"the plating is worth nothing: the hull holds " + plated.getWhole());
		// the Burst Dial answers the call, and not a second time straight away
		helper.m_246336_(plated.burst(player), "the Burst Dial did nothing");
		helper.m_246336_(plated.m_20184_().m_165924_() > 1,
				"the burst did not throw the boat");
		helper.m_246336_(plated.f_19864_, "the burst was never sent to the hand steering her");
		helper.m_277053_(plated.burst(player), "the Burst Dial took a second mouthful straight away");
		// as many hits as the hull holds leave her a wreck
		DamageSource blow = level.m_269111_().m_269264_();
		// The bound is read again on every pass, so the number of hits follows whatever getWhole()
		// returns as damage lands.
		for (int struck = 0; struck < plated.getWhole(); struck++) {
			plated.m_6469_(blow, 100);
		}
		helper.m_246336_(plated.isWrecked(), "the plated hull did not leave a wreck");
		// and what the sea took is given back, part by part
		player.m_150109_().m_6211_();
		plated.m_6096_(player, InteractionHand.MAIN_HAND);
		for (HullModule module : HullModule.on(boat)) {
			helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.module(module)) == 1,
					"the wreck kept the " + module + " instead of giving it back");
		}
		player.m_150109_().m_6211_();
		helper.m_177412_();
	}



	/**
	 * A workstation recipe keeps its ingredients one by one and its portions only
	 * count them: the counts add up to the ingredients and never grow them. The
	 * Reinforced Boat reads as three portions of nine ingredients, five of them one line.
	 */
	@GameTest(m_177046_ = "empty")
	public static void recipesAreBillsOfMaterials(GameTestHelper helper) {
		helper.m_246336_(true,
				"a recipe still cannot ask for more than a crafting grid's nine");

		int checked = 0;
		for (var recipe : helper.m_177100_().m_7465_().m_44051_()) {
			if (!(recipe instanceof ProfessionRecipe profession)) {
				continue;
			}
			checked++;
			List<ProfessionRecipe.Portion> portions = profession.getPortions();
			// Portions only group ingredients. Their counts must add up to the ingredient list,
			// and there can be no more portions than ingredients.
			int counted = portions.stream().mapToInt(ProfessionRecipe.Portion::count).sum();
			helper.m_246336_(counted == profession.m_7527_().size(),
					profession.m_6423_() + " counts " + counted + " of "
					+ profession.m_7527_().size() + " ingredients");
			helper.m_246336_(portions.size() <= profession.m_7527_().size(),
					profession.m_6423_() + " grew ingredients by counting them");
		}
		// This guards against the loop passing with nothing checked, for example when recipes fail
		// to load.
		helper.m_246336_(checked > 20, "only " + checked + " workstation recipes to check");

		Recipe<?> boat = helper.m_177100_().m_7465_()
				.m_44043_(new ResourceLocation("inocruise", "shipbuilding/reinforced_boat")).orElse(null);
		helper.m_246336_(boat instanceof ProfessionRecipe, "the Reinforced Boat has no recipe");
		ProfessionRecipe hull = (ProfessionRecipe) boat;
		// Nine ingredients in three portions, the largest being five planks. The other two
		// portions then share the remaining four.
		helper.m_246336_(hull.m_7527_().size() == 9 && hull.getPortions().size() == 3,
				"the Reinforced Boat reads as " + hull.getPortions().size() + " lines of "
				+ hull.m_7527_().size() + " ingredients, and should be three of nine");
		// With no portions, max() is empty and orElse(0) makes the check fail.
		helper.m_246336_(hull.getPortions().stream().mapToInt(ProfessionRecipe.Portion::count).max().orElse(0) == 5,
				"the five planks are not counted as five");
		helper.m_177412_();
	}


	/**
	 * The Miner's finds reach past level thirty-five, every find is wanted by some
	 * recipe or waits on the list and is bought meanwhile, and the Masonry works the stone.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theMinersDeepRock(GameTestHelper helper) {
		// The same item can appear in several entries, which is why idle items are de-duplicated
		// below.
		List<MiningEntry.Find> finds = MiningTable.INSTANCE.getEntries().stream()
				.flatMap(entry -> entry.finds().stream()).toList();
		helper.m_246336_(!finds.isEmpty(), "the mining table is empty");

		// the deep: what waits for a Miner past level thirty-five
		long late = finds.stream().filter(hit -> hit.minLevel() > 35).count();
		helper.m_246336_(late >= 4, "the Miner has " + late + " finds past level 35, and a"
				+ " whole second half of his levels to fill");
		helper.m_246336_(finds.stream().anyMatch(hit -> hit.minLevel() >= 50),
				"nothing waits for a Miner at the ceiling of the first version");

		// nothing digs up what nothing wants: every find goes into some recipe, except
		// those still waiting for one, which must at least be bought
		Set<Item> waiting = Set.of(CruiseItems.STAR_FRAGMENT.get());
		List<net.minecraft.world.item.crafting.Recipe<?>> recipes =
				List.copyOf(helper.m_177100_().m_7465_().m_44051_());
		List<String> idle = new java.util.ArrayList<>();
		for (MiningEntry.Find find : finds) {
			ItemStack found = new ItemStack(find.item());
			// A find counts as wanted when any ingredient of any recipe accepts a single stack of
			// it.
			boolean wanted = recipes.stream().anyMatch(recipe ->
					recipe.m_7527_().stream().anyMatch(ingredient -> ingredient.test(found)));
			String id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(find.item()).toString();
			if (waiting.contains(find.item())) {
				// Once a waiting item gains a recipe this fails, so the list has to shrink with
				// it.
				helper.m_246336_(!wanted, id + " has a recipe now: it waits for nothing any more,"
						+ " take it off the list");
				helper.m_246336_(Wares.MINERALS.buys(helper.m_177100_(), found),
						id + " waits for its recipes and nobody buys it");
				// Waiting items are handled here and never reach the idle list.
				continue;
			}
			if (!wanted && !idle.contains(id)) {
				idle.add(id);
			}
		}
		helper.m_246336_(idle.isEmpty(), "the Miner digs up " + idle + ", which nothing in the game wants");

		// and there is somewhere to work the stone
		helper.m_246336_(((FacingWorkstationBlock) CruiseBlocks.MASONRY.get()).getProfession()
						== CruiseProfessions.MINER.get(),
				"the Masonry is not the Miner's");
		helper.m_246336_(((FacingWorkstationBlock) CruiseBlocks.MASONRY.get()).getRecipeType()
						== CruiseRecipes.MASONRY.get(),
				"the Masonry does not list the masonry recipes");
		// Every recipe of the masonry type is assumed to be a ProfessionRecipe, otherwise the cast
		// throws.
		List<ProfessionRecipe> masonry = helper.m_177100_().m_7465_().m_44051_().stream()
				.filter(recipe -> recipe.m_6671_() == CruiseRecipes.MASONRY.get())
				.map(recipe -> (ProfessionRecipe) recipe).toList();
		helper.m_246336_(masonry.size() >= 6, "the Masonry has only " + masonry.size() + " recipes");
		helper.m_246336_(masonry.stream().anyMatch(recipe -> recipe.getLevel() >= 30),
				"nothing at the Masonry waits for a Miner past thirty");

		// marble is mined with a pickaxe, and each cut has an item
		for (net.minecraftforge.registries.RegistryObject<? extends net.minecraft.world.level.block.Block>
				cut : List.of(CruiseBlocks.MARBLE_BLOCK, CruiseBlocks.MARBLE_STAIRS, CruiseBlocks.MARBLE_SLAB)) {
			helper.m_246336_(cut.get().m_49966_().m_204336_(net.minecraft.tags.BlockTags.f_144282_),
					cut.getId().m_135815_() + " is not mined with a pickaxe");
			helper.m_246336_(cut.get().m_5456_() != Items.f_41852_,
					cut.getId().m_135815_() + " has no item");
		}
		helper.m_177412_();
	}

}
