/*
 * Draws the thrown harpoon entity with the trident model baked from its model layer and the
 * trident texture returned by `m_5478_`. Each frame the pose is pushed, rotated by the harpoon's
 * yaw and pitch, each blended between last and current tick, then popped before the base renderer
 * runs.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.entities.HarpoonProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.TridentModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownTridentRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws a thrown harpoon with the vanilla trident model and texture.
 */
public class HarpoonRenderer extends EntityRenderer<HarpoonProjectile> {

    private final TridentModel model;

    public HarpoonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new TridentModel(context.m_174023_(ModelLayers.f_171255_));
    }

    @Override
    public void m_7392_(HarpoonProjectile harpoon, float yaw, float partialTicks, PoseStack stack,
                        MultiBufferSource buffers, int packedLight) {
        stack.m_85836_();
        // Both angles are blended with `partialTicks` so the spin looks smooth between ticks; the
        // ±90 offsets turn the model to lie along the flight direction.
        stack.m_252781_(Axis.f_252436_.m_252977_(
                Mth.m_14179_(partialTicks, harpoon.f_19859_, harpoon.m_146908_()) - 90));
        stack.m_252781_(Axis.f_252403_.m_252977_(
                Mth.m_14179_(partialTicks, harpoon.f_19860_, harpoon.m_146909_()) + 90));
        model.m_7695_(stack, buffers.m_6299_(model.m_103119_(m_5478_(harpoon))), packedLight,
                OverlayTexture.f_118083_, 1, 1, 1, 1);
        stack.m_85849_();
        // Runs after the pop, so the base drawing is not rotated with the model.
        super.m_7392_(harpoon, yaw, partialTicks, stack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HarpoonProjectile harpoon) {
        return ThrownTridentRenderer.f_116094_;
    }
}
