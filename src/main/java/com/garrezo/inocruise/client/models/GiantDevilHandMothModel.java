/*
 * Builds and animates a moth model for GiantDevilHandMothEntity: a thin body with a head, two
 * feelers and four flat wing panels. createBodyLayer defines the part tree, the constructor keeps
 * the four wing parts, and m_6973_ swings them each frame by one shared beat value. When
 * entity.m_20096_() is true the wings hold a fixed offset; otherwise they oscillate with
 * ageInTicks.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.GiantDevilHandMothEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class GiantDevilHandMothModel<T extends GiantDevilHandMothEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "giant_devil_hand_moth"), "main");

    private final ModelPart root;
    private final ModelPart wingRight;
    private final ModelPart hindRight;
    private final ModelPart wingLeft;
    private final ModelPart hindLeft;

    /**
     * The wing names must match those given under body in createBodyLayer. The head and feelers
     * get no field, so they only move with body.
     */
    public GiantDevilHandMothModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.wingRight = body.m_171324_("wing_r");
        this.hindRight = body.m_171324_("hind_r");
        this.wingLeft = body.m_171324_("wing_l");
        this.hindLeft = body.m_171324_("hind_l");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1f, -1f, -3f, 2f, 2f, 7f),
                PartPose.m_171419_(0f, 18f, 0f));
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(26, 17).m_171481_(-1f, -1f, -2f, 2f, 2f, 2f),
                PartPose.m_171419_(0f, 0f, -3f));
        // The feeler boxes have 0 as their middle size, so each one is a flat sheet, not a solid
        // block.
        head.m_171599_("feeler_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(34, 17).m_171481_(-1f, 0f, -3f, 2f, 0f, 3f),
                PartPose.m_171423_(0.5f, -1f, -2f, -0.9f, -0.4f, 0f));
        head.m_171599_("feeler_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 17).m_171481_(-1f, 0f, -3f, 2f, 0f, 3f),
                PartPose.m_171423_(-0.5f, -1f, -2f, -0.9f, 0.4f, 0f));
        // Each wing box has a size of 0 on its second axis, making it a flat panel. The right
        // wings span from x 0 outward to +10 and +7, and the left wings from -10 and -7 back to x
        // 0, so every panel extends away from its pivot at x 1 or -1.
        body.m_171599_("wing_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 0).m_171481_(0f, 0f, -4f, 10f, 0f, 8f),
                PartPose.m_171423_(1f, -0.5f, -2f, 0f, 0f, -0.25f));
        body.m_171599_("hind_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 9).m_171481_(0f, 0f, 0f, 7f, 0f, 6f),
                PartPose.m_171423_(1f, -0.5f, 1f, 0f, 0f, -0.25f));
        body.m_171599_("wing_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 9).m_171481_(-10f, 0f, -4f, 10f, 0f, 8f),
                PartPose.m_171423_(-1f, -0.5f, -2f, 0f, 0f, 0.25f));
        body.m_171599_("hind_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 17).m_171481_(-7f, 0f, 0f, 7f, 0f, 6f),
                PartPose.m_171423_(-1f, -0.5f, 1f, 0f, 0f, 0.25f));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Every part is passed through m_233569_ first, because the wing lines below use += and -=
        // and add onto the values left by this pass.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // On the ground, beat is a constant 0.2, which holds a slight tilt. In the air, an
        // m_14031_ result of 1 gives 0.8 and a result of -1 gives -0.8, so the wings swing to both
        // sides of their built pose.
        float beat = entity.m_20096_() ? 0.2F : Mth.m_14031_(ageInTicks * 0.6F) * 0.8F;
        // The right panels subtract and the left panels add the same beat, so the two sides mirror
        // each other. Fore and hind wings on one side get the same value, so they move as a pair.
        wingRight.f_104205_ -= beat;
        hindRight.f_104205_ -= beat;
        wingLeft.f_104205_ += beat;
        hindLeft.f_104205_ += beat;
    }
}
