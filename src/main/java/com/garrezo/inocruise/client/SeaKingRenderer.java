/*
 * Draws a Sea King with one of two models and textures, picked by its variant and scaled by the
 * variant's own factor. The renderer holds both models and swaps the shared model field before
 * each draw, so the model, the texture from m_5478_ and the scale from m_7546_ all follow the same
 * variant.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.client.models.GoldfishSeaKingModel;
import com.garrezo.inocruise.client.models.SeaKingModel;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws a Sea King as a serpent, or as a goldfish for the goldfish variant. */
public class SeaKingRenderer extends MobRenderer<SeaKingEntity, EntityModel<SeaKingEntity>> {

    private static final ResourceLocation SERPENT =
            new ResourceLocation("inocruise", "textures/models/sea_king.png");
    private static final ResourceLocation GOLDFISH =
            new ResourceLocation("inocruise", "textures/models/goldfish_sea_king.png");

    /**
     * Keeps the serpent model the superclass was built with, since the model field is overwritten
     * whenever a goldfish is drawn.
     */
    private final EntityModel<SeaKingEntity> serpent = this.f_115290_;
    private final EntityModel<SeaKingEntity> carp;

    public SeaKingRenderer(EntityRendererProvider.Context context) {
        // 1.5F is the shadow radius, the same for both variants.
        super(context, new SeaKingModel<>(context.m_174023_(SeaKingModel.LAYER)), 1.5F);

        this.carp = new GoldfishSeaKingModel<>(context.m_174023_(GoldfishSeaKingModel.LAYER));
    }

    @Override
    public void m_7392_(SeaKingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // The field is set on every call, not only for goldfish, so a serpent drawn after a
        // goldfish gets its own model back.
        this.f_115290_ = entity.getVariant() == SeaKingEntity.Variant.GOLDFISH ? this.carp : this.serpent;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7546_(SeaKingEntity entity, PoseStack poseStack, float partialTick) {
        float scale = entity.getVariant().getScale();
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    public ResourceLocation m_5478_(SeaKingEntity entity) {
        return entity.getVariant() == SeaKingEntity.Variant.GOLDFISH ? GOLDFISH : SERPENT;
    }
}
