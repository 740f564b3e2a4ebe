/*
 * Registers ten profession recipe types, each paired with a ProfessionRecipe.Serializer under the
 * same id string, such as cooking for both. Each serializer's supplier passes it the
 * RegistryObject of its own type, and every pair here points at its matching field. Within each
 * pair the type field is declared first, so the static initializer creates it before its
 * serializer. A new pair needs both lines, with a matching id and field.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.RegistryObject;

public class CruiseRecipes {

	/**
	 * registerRecipeType takes only the id; this type and the serializer below share the string
	 * cooking.
	 */
	public static final RegistryObject<RecipeType<ProfessionRecipe>> COOKING = CruiseRegistry.registerRecipeType("cooking");
	/**
	 * The lambda reads COOKING only when the supplier runs, and it hands the RegistryObject itself
	 * to the serializer rather than a resolved RecipeType.
	 */
	public static final RegistryObject<ProfessionRecipe.Serializer> COOKING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("cooking",
			() -> new ProfessionRecipe.Serializer(COOKING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> INVENTING = CruiseRegistry.registerRecipeType("inventing");
	public static final RegistryObject<ProfessionRecipe.Serializer> INVENTING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("inventing",
			() -> new ProfessionRecipe.Serializer(INVENTING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> CHEMISTRY = CruiseRegistry.registerRecipeType("chemistry");
	public static final RegistryObject<ProfessionRecipe.Serializer> CHEMISTRY_SERIALIZER = CruiseRegistry.registerRecipeSerializer("chemistry",
			() -> new ProfessionRecipe.Serializer(CHEMISTRY));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> SHIPBUILDING = CruiseRegistry.registerRecipeType("shipbuilding");
	public static final RegistryObject<ProfessionRecipe.Serializer> SHIPBUILDING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("shipbuilding",
			() -> new ProfessionRecipe.Serializer(SHIPBUILDING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> MASONRY = CruiseRegistry.registerRecipeType("masonry");
	public static final RegistryObject<ProfessionRecipe.Serializer> MASONRY_SERIALIZER = CruiseRegistry.registerRecipeSerializer("masonry",
			() -> new ProfessionRecipe.Serializer(MASONRY));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> TANNING = CruiseRegistry.registerRecipeType("tanning");
	public static final RegistryObject<ProfessionRecipe.Serializer> TANNING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("tanning",
			() -> new ProfessionRecipe.Serializer(TANNING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> FORGING = CruiseRegistry.registerRecipeType("forging");
	public static final RegistryObject<ProfessionRecipe.Serializer> FORGING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("forging",
			() -> new ProfessionRecipe.Serializer(FORGING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> COMPOSING = CruiseRegistry.registerRecipeType("composing");
	public static final RegistryObject<ProfessionRecipe.Serializer> COMPOSING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("composing",
			() -> new ProfessionRecipe.Serializer(COMPOSING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> CHARTING = CruiseRegistry.registerRecipeType("charting");
	public static final RegistryObject<ProfessionRecipe.Serializer> CHARTING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("charting",
			() -> new ProfessionRecipe.Serializer(CHARTING));

	public static final RegistryObject<RecipeType<ProfessionRecipe>> TAILORING = CruiseRegistry.registerRecipeType("tailoring");
	public static final RegistryObject<ProfessionRecipe.Serializer> TAILORING_SERIALIZER = CruiseRegistry.registerRecipeSerializer("tailoring",
			() -> new ProfessionRecipe.Serializer(TAILORING));

	/**
	 * Private constructor; the class is only a holder of static fields.
	 */
	private CruiseRecipes() {
	}

	/**
	 * Empty; calling it loads the class, which creates all twenty RegistryObject fields above in
	 * declaration order.
	 */
	public static void init() {
	}
}
