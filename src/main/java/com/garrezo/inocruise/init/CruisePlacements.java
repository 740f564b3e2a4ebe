/*
 * Registers two placement modifier types, min_height and mod_absent, on a DeferredRegister for
 * PlacementModifierType under the inocruise namespace.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.farming.MinHeightFilter;
import com.garrezo.inocruise.farming.ModAbsentFilter;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class CruisePlacements {

	public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIERS = DeferredRegister
			.create(Registries.f_256843_, "inocruise");

	public static final RegistryObject<PlacementModifierType<MinHeightFilter>> MIN_HEIGHT = PLACEMENT_MODIFIERS
			.register("min_height", () -> () -> MinHeightFilter.CODEC);

	public static final RegistryObject<PlacementModifierType<ModAbsentFilter>> MOD_ABSENT = PLACEMENT_MODIFIERS
			.register("mod_absent", () -> () -> ModAbsentFilter.CODEC);

	private CruisePlacements() {
	}
}
