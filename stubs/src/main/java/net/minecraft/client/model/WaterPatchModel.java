// Stand-in for Minecraft's WaterPatchModel: only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface WaterPatchModel {
    ModelPart m_102282_();
}
