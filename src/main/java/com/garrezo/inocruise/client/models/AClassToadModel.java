/*
 * Builds a model part tree on a 64x64 texture and animates it with a hop. In the tree, body sits
 * under the root, with head, thighs, feet and arms below it, and eyes, tusks and flaps below the
 * head. The constructor looks up body, head, thigh_r and thigh_l by the names createBodyLayer
 * gives them, so renaming a part in one place breaks the other. Each animation frame resets every
 * part to its built pose, then adds hop and bob offsets.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.AClassToadEntity;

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

public class AClassToadModel<T extends AClassToadEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("inocruise", "a_class_toad"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart thighRight;
    private final ModelPart thighLeft;

    public AClassToadModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.thighRight = body.m_171324_("thigh_r");
        this.thighLeft = body.m_171324_("thigh_l");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-2.5f, -2f, -2f, 5f, 3f, 6f), PartPose.m_171423_(0f, 21f, 0f, -0.25f, 0f, 0f));
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(42, 0)
                .m_171481_(-2.5f, -1f, -3f, 5f, 2f, 3f), PartPose.m_171423_(0f, -1f, -2f, 0.25f, 0f, 0f));
        head.m_171599_("eye_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 9)
                .m_171481_(-1f, -1.5f, -1f, 2f, 2f, 2f), PartPose.m_171419_(1.5f, -1f, -2f));
        head.m_171599_("eye_l", CubeListBuilder.m_171558_()
                .m_171514_(8, 9)
                .m_171481_(-1f, -1.5f, -1f, 2f, 2f, 2f), PartPose.m_171419_(-1.5f, -1f, -2f));
        PartDefinition thighR = body.m_171599_("thigh_r", CubeListBuilder.m_171558_()
                .m_171514_(22, 0)
                .m_171481_(0f, -1f, -3f, 1f, 2f, 4f), PartPose.m_171423_(2.5f, 0.5f, 2.5f, 0f, 0.3f, 0f));
        thighR.m_171599_("foot_r", CubeListBuilder.m_171558_()
                .m_171514_(16, 9)
                .m_171481_(-0.5f, 0f, -1f, 2f, 1f, 3f), PartPose.m_171419_(0.5f, 1f, -3f));
        PartDefinition thighL = body.m_171599_("thigh_l", CubeListBuilder.m_171558_()
                .m_171514_(32, 0)
                .m_171481_(-1f, -1f, -3f, 1f, 2f, 4f), PartPose.m_171423_(-2.5f, 0.5f, 2.5f, 0f, -0.3f, 0f));
        thighL.m_171599_("foot_l", CubeListBuilder.m_171558_()
                .m_171514_(26, 9)
                .m_171481_(-1.5f, 0f, -1f, 2f, 1f, 3f), PartPose.m_171419_(-0.5f, 1f, -3f));
        body.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(36, 9)
                .m_171481_(0f, 0f, -0.5f, 1f, 3f, 1f), PartPose.m_171423_(2f, 0f, -1.5f, 0f, 0f, -0.3f));
        body.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(40, 9)
                .m_171481_(-1f, 0f, -0.5f, 1f, 3f, 1f), PartPose.m_171423_(-2f, 0f, -1.5f, 0f, 0f, 0.3f));
        head.m_171599_("tusk_r", CubeListBuilder.m_171558_()
                .m_171514_(44, 9)
                .m_171481_(-0.5f, -0.5f, -3f, 1f, 1f, 3f), PartPose.m_171423_(1.5f, 0.5f, -3f, 0.4f, 0.15f, 0f));
        head.m_171599_("tusk_l", CubeListBuilder.m_171558_()
                .m_171514_(52, 9)
                .m_171481_(-0.5f, -0.5f, -3f, 1f, 1f, 3f), PartPose.m_171423_(-1.5f, 0.5f, -3f, 0.4f, -0.15f, 0f));
        head.m_171599_("flap_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 13)
                .m_171481_(0f, -1f, -1.5f, 3f, 1f, 3f), PartPose.m_171423_(2.5f, -0.5f, -1f, 0f, 0.3f, -0.3f));
        head.m_171599_("flap_l", CubeListBuilder.m_171558_()
                .m_171514_(12, 13)
                .m_171481_(-3f, -1f, -1.5f, 3f, 1f, 3f), PartPose.m_171423_(-2.5f, -0.5f, -1f, 0f, -0.3f, 0.3f));
        // The 64 by 64 size is the space the cube offsets above are read from, so every offset
        // plus its cube size must stay inside it.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The steps below add to the current pose, so every part is first reset to its built pose.
        // Without this, the offsets would pile up from frame to frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        //hop: the body lifts while both thighs swing, the head bobs gently
        float hop = Math.max(0f, Mth.m_14031_(limbSwing * 1.2f)) * limbSwingAmount;
        this.m_142109_().m_171324_("body").f_104201_ -= hop * 3f;
        this.thighRight.f_104203_ += hop * 1.2f;
        this.thighLeft.f_104203_ += hop * 1.2f;
        // The bob depends only on ageInTicks, so it keeps going at 0.03 radians amplitude even
        // while the entity stands still.
        this.head.f_104203_ += Mth.m_14031_(ageInTicks * 0.25f) * 0.03f;
    }
}
