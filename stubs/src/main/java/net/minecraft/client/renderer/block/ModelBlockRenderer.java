// Stand-in for Minecraft's ModelBlockRenderer: only the members this mod calls; draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /**
     * Empty body, so nothing is written; the game writes the model's quads into the buffer.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model, float red, float green, float blue,
            int light, int overlay, ModelData data, RenderType type) {
    }
}
