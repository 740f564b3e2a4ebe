/*
 * Adds two inocruise jigsaw templates, a golden orchard and a sky lake, to both the extension and
 * single sky island pools of the mineminenomi namespace through AkumaJigsaw.addTemplate, each with
 * a third argument of 1.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.worldgen.AkumaJigsaw;

import net.minecraft.resources.ResourceLocation;

public final class CruiseFeatures {

	private static final ResourceLocation ORCHARD = new ResourceLocation("inocruise", "sky_islands/golden_orchard");
	private static final ResourceLocation LAKE = new ResourceLocation("inocruise", "sky_islands/sky_lake");

	private CruiseFeatures() {
	}

	// Adds our templates to Mineminenomi's sky island pools
	public static void addToSkyIslands() {
		AkumaJigsaw.addTemplate(new ResourceLocation("mineminenomi", "sky_islands/extension"), ORCHARD, 1);
		AkumaJigsaw.addTemplate(new ResourceLocation("mineminenomi", "sky_islands/single"), ORCHARD, 1);
		AkumaJigsaw.addTemplate(new ResourceLocation("mineminenomi", "sky_islands/extension"), LAKE, 1);
		AkumaJigsaw.addTemplate(new ResourceLocation("mineminenomi", "sky_islands/single"), LAKE, 1);
		// Unlike the calls above, this adds a template from the same mineminenomi namespace as the
		// pool, and only to the single pool.
		AkumaJigsaw.addTemplate(new ResourceLocation("mineminenomi", "sky_islands/single"),
				new ResourceLocation("mineminenomi", "sky_islands/base_single"), 1);
	}
}
