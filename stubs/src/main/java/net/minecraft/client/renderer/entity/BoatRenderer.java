// Stand-in for Minecraft's BoatRenderer: only the members this mod calls; vanilla's boat textures/geometry aren't here, draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.ChestBoatModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    private final Pair<ResourceLocation, ListModel<Boat>> oak;

    public BoatRenderer(EntityRendererProvider.Context context, boolean chest) {
        super(context);
        ListModel<Boat> model = chest ? new ChestBoatModel(context.m_174023_(ModelLayers.m_233550_(Boat.Type.OAK)))
                : new BoatModel(context.m_174023_(ModelLayers.m_171289_(Boat.Type.OAK)));
        this.oak = Pair.of(new ResourceLocation("minecraft", chest ? "textures/entity/chest_boat/oak.png" : "textures/entity/boat/oak.png"), model);
    }

    /**
     * Always the oak pair, whatever the boat's type; the game picks the model and texture by type.
     */
    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) {
        return oak;
    }

    @Override
    public ResourceLocation m_5478_(Boat boat) {
        return getModelWithLocation(boat).getFirst();
    }
}
