// Stand-in for Minecraft's ModelLayers: only the members this mod calls (vanilla layers, whose geometry isn't here: they bake empty).
package net.minecraft.client.model.geom;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class ModelLayers {
    private static final Set<ModelLayerLocation> VANILLA = new HashSet<>();

    public static final ModelLayerLocation f_171255_ = vanilla("trident");

    private static ModelLayerLocation vanilla(String name) {
        ModelLayerLocation location = new ModelLayerLocation(new ResourceLocation("minecraft", name), "main");
        VANILLA.add(location);
        return location;
    }

    public static ModelLayerLocation m_171289_(Boat.Type type) {
        return vanilla("boat/" + type.name().toLowerCase(Locale.ROOT));
    }

    public static ModelLayerLocation m_233550_(Boat.Type type) {
        return vanilla("chest_boat/" + type.name().toLowerCase(Locale.ROOT));
    }

    /** Whether this is one of vanilla's own layers (named here, defined by no file of this mod). */
    public static boolean isVanilla(ModelLayerLocation location) {
        return VANILLA.contains(location);
    }
}
