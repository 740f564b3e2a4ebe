/*
 * Holds the Forge deferred register for global loot modifier codecs under inocruise and registers
 * VillageYieldModifier's codec as village_yield.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.village.VillageYieldModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CruiseLootModifiers {

	/**
	 * Entries are only created once this DeferredRegister is registered on the mod event bus;
	 * nothing in this class does that.
	 */
	public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS = DeferredRegister
			.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "inocruise");

	public static final RegistryObject<Codec<VillageYieldModifier>> VILLAGE_YIELD = LOOT_MODIFIERS
			.register("village_yield", () -> VillageYieldModifier.CODEC);

	private CruiseLootModifiers() {}
}
