// Stand-in for Minecraft's LivingEntityRenderer: only the members this mod calls; keeps its model and layers, draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    // Poses the model and runs the layers; the buffers receive nothing visible.
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Only the scale hook runs; the game also turns and flips the body first.
        pose.m_85836_();
        m_7546_(entity, pose, partialTick);
        float age = entity.f_19797_ + partialTick;
        if (f_115290_ != null) {
            // Limb swing, head yaw and pitch stay zero; the game derives them from the entity.
            f_115290_.m_6973_(entity, 0f, 0f, age, 0f, 0f);
            f_115290_.m_7695_(pose, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(pose, buffers, light, entity, 0f, 0f, partialTick, age, 0f, 0f);
        }
        pose.m_85849_();
    }
}
