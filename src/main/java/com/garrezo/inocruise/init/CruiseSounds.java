/*
 * Registers four sound events through CruiseRegistry.registerSound, each under a readable phrase,
 * and holds them as RegistryObject fields.
 */
package com.garrezo.inocruise.init;

import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

public class CruiseSounds {

	// Sea King attack sounds
	public static final RegistryObject<SoundEvent> SEA_KING_CHARGE = CruiseRegistry.registerSound("Sea King rears");
	public static final RegistryObject<SoundEvent> SEA_KING_SWEEP = CruiseRegistry.registerSound("Sea King's tail lifts");
	public static final RegistryObject<SoundEvent> SEA_KING_AIM = CruiseRegistry.registerSound("Sea King takes aim");
	public static final RegistryObject<SoundEvent> SEA_KING_JET = CruiseRegistry.registerSound("Sea King spits");

	private CruiseSounds() {
	}

	/**
	 * Empty; calling it loads the class so the four sound fields are created.
	 */
	public static void init() {
	}
}
