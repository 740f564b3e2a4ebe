// Stand-in for Minecraft's EntityRenderer: only the members this mod calls; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public abstract ResourceLocation m_5478_(T entity);

    /**
     * Always 0; the game returns 15 for a burning entity, and otherwise the block light.
     */
    protected int m_6086_(T entity, BlockPos pos) {
        return 0;
    }
}
