// Stand-in for Minecraft's ModelManager: only the members this mod calls; no model files are baked here, so every model is the empty one.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    public static final BakedModel MISSING = (state, side, random) -> List.of();

    public BakedModel getModel(ResourceLocation location) {
        return MISSING;
    }
}
