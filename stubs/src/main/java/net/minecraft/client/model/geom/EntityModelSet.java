// Stand-in for Minecraft's EntityModelSet: only the members this mod calls; keeps the layer definitions registered through Forge.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();

    /** Called by Forge's RegisterLayerDefinitions event. */
    public void define(ModelLayerLocation location, LayerDefinition definition) {
        layers.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = layers.get(location);
        if (definition != null) return definition.bakeRoot();
        if (ModelLayers.isVanilla(location)) return new ModelPart(PartPose.m_171419_(0f, 0f, 0f), List.of(), Map.of());
        throw new IllegalArgumentException("No model for layer " + location);
    }
}
