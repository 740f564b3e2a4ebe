// Stand-in for Minecraft's BoatModel: only the members this mod calls; vanilla's boat geometry isn't here, nothing is drawn.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatModel extends ListModel<Boat> implements WaterPatchModel {
    private final ModelPart root;

    public BoatModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void m_6973_(Boat boat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public ModelPart m_102282_() {
        return root;
    }
}
