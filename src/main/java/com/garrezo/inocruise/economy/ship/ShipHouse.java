/*
 * Gives five merchant houses each a colour name and derives, from the lower-cased constant name,
 * its structure id and translation key; houses are found by that key or picked at random.
 */
package com.garrezo.inocruise.economy.ship;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** The merchant houses a ship can belong to, each with its own colour and ship structure. */
public enum ShipHouse {
    SUNWARD("ochre"), VERDANT("green"), CRIMSON("red"), LAGOON("teal"), AMETHYST("purple");

    private final String colour;

    ShipHouse(String colour) {
	this.colour = colour;
    }

    public String key() {
	// Locale.ROOT keeps keys stable on any server locale, e.g. LAGOON gives "lagoon" and structure
	// inocruise:merchant_ship_lagoon.
	return this.name().toLowerCase(Locale.ROOT);
    }

    /** The house's colour name. */
    public String colour() {
	return this.colour;
    }

    public ResourceLocation structure() {
	return new ResourceLocation("inocruise", "merchant_ship_" + this.key());
    }

    public Component displayName() {
	return Component.m_237115_("inocruise.merchant_house." + this.key());
    }

    public static ShipHouse of(String key) {
	for (ShipHouse house : values()) {
	    if (house.key().equals(key)) {
		return house;
	    }
	}

	// Any unmatched key, null included, falls back to SUNWARD.
	return SUNWARD;
    }

    public static ShipHouse random(RandomSource random) {
	return values()[random.m_188503_(values().length)];
    }
}
